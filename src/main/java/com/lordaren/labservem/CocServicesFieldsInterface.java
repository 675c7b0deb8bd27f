/*
 * Contract for updating one CocServicesField from a CocServicesFieldValue callback.
 */
package com.lordaren.labservem;

public interface CocServicesFieldsInterface {  
    void updateAll(CocServicesField field, CocServicesFieldValue value);
}
