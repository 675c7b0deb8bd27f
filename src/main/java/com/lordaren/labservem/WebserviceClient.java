/*
 * Sends a form-encoded POST to a fixed webservice path on the shared host and turns the JSON reply
 * into a string map, a JSON array or a raw JSON object. Subclasses name the event through getEvent
 * and start the call from invoke. The writeRead variants call fetchResponse, which picks HTTP or
 * HTTPS from the host's protocol, builds the URL with makeUrl and the body with makePostData. They
 * then parse the reply, copy username, status, error and proxystatus into instance fields, and
 * retry up to MAX_RETRIES times before rethrowing the last failure. The host and version values
 * are static, so every instance shares them.
 */
package com.lordaren.labservem;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

public abstract class WebserviceClient {
    private static final String BASE_URL = "/app/webservices/LabServeMobile.po";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
	public static final String IOEXCEPTION_ERROR="Unable to establish network connection.\nPlease try again.";
	public static final String PLEASE_CONTACT_PM="Please contact your PM";

	/**
	 * Counts whole request attempts, so a failing call reaches the server up to five times.
	 */
	protected static final int MAX_RETRIES = 5;
	
	/**
	 * Static and shared: fetchResponse, makeUrl and every subclass instance read protocol, IP and
	 * port from this one host.
	 */
	protected static WebserviceHost host=new LordarenHost();
	protected static String agentVersion=null,osVersion=Build.VERSION.SDK;
	
    protected String username,
		    		password,
		    		status,
		    		proxyPrincipal,
    				error,
    				proxystatus;

	
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return this.username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return this.password;
	}
	public String getStatus() {
		return this.status;
	}

	public void setProxyPrincipal(String proxyPrincipal) {
		this.proxyPrincipal = proxyPrincipal;
	}
	public String getProxyPrincipal() {
		return this.proxyPrincipal;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getError() {
		return this.error;
	}
	public String getProxystatus() {
		return proxystatus;
	}
	/**
	 * Only a present proxystatus other than "ok" in any letter case gives false; null, including
	 * before any reply, counts as okay.
	 */
	public boolean isProxyOkay() {
		if (proxystatus != null) {
			return proxystatus.equalsIgnoreCase("ok");
		}
		return true;
	}

	/**
	 * Any exception, including an error reported by the server, triggers another attempt; the
	 * fields change only after a successful parse. The fallback exception is reachable only if
	 * MAX_RETRIES is zero or less.
	 */
	protected Map<String, String> writeRead(Map<String, String> toServer) throws Exception {
		Exception writeReadException = null;
		for (int count = 0 ; count < MAX_RETRIES ; count++) {
			try {
				String read = fetchResponse(toServer);
				Map<String, String> fromServer = parseResponse(read);
				// Keys missing from the reply set these fields to null.
				this.username = fromServer.get("username");
				this.status = fromServer.get("status");
				this.error = fromServer.get("error");
				this.proxystatus = fromServer.get("proxystatus");
				return fromServer;
			} catch (Exception e) {
				writeReadException = e;
			}
		}
		throw (writeReadException != null) ? writeReadException : new Exception("Unable to connect to host");
	}

	/**
	 * Returns the array stored under the given attribute, or null when the reply lacks it; unlike
	 * writeRead, an error entry in the reply is not thrown.
	 */
	protected List writeReadArray(Map<String, String> toServer, String attribute) throws Exception {
		Exception writeReadException = null;
		for (int count = 0 ; count < MAX_RETRIES ; count++) {
			try {
				String read = fetchResponse(toServer);
				return parseArrayResponse(read, attribute);
			} catch (Exception e) {
				writeReadException = e;
			}
		}
		throw (writeReadException != null) ? writeReadException : new Exception("Unable to connect to host");
	}

	/**
	 * Each value is cast to String, so a numeric or nested username, status, error or proxystatus
	 * throws ClassCastException and causes a retry.
	 */
	protected JSONObject writeReadObject(Map<String, String> toServer) throws Exception {
		Exception writeReadException = null;
		JSONParser parser = new JSONParser();
		for (int count = 0 ; count < MAX_RETRIES ; count++) {
			try {
				String read = fetchResponse(toServer);
				JSONObject responseObject = (JSONObject)parser.parse(read);
				this.username = (String)responseObject.get("username");
				this.status = (String)responseObject.get("status");
				this.error = (String)responseObject.get("error");
				this.proxystatus = (String)responseObject.get("proxystatus");
				return responseObject;
			} catch (Exception e) {
				writeReadException = e;
			}
		}
		throw (writeReadException != null) ? writeReadException : new Exception("Unable to connect to host");
	}

	private Map<String, String> parseResponse(String resultFromHost) throws Exception {
		Map<String, String> receivedPairs = new HashMap<>();
		try {
			// JSONValue.parse returns null for unparseable text, which leads to the else branch
			// rather than an exception.
			JSONObject jsonResult = (JSONObject)JSONValue.parse(resultFromHost);
			if (jsonResult != null) {
				for (Object key : jsonResult.keySet()) {
					// Every value must be a string; a number or nested object throws here.
					receivedPairs.put(key.toString(), (String) jsonResult.get(key));
				}
				// The map is filled first, but a non-null error discards it by throwing with the
				// server's text.
				if(jsonResult.get("error") != null) {
					throw new Exception((String)jsonResult.get("error"));
				}
			}
			else {
				// Here no exception is raised, so writeRead returns normally with this message
				// copied into the error field.
				receivedPairs.put("error", "invalid host response:" + resultFromHost);
			}
		} catch (Exception e) {
			// toString prefixes the class name, so a server error "bad login" becomes the message
			// "java.lang.Exception: bad login".
			throw new Exception(e.toString());
		}
		return receivedPairs;
	}
	
	private List parseArrayResponse(String resultFromHost, String attribute) throws Exception {
		try {
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject)parser.parse(resultFromHost);
			JSONArray jsonArray = (JSONArray)jsonObject.get(attribute);
			this.username = (String)jsonObject.get("username");
			this.status = (String)jsonObject.get("status");
			this.error = (String)jsonObject.get("error");
			this.proxystatus = (String)jsonObject.get("proxystatus");
			return jsonArray;
		} catch (Exception e) {
			throw new Exception(e.toString());
		}
	}

	protected String fetchResponse(Map<String, String> toServer) throws Exception {
		// Comparison is case-sensitive; any protocol other than exactly "https" goes over plain
		// HTTP.
		if (WebserviceHost.HTTPS_PROTOCOL.equals(host.getProtocol())) {
			return fetchResponsePostHttps(toServer);
		}
		else {
			return fetchResponsePostHttp(toServer);
		}
	}
	
	private String fetchResponsePostHttp(Map<String, String> toServer) throws Exception {
		URL urlToCall = new URL(makeUrl());
		String postData = makePostData(toServer);
		HttpURLConnection urlConnection = (HttpURLConnection) urlToCall.openConnection();
		// Connect and read each wait up to 60000 ms, so one attempt can take two minutes and five
		// attempts up to ten.
		urlConnection.setConnectTimeout(60 * 1000);
		urlConnection.setReadTimeout(60 * 1000);
		urlConnection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
		out.write(postData);
		out.flush();
		// HttpURLConnection throws an IOException here for error status codes, which the retry
		// loop catches.
		InputStream resultFromHost = urlConnection.getInputStream();
		String result = read(resultFromHost);
		resultFromHost.close();
		out.close();
		return result;
	}

	private String fetchResponsePostHttps(Map<String, String> toServer) throws Exception {
		URL urlToCall = new URL(makeUrl());
		String postData = makePostData(toServer);
		// The cast holds because fetchResponse calls this only when the host protocol is https.
		HttpsURLConnection urlConnection = (HttpsURLConnection) urlToCall.openConnection();
		urlConnection.setConnectTimeout(60 * 1000);
		urlConnection.setReadTimeout(60 * 1000);
		urlConnection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
		out.write(postData);
		out.flush();
		InputStream resultFromHost = urlConnection.getInputStream();
		String result = read(resultFromHost);
		resultFromHost.close();
		out.close();
		return result;
	}

	/**
	 * The reply is read as UTF-8 text.
	 */
	private String read(InputStream in) throws Exception {
		// Reads one character at a time until the reader reports end of stream as -1.
		StringBuffer result = new StringBuffer();
		Reader reader = new InputStreamReader(in, "UTF-8");
		int ch = -1 ;
		while ((ch = reader.read()) != -1) {
			result.append((char)ch);
		}
		return result.toString();
	}
	
	protected abstract String getEvent();

	/**
	 * For event "login", agentVersion null and osVersion "29", the query is
	 * "event=login&agent=android&agentversion=(unknown)&osversion=29"; a non-numeric port throws
	 * NumberFormatException.
	 */
	protected String makeUrl() throws Exception {
		StringBuffer queryString = new StringBuffer() 
				.append("event=")
				.append(getEvent())
				.append(version());
		
		URI uri = new URI(host.getProtocol(), null, host.getIP(),
				Integer.parseInt(host.getPort()),
				BASE_URL, queryString.toString(), null);
		// toASCIIString percent-encodes any characters the URI form cannot carry literally, such
		// as spaces.
		return uri.toASCIIString();
	}

	/**
	 * Pairs follow the map's iteration order; a null value is sent as an empty string, and
	 * {"id":"a b"} with event "login" gives "id=a+b&event=login&agent=android…".
	 */
	protected String makePostData(Map<String, String> toServer) throws Exception {
		StringBuffer post = new StringBuffer();

		for (String key : toServer.keySet()) {
			String value = toServer.get(key);
			if (value == null) {
				value = "";
			}
			post.append(URLEncoder.encode(key, "UTF-8")).append("=")
					.append(URLEncoder.encode(value, "UTF-8")).append("&");
		}
		// The event and version fields also travel in the URL query, so the server receives them
		// twice.
		post.append("event=").append(getEvent()).append(version());
		return post.toString();
	}

	public abstract void invoke() throws Exception;
	/**
	 * The leading ampersand lets this text follow the event value directly in both the query
	 * string and the body.
	 */
	public String version() {
		return new StringBuffer(256)
		.append("&agent=")
		.append("android")
		.append("&agentversion=")
		.append(agentVersion == null ? "(unknown)" : agentVersion)
		.append("&osversion=")
		.append(osVersion)
		.toString();
	}
	
	
	@Override
	public String toString() {
		return new StringBuffer("WebserviceClient [")
		.append("username=")
		.append(this.username)
		.append(",password=")
		.append(this.password)
		.append(",error=")
		.append(this.error)
		.append("]")
		.toString();
	}

	/**
	 * Only write permission is checked, but both storage permissions are requested. The call
	 * returns at once and the user's answer arrives later at the activity under request code 1.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}
}
