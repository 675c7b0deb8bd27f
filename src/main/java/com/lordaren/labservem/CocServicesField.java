/*
 * Lists the sample fields that a CocServicesFieldsInterface update can target.
 */
package com.lordaren.labservem;

public enum CocServicesField {
    SampleID,
    Analysis1, Analysis2, Description, Property, Measurement, Unit
}
