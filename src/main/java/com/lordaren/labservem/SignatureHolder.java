/*
 * Holds one process-wide signature string in an enum singleton behind static accessors.
 */
package com.lordaren.labservem;

public enum SignatureHolder {
	INSTANCE;
	
	
	private String signature;
	
	public static void setSignature(String signature) {
		INSTANCE.signature = signature;
	}
	
	public static String getSignature() {
		return INSTANCE.signature;
	}
}
