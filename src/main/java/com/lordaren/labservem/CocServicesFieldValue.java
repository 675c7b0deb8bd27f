/*
 * Callback that supplies the string value to store in a field.
 */
package com.lordaren.labservem;

public interface CocServicesFieldValue {
    String value();
}
