/*
 * Holds a provisional custody form: header fields, weather, relinquish and courier details, and
 * lists of samples, contacts and per-type sample summaries. initFromDictionary builds a form from
 * a parsed JSON map. It turns id strings into Integers, defaults blank weather fields to "None",
 * and builds each child sample and contact through that class's own initFromDictionary before
 * deriving the summary list from the samples. toMap flattens the header into strings for
 * submission. contactIds and getSampleTypesAsMap pull lookups out of the child lists, and
 * validateToSubmit checks the samples before sending.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CocProvisional {

    private Integer cocProvisionalId;
    private String accountNum;
    private String accountName;
    private Integer lordarenId;
    /**
     * Client ID
     */
    private String clientsId;
    private String projectDescription;
    private String poNumber;
    private String zipCode;
    private String samplingDate;
    private String samplingTime;
    private String billingAddress;
    private String phoneNumber;
    private String instructions;
    /**
     * The constructor does not set this flag, so a new form starts with false.
     */
    private boolean weatherClear;
    private String weatherFog;
    private String weatherRain;
    private String weatherSnow;
    private String weatherWind;
    private String sampledBy;
    private String createdTimestamp;
    private String relinquishedBy;
    private String relinquishedDate;
    private String relinquishedTime;
    /**
     * Stays null until setSamples is called or initFromDictionary finds a sample array;
     * getSampleTypesAsMap needs it non-null.
     */
    private List<CocProvisionalSample> samples;
    /**
     * May stay null; contactIds treats null the same as an empty list.
     */
    private List<CocContact> cocContacts;
    /* A summary count of the samples based on the sample type */
    private List<CocSampleSummary> sampleSummaryList;
    /**
     * Starts at 0, but initFromDictionary sets it to null when the key is missing.
     */
    private Integer templateId;
    private String courierName;
    private String courierCompany;
    /**
     * toMap calls toString on this, so it must not be null when toMap runs.
     */
    private Integer resamplingReminder;
    /**
     * Has no constructor default, and neither initFromDictionary nor toMap reads or writes it.
     */
    private List<String> resamplingNotifyees;

    /**
     * Sets every String field to an empty string and the three ids and the reminder to 0, so toMap
     * can run on a fresh form. Samples, contacts, summaries and notifyees stay null.
     */
    public CocProvisional() {
        this.cocProvisionalId = 0;
        this.accountNum = "";
        this.accountName = "";
        this.lordarenId = 0;
        this.clientsId = "";
        this.projectDescription = "";
        this.poNumber = "";
        this.zipCode = "";
        this.samplingDate = "";
        this.samplingTime = "";
        this.billingAddress = "";
        this.phoneNumber = "";
        this.instructions = "";
        this.weatherFog = "";
        this.weatherRain = "";
        this.weatherSnow = "";
        this.weatherWind = "";
        this.sampledBy = "";
        this.createdTimestamp = "";
        this.relinquishedBy = "";
        this.relinquishedDate = "";
        this.relinquishedTime = "";
        this.templateId = 0;
        this.courierName = "";
        this.courierCompany = "";
        this.resamplingReminder = 0;
    }

    public Integer getCocProvisionalId() {
        return cocProvisionalId;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public String getAccountName() {
        return accountName;
    }

    public Integer getLordarenId() {
        return lordarenId;
    }

    public String getClientsId() {
        return clientsId;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getSamplingDate() {
        return samplingDate;
    }

    public String getSamplingTime() {
        return samplingTime;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getInstructions() {
        return instructions;
    }

    public boolean getWeatherClear() {
        return weatherClear;
    }

    public String getWeatherFog() {
        return weatherFog;
    }

    public String getWeatherRain() {
        return weatherRain;
    }

    public String getWeatherSnow() {
        return weatherSnow;
    }

    public String getWeatherWind() {
        return weatherWind;
    }

    public String getSampledBy() {
        return sampledBy;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getRelinquishedBy() {
        return relinquishedBy;
    }

    public String getRelinquishedDate() {
        return relinquishedDate;
    }

    public String getRelinquishedTime() {
        return relinquishedTime;
    }

    public List<CocProvisionalSample> getSamples() {
        return samples;
    }

    public List<CocSampleSummary> getSampleSummaryList() {
        return sampleSummaryList;
    }

    public List<CocContact> getCocContacts() {
        return cocContacts;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getCourierCompany() {
        return courierCompany;
    }

    public Integer getResamplingReminder() {
        return resamplingReminder;
    }

    public List<String> getResamplingNotifyees() {
        return resamplingNotifyees;
    }

    public void setCocProvisionalId(Integer cocProvisionalId) {
        this.cocProvisionalId = cocProvisionalId;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setLordarenId(Integer lordarenId) {
        this.lordarenId = lordarenId;
    }

    public void setClientsId(String clientsId) {
        this.clientsId = clientsId;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setSamplingDate(String samplingDate) {
        this.samplingDate = samplingDate;
    }

    public void setSamplingTime(String samplingTime) {
        this.samplingTime = samplingTime;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setWeatherClear(boolean weatherClear) {
        this.weatherClear = weatherClear;
    }

    public void setWeatherFog(String weatherFog) {
        this.weatherFog = weatherFog;
    }

    public void setWeatherRain(String weatherRain) {
        this.weatherRain = weatherRain;
    }

    public void setWeatherSnow(String weatherSnow) {
        this.weatherSnow = weatherSnow;
    }

    public void setWeatherWind(String weatherWind) {
        this.weatherWind = weatherWind;
    }

    public void setSampledBy(String sampledBy) {
        this.sampledBy = sampledBy;
    }

    public void setCreatedTimestamp(String createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setRelinquishedBy(String relinquishedBy) {
        this.relinquishedBy = relinquishedBy;
    }

    public void setRelinquishedDate(String relinquishedDate) {
        this.relinquishedDate = relinquishedDate;
    }

    public void setRelinquishedTime(String relinquishedTime) {
        this.relinquishedTime = relinquishedTime;
    }

    public void setSamples(List<CocProvisionalSample> samples) {
        this.samples = samples;
    }

    public void setCocContacts(List<CocContact> cocContacts) {
        this.cocContacts = cocContacts;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public void setCourierName(String courierName) {
        this.courierName = courierName;
    }

    public void setCourierCompany(String courierCompany) {
        this.courierCompany = courierCompany;
    }

    public void setResamplingReminder(Integer resamplingReminder) {
        this.resamplingReminder = resamplingReminder;
    }

    public void setResamplingNotifyees(List<String> resamplingNotifyees) {
        this.resamplingNotifyees = resamplingNotifyees;
    }

    /**
     * Values are expected as strings, and a non-string value fails its cast. A missing text key
     * sets that field to null, replacing the constructor's empty string. The relinquished,
     * courier, reminder and createdTimestamp fields are never read here, so they keep their
     * constructor defaults.
     */
    public static CocProvisional initFromDictionary(Map<String, Object> config) {
        CocProvisional coc = new CocProvisional();
        // A missing or non-numeric id makes Integer.valueOf throw, and the catch keeps the default
        // 0, so both "abc" and an absent key give 0.
        String idText = (String) config.get("cocProvisionalId");
        try {
            coc.setCocProvisionalId(Integer.valueOf(idText));
        } catch (Exception e) {
        }
        coc.setAccountNum((String) config.get("accountNum"));
        coc.setAccountName((String) config.get("accountName"));
        idText = (String) config.get("lordarenId");
        try {
            coc.setLordarenId(Integer.valueOf(idText));
        } catch (Exception e) {
        }
        coc.setClientsId((String) config.get("clientsId"));
        // The input key is "description", not "projectDescription"; toMap writes the value back
        // under "description".
        coc.setProjectDescription((String) config.get("description"));
        coc.setPoNumber((String) config.get("poNumber"));
        coc.setZipCode((String) config.get("zipCode"));
        coc.setSampledBy((String) config.get("sampledBy"));
        coc.setSamplingDate((String) config.get("samplingDate"));
        coc.setSamplingTime((String) config.get("samplingTime"));
        coc.setBillingAddress((String) config.get("billingAddress"));
        coc.setPhoneNumber((String) config.get("phoneNumber"));
        coc.setInstructions((String) config.get("instructions"));
        // Only the exact lowercase string "true" or a JSON true sets the flag; "TRUE" or "yes"
        // give false.
        coc.setWeatherClear("true".equals(String.valueOf(config.get("weatherClear"))));

        // Each weather text falls back to "None" when absent or empty, so these fields never end
        // up null or "". For example, weatherRain "" becomes "None".
        String weather = null;
        weather = (String) config.get("weatherFog");
        if ((weather == null) || (weather.length() <= 0)) {
            weather = "None";
        }
        coc.setWeatherFog(weather);

        weather = (String) config.get("weatherRain");
        if ((weather == null) || (weather.length() <= 0)) {
            weather = "None";
        }
        coc.setWeatherRain(weather);

        weather = (String) config.get("weatherSnow");
        if ((weather == null) || (weather.length() <= 0)) {
            weather = "None";
        }
        coc.setWeatherSnow(weather);

        weather = (String) config.get("weatherWind");
        if ((weather == null) || (weather.length() <= 0)) {
            weather = "None";
        }
        coc.setWeatherWind(weather);

        // Unlike the other two ids, a missing templateId gives null rather than 0; only a
        // non-numeric string keeps the default 0.
        idText = (String) config.get("templateId");
        try {
            coc.setTemplateId(idText == null ? null : Integer.valueOf(idText));
        } catch (Exception e) {
        }

        // Every array entry must be a JSON object. Samples are built in array order, and the list
        // stays null when the key is absent.
        JSONArray array = (JSONArray) config.get("cocProvisionalSamples");
        if (array != null) {
            List<CocProvisionalSample> samples = new ArrayList(array.size());
            for (int index = 0; index < array.size(); index++) {
                samples.add(CocProvisionalSample.initFromDictionary((JSONObject) array.get(index)));
            }
            coc.setSamples(samples);
        }

        // Contacts are built the same way, keep their order and stay null when the key is absent.
        array = (JSONArray) config.get("cocContacts");
        if (array != null) {
            List<CocContact> cocContacts = new ArrayList(array.size());
            for (int index = 0; index < array.size(); index++) {
                cocContacts.add(CocContact.initFromDictionary((JSONObject) array.get(index)));
            }
            coc.setCocContacts(cocContacts);
        }

        // Create summary...
        coc.sampleSummaryList = CocSampleSummary.makeSummary(coc.samples);

        return coc;
    }

    /**
     * Flat form for submission. Names differ from the input keys in places: weatherFog goes out as
     * "fog" and weatherClear as "clear". Account number, account name, lordaren id, template id,
     * samples and contacts are not included.
     */
    public Map<String, String> toMap() {
        // cocProvisionalId and resamplingReminder must be non-null because toString is called on
        // both. Text fields go in as they are, so a null string becomes a null map value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cocProvisionalId", cocProvisionalId.toString());
        map.put("clientsId", clientsId);
        map.put("description", projectDescription);
        map.put("poNumber", poNumber);
        map.put("zipCode", zipCode);
        map.put("samplingDate", samplingDate);
        map.put("samplingTime", samplingTime);
        map.put("billingAddress", billingAddress);
        map.put("phoneNumber", phoneNumber);
        map.put("sampledBy", sampledBy);
        map.put("clear", String.valueOf(weatherClear));
        map.put("fog", weatherFog);
        map.put("rain", weatherRain);
        map.put("snow", weatherSnow);
        map.put("wind", weatherWind);
        map.put("instructions", instructions);
        map.put("relinquishedBy", relinquishedBy);
        map.put("relinquishedDate", relinquishedDate);
        map.put("relinquishedTime", relinquishedTime);
        map.put("courierName", courierName);
        map.put("courierCompany", courierCompany);
        map.put("resamplingReminder", resamplingReminder.toString());

        return map;
    }

    /**
     * Returns the person ids in contact order, one per contact. When there are no contacts it
     * returns an empty array rather than null.
     */
    public String[] contactIds() {
        if (cocContacts == null || cocContacts.size() == 0) {
            return new String[0];
        } else {
            String[] ids = new String[cocContacts.size()];
            for (int index = 0; index < cocContacts.size(); index++) {
                ids[index] = cocContacts.get(index).getPersonId();
            }
            return ids;
        }
    }

    /**
     * Maps each sampleTypeId to its type name. Samples sharing an id collapse into one entry, with
     * the later sample in the list winning, so three samples of two types give two entries. Throws
     * if samples is null.
     */
    public Map<Integer, String> getSampleTypesAsMap() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        for (CocProvisionalSample sample : samples) {
            map.put(sample.getSampleTypeId(), sample.getSampleType());
        }
        return map;
    }

    /**
     * Returns null when the form may be submitted, otherwise the error text with one message per
     * line. A null or empty sample list returns its own single message at once.
     */
    public String validateToSubmit() {
        if (samples == null || samples.size() == 0) {
            return "Please add samples";
        }

        // A set keeps each message once however many samples fail, so five samples without IDs
        // still give one line. The set's iteration order decides the order of the lines.
        Set<String> messages = new HashSet<String>();
        for (CocProvisionalSample sample : samples) {
            // A sample passes the analysis check if either service id is present; the message is
            // added only when both are null.
            if (sample.getServiceId1() == null && sample.getServiceId2() == null) {
                messages.add("Missing analysis on one or more samples");
            }
            // An ID made only of spaces counts as missing because it is trimmed before the empty
            // check.
            if (sample.getClientsId() == null || sample.getClientsId().trim().isEmpty()) {
                messages.add("Missing one or more sample IDs");
            }
        }

        if (messages.isEmpty()) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            for (String message : messages) {
                buffer.append(message).append("\n");
            }
            // Drops the newline after the last message. The set is non-empty here, so the buffer
            // always holds at least one character.
            return buffer.substring(0, buffer.length() - 1).toString();
        }
    }
}
