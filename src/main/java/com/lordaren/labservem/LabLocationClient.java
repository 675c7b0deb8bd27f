/*
 * Fetches one lab location from the web service and turns the JSON reply into a LabLocation with
 * its accreditation certificates. Callers set the credentials and setLocationId before invoke,
 * then read getError or getLabLocation afterwards. invoke sends the credentials, proxy and
 * location id as query parameters through the inherited writeReadObject.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Client for the webService: getLabLocation
 */
public class LabLocationClient extends WebserviceClient {

  private String locationId;
  private LabLocation labLocation;

  @Override
  public void invoke() throws Exception {

    Map<String, String> queryParameters = new HashMap<String, String>();
    
    queryParameters.put("username", username);
    queryParameters.put("password", password);
    queryParameters.put("proxy", proxyPrincipal);
    queryParameters.put("locationid", locationId);
    
    JSONObject response = super.writeReadObject(queryParameters);

    // An error reply stops parsing here, so this call does not assign labLocation and the caller
    // should check the error first.
    error = (String) response.get("error");
    if (error != null) {
      return;
    }
    labLocation = new LabLocation();
    labLocation.setLocationId((String) response.get("locationId"));
    labLocation.setDescription((String) response.get("description"));
    labLocation.setAddrLineOne((String) response.get("addrLineOne"));
    labLocation.setAddrLineTwo((String) response.get("addrLineTwo"));
    labLocation.setAddrLineThree((String) response.get("addrLineThree"));
    labLocation.setCity((String) response.get("city"));
    labLocation.setState((String) response.get("state"));
    labLocation.setCountry((String) response.get("country"));
    labLocation.setPostalCode((String) response.get("postalCode"));
    labLocation.setPhone((String) response.get("phone"));
    labLocation.setFax((String) response.get("fax"));
    
    // Without this key, setAccreditationCertificates is never called, so the location keeps
    // whatever list LabLocation starts with.
    JSONArray certificateArray = (JSONArray) response.get("accreditationCertificates");

    if (certificateArray != null) {

      List<AccreditationCertificate> certificates = new ArrayList<AccreditationCertificate>();
      // Each element is cast to JSONObject; a non-object element throws ClassCastException out of
      // invoke.
      for (int i = 0; i < certificateArray.size(); i++) {
        AccreditationCertificate c = new AccreditationCertificate();
        c.setDescription((String) ((JSONObject) certificateArray.get(i)).get("description"));
        // "uri" is preferred and "url" is the fallback, so {"url":"/a.pdf"} gives the uri
        // "/a.pdf"; if both keys are missing the uri is null.
        String uri = (String) ((JSONObject) certificateArray.get(i)).get("uri");
        if (uri != null) {
          c.setUri(uri);
        } else {
          c.setUri((String) ((JSONObject) certificateArray.get(i)).get("url"));
        }
        certificates.add(c);
      }
      labLocation.setAccreditationCertificates(certificates);
    }
  }

  @Override
  protected String getEvent() {
    return "getLabLocation";
  }

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }
  public LabLocation getLabLocation() {
    return labLocation;
  }

}
