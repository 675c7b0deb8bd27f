package com.lordaren.labservem;

import java.io.Serializable;

/**
 * Serializable holder of a sample's clients id and free-form info.
 */
public class Sample implements Serializable {
	private String clientsId;
	private String info;
	
	public Sample(){}
	
	/**
	* @return the clientsId
	*/
	public String getClientsId() {
		return this.clientsId;
	}
	
	/**
	* @return the info
	*/
	public String getInfo() {
	    return this.info;
	}
	
	/**
	* @param clientsId the clientsId to set
	*/
	public void setClientsId(String clientsId) {
		this.clientsId = clientsId;
	}
	
	/**
	* @param info the info to set
	*/
	public void setInfo(String info) {
		this.info = info;
	}
}
