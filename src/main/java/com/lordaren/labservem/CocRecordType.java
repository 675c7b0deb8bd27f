/*
 * Three record kinds: plain form, template and resampling record.
 */
package com.lordaren.labservem;

public enum CocRecordType {
    COC_RECORD_TYPE,
    COC_TEMPLATE_TYPE,
    COC_RESAMPLING_TYPE;
}
