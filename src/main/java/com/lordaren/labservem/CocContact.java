/*
 * Serializable holder for a contact's person id, first and last name, and billing address, with
 * plain getters and setters.
 */
package com.lordaren.labservem;

import java.io.Serializable;
import java.util.Map;

public class CocContact implements Serializable {
    private String personId;
    private String firstLastName;
    private String billingAddress;

    public String getPersonId() {
        return personId;
    }

    public String getFirstLastName() {
        return firstLastName;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setFirstLastName(String firstLastName) {
        this.firstLastName = firstLastName;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * Copies the three fields from the map by exact key name and ignores any other keys. A missing
     * key leaves its field null. A value that is not a String makes the cast throw
     * ClassCastException.
     */
    public static CocContact initFromDictionary(Map<String, Object> dict) {
        CocContact c = new CocContact();
        c.personId = (String)dict.get("personId");
        c.firstLastName = (String)dict.get("firstLastName");
        c.billingAddress = (String)dict.get("billingAddress");

        return c;
    }
}
