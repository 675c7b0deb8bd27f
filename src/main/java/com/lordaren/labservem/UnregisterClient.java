/*
 * Reuses RegistrationClient's request but reports the event name "Unregister".
 */
package com.lordaren.labservem;

public class UnregisterClient extends RegistrationClient {

	@Override
	protected String getEvent(){
		return "Unregister";
	}
}
