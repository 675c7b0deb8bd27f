/*
 * Sends a token to the web service as the "action" field, with the inherited username and
 * password, on a background thread.
 */
package com.lordaren.labservem;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class ValidationClient extends WebserviceClient {

	public void asyncValidation(String token){

		ValidationTask task = new ValidationTask();
		// makePostData encodes the token.
		task.execute(new String[]{token});
	}
	
	class ValidationTask extends AsyncTask<String, String, String>{

		/**
		 * Returns the raw response text, or null when fetchResponse throws.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String token = arg0[0];
			
			Map<String,String> pairs= new HashMap<String,String>();
			pairs.put("username", username);
			pairs.put("password", password);
			pairs.put("action", token);
			
			try{			
				String response = fetchResponse(pairs);
				return response;
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;			
		}
		
	}

	@Override
	protected String getEvent() {
		return "validate";
	}

	@Override
	public void invoke() throws Exception {
	}
}
