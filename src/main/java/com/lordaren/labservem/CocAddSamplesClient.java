/*
 * Posts the credentials, the acting proxy principal, the provisional id, a sample type id and a
 * count under the AddSamples event through writeReadObject. All three setters should be called
 * before invoke.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a number of empty samples of one sample type to a provisional record.
 */
public class CocAddSamplesClient extends CocServiceClient {
	private Integer cocProvisionalId;
	private Integer typeId;
	private Integer count;

	public void setCocProvisionalId(Integer cocProvisionalId) {
		this.cocProvisionalId = cocProvisionalId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	@Override
	public void invoke() throws Exception {
		Map<String, String> posts = new HashMap<String, String>();
		posts.put("username", username);
		posts.put("password", password);
		posts.put("proxy", proxyPrincipal);
		// String.valueOf on a null Integer gives the text "null", so an unset field is sent as
		// that word rather than left out.
		posts.put("id", String.valueOf(cocProvisionalId));
		posts.put("sampleTypeId", String.valueOf(typeId));
		posts.put("count", String.valueOf(count));

		// The returned object is not kept here.
		writeReadObject(posts);
	}

	@Override
	public String getEvent() {
		return "AddSamples";
	}
}
