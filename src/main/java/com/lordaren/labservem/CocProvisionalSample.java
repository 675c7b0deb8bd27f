/*
 * Holds one sample row of a provisional form: type, client-side ID, description, measurement and
 * up to two analysis services, each with a turnaround. initFromDictionary fills the row from a
 * JSON object and turns id strings into Integers. toMap turns the row back into the string map
 * used for submission, partly under different keys. CocProvisional builds its sample list through
 * initFromDictionary, and its validateToSubmit reads the service ids and the client ID.
 */
package com.lordaren.labservem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CocProvisionalSample implements Serializable {

    private Integer cocProvisionalSampleId;
    private String sampleType;
    private Integer sampleTypeId;
    private String clientsId;
    private String sampleDescription;
    private String property;
    private String measurement;
    private String unit;
    private String notes;
    private String service1;
    private Integer serviceId1;
    private String tat1;
    private Integer tatId1;
    private String service2;
    private Integer serviceId2;
    private String tat2;
    private Integer tatId2;
    /**
     * Set only through its setter; initFromDictionary and toMap never touch it.
     */
    private Map<String, String> samplePropertyValues;

    public Integer getCocProvisionalSampleId() {
        return cocProvisionalSampleId;
    }

    public String getSampleType() {
        return sampleType;
    }

    public Integer getSampleTypeId() {
        return sampleTypeId;
    }

    public String getClientsId() {
        return clientsId;
    }

    public String getSampleDescription() {
        return sampleDescription;
    }

    public String getProperty() {
        return property;
    }

    public String getMeasurement() {
        return measurement;
    }

    public String getUnit() {
        return unit;
    }

    public String getNotes() {
        return notes;
    }

    public String getService1() {
        return service1;
    }

    public Integer getServiceId1() {
        return serviceId1;
    }

    public String getTat1() {
        return tat1;
    }

    public Integer getTatId1() {
        return tatId1;
    }

    public String getService2() {
        return service2;
    }

    public Integer getServiceId2() {
        return serviceId2;
    }

    public String getTat2() {
        return tat2;
    }

    public Integer getTatId2() {
        return tatId2;
    }

    public Map<String, String> getSamplePropertyValues() {
        return samplePropertyValues;
    }

    public void setCocProvisionalSampleId(Integer cocProvisionalSampleId) {
        this.cocProvisionalSampleId = cocProvisionalSampleId;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public void setSampleTypeId(Integer sampleTypeId) {
        this.sampleTypeId = sampleTypeId;
    }

    public void setClientsId(String clientsId) {
        this.clientsId = clientsId;
    }

    public void setSampleDescription(String sampleDescription) {
        this.sampleDescription = sampleDescription;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setService1(String service1) {
        this.service1 = service1;
    }

    public void setServiceId1(Integer serviceId1) {
        this.serviceId1 = serviceId1;
    }

    public void setTat1(String tat1) {
        this.tat1 = tat1;
    }

    public void setTatId1(Integer tatId1) {
        this.tatId1 = tatId1;
    }

    public void setService2(String service2) {
        this.service2 = service2;
    }

    public void setServiceId2(Integer serviceId2) {
        this.serviceId2 = serviceId2;
    }

    public void setTat2(String tat2) {
        this.tat2 = tat2;
    }

    public void setTatId2(Integer tatId2) {
        this.tatId2 = tatId2;
    }

    public void setSamplePropertyValues(Map<String, String> samplePropertyValues) {
        this.samplePropertyValues = samplePropertyValues;
    }

    /**
     * Every numeric id follows the same rule: an absent key gives null, and a non-numeric string
     * also leaves null because the catch skips the assignment. So serviceId1 "7" gives 7, while
     * "x" or no key gives null, which validateToSubmit then treats as a missing analysis.
     */
    public static CocProvisionalSample initFromDictionary(Map<String, Object> config) {
        CocProvisionalSample sample = new CocProvisionalSample();
        String idText = (String) config.get("cocProvisionalSampleId");
        try {
            sample.cocProvisionalSampleId = idText == null ? null : Integer.valueOf(idText);
        } catch (Exception e) {
        }
        sample.sampleType = (String) config.get("sampleType");
        idText = (String) config.get("sampleTypeId");
        try {
            sample.sampleTypeId = idText == null ? null : Integer.valueOf(idText);
        } catch (Exception e) {
        }
        sample.clientsId = (String) config.get("clientsId");
        // Read from the key "description" and written back under that key by toMap.
        sample.sampleDescription = (String) config.get("description");
        sample.property = (String) config.get("property");
        sample.measurement = (String) config.get("measurement");
        sample.unit = (String) config.get("unit");
        sample.notes = (String) config.get("notes");
        sample.service1 = (String) config.get("service1");
        idText = (String) config.get("serviceId1");
        try {
            sample.serviceId1 = idText == null ? null : Integer.valueOf(idText);
        } catch (Exception e) {
        }
        sample.tat1 = (String) config.get("tat1");

        idText = (String) config.get("tatId1");
        try {
            sample.tatId1 = idText == null ? null : Integer.valueOf(idText);
        } catch (Exception e) {
        }
        sample.service2 = (String) config.get("service2");

        idText = (String) config.get("serviceId2");
        try {
            sample.serviceId2 = idText == null ? null : Integer.valueOf(idText);
        } catch (Exception e) {
        }
        sample.tat2 = (String) config.get("tat2");

        idText = (String) config.get("tatId2");
        try {
            sample.tatId2 = idText == null ? null : Integer.valueOf(idText);
        } catch (Exception e) {
        }

        // Notes holding the literal text "null" become an empty string, while a missing key leaves
        // notes null.
        if ("null".equals(sample.notes)) {
            sample.notes = "";
        }

        return sample;
    }

    /**
     * Null ids go out as "0". A service slot is filled only when that slot's service id is above
     * 0. For example, serviceId1 0 with tatId1 5 sends empty service_1 and tat_1, while serviceId2
     * 12 with tatId2 null sends service_2 "12" and tat_2 "".
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        // The output key is "id", while initFromDictionary reads "cocProvisionalSampleId".
        map.put("id", cocProvisionalSampleId != null ? cocProvisionalSampleId.toString() : "0");
        map.put("sampleType", sampleType);
        map.put("sampleTypeId", sampleTypeId != null ? sampleTypeId.toString() : "0");
        map.put("clientsId", clientsId);
        map.put("description", sampleDescription);
        map.put("property", property);
        map.put("measurement", measurement);
        map.put("unit", unit);
        map.put("notes", notes);
        map.put("service_1", serviceId1 != null && serviceId1 > 0 ? serviceId1.toString() : "");
        // The turnaround is sent only together with a positive service id, so a turnaround id
        // never goes out for an empty slot.
        map.put("tat_1", tatId1 != null && serviceId1 != null && serviceId1 > 0 ? tatId1.toString() : "");
        map.put("service_2", serviceId2 != null && serviceId2 > 0 ? serviceId2.toString() : "");
        map.put("tat_2", tatId2 != null && serviceId2 != null && serviceId2 > 0 ? tatId2.toString() : "");
        return map;
    }
}
