/*
 * Holds one lab site's address, phone, fax and accreditation certificates as a plain bean with
 * getters and setters. Two formatters build the address from the same fields in the same order and
 * skip empty parts. getAddress joins the parts with plus signs and also turns spaces into plus
 * signs, while toHtml joins the lines with <br>. Neither formatter uses country, phone or fax.
 */
package com.lordaren.labservem;

import java.util.List;

public class LabLocation {
	
	List <AccreditationCertificate> accreditationCertificates;

	
	private String locationId;
	private String description;
	private String addrLineOne;
	private String addrLineTwo;
	private String addrLineThree;
	private String city;
	private String state;	
	private String country;
	private String postalCode;
	private String phone;
	private String fax;
	
	public LabLocation(){}
	
	public int getAccreditationCertificateCount(){
		// A null list counts as zero certificates.
		return accreditationCertificates != null ? accreditationCertificates.size() : 0;
	}
	
	public String getAddress()
	{
		StringBuffer buf = new StringBuffer();
		if (addrLineOne != null && addrLineOne.length() > 0)
		{			
			buf.append(addrLineOne);
			buf.append("+");
		}
		if (addrLineTwo != null && addrLineTwo.length() > 0)
		{
			buf.append(addrLineTwo);
			buf.append("+");
		}
		if (addrLineThree != null && addrLineThree.length() > 0)
		{
			buf.append(addrLineThree);
			buf.append("+");
		}
		// City and state are written only as a pair; if either is empty, both are left out.
		if  (city != null  &&   city.length() > 0  &&   state != null  &&   state.length() > 0) {
			buf.append(city);
			buf.append(",+");
			buf.append(state);
			buf.append("+");
		}
		
		if  (postalCode != null  &&  postalCode.length() > 0)
			buf.append(postalCode);
			
		
		// Spaces inside parts become plus signs too; e.g. line one "Bay 4", city "North End",
		// state "ZZ" and postal code "A1" give "Bay+4+North+End,+ZZ+A1". Without a postal code, a
		// trailing plus remains.
		return buf.toString().replace(' ', '+');
	}
	
	
	public String toHtml()
	{
		StringBuffer buf = new StringBuffer("");

		if (addrLineOne != null && addrLineOne.length() > 0)
		{			
			buf.append(addrLineOne);
			buf.append("<br>");
		}
		if (addrLineTwo != null && addrLineTwo.length() > 0)
		{
			buf.append(addrLineTwo);
			buf.append("<br>");
		}
		if (addrLineThree != null && addrLineThree.length() > 0)
		{
			buf.append(addrLineThree);
			buf.append("<br>");
		}
		if  (city != null  &&   city.length() > 0  &&   state != null  &&   state.length() > 0) {
			buf.append(city);
			buf.append(", ");
			buf.append(state);
			buf.append("<br>");
		}
		
		if  (postalCode != null  &&  postalCode.length() > 0)
			buf.append(postalCode);
		
		// With the same example this gives "Bay 4<br>North End, ZZ<br>A1".
		return buf.toString();
	}
	
	
	
	public String getLocationId() {
		return locationId;
	}
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAddrLineOne() {
		return addrLineOne;
	}
	public void setAddrLineOne(String addrLineOne) {
		this.addrLineOne = addrLineOne;
	}
	public String getAddrLineTwo() {
		return addrLineTwo;
	}
	public void setAddrLineTwo(String addrLineTwo) {
		this.addrLineTwo = addrLineTwo;
	}
	public String getAddrLineThree() {
		return addrLineThree;
	}
	public void setAddrLineThree(String addrLineThree) {
		this.addrLineThree = addrLineThree;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}

	public List<AccreditationCertificate> getAccreditationCertificates() {
		return accreditationCertificates;
	}

	public void setAccreditationCertificates(
			List<AccreditationCertificate> accreditationCertificates) {
		this.accreditationCertificates = accreditationCertificates;
	}

}
