/*
 * Fetches the samples of one provisional record for a given sample type id, and turns each JSON
 * object in the reply into a CocProvisionalSample. Set the record id before invoke; getSamples
 * returns null until invoke completes.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CocGetSamplesClient extends CocServiceClient 
{
	private Integer cocProvisionalId;
	/**
	 * Stays 0 if setSampleTypeId is never called, and is then sent as "0".
	 */
	private int sampleTypeId;
	private List<CocProvisionalSample> samples;
	
	public CocGetSamplesClient() 
	{
	
	}

	public void setCocProvisionalId(Integer cocProvisionalId)
	{
		this.cocProvisionalId = cocProvisionalId;
	}

	public void setSampleTypeId(int sampleTypeId)
	{
		this.sampleTypeId = sampleTypeId;
	}

	public List<CocProvisionalSample> getSamples()
	{
		return samples;
	}
	
	@Override
	public void invoke() throws Exception
	{
		Map<String,String> posts = new HashMap<String,String>();
		posts.put("username", super.username);
		posts.put("password", super.password);
		posts.put("proxy", super.proxyPrincipal);
		// Throws if setCocProvisionalId was not called before invoke.
		posts.put("id", cocProvisionalId.toString());
		posts.put("sampleTypeId", String.valueOf(sampleTypeId));
		
		Map<String,Object> response = writeReadObject(posts);
		// The reply must contain the "cocProvisionalSamples" array; without it, size() throws and
		// samples stays null.
		JSONArray jsonSamples = (JSONArray)response.get("cocProvisionalSamples"); 
		samples = new ArrayList<CocProvisionalSample>(jsonSamples.size());
		for (int i=0; i < jsonSamples.size(); i++) 
		{
			JSONObject jsonSample = (JSONObject) jsonSamples.get(i);
			CocProvisionalSample sample = CocProvisionalSample.initFromDictionary(jsonSample);
			samples.add(sample);

		}
	}
	@Override
	public String getEvent() 
	{
		return "GetSamples";
	}
}
