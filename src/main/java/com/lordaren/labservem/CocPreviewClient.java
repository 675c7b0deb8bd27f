/*
 * Downloads a document by posting the session credentials and a handle to the service URL, then
 * streams the response body into a file at the root of external storage. invoke runs download;
 * afterwards getFile and getContentType describe what was saved. When an AsyncDownload is
 * attached, it gets percentage progress as bytes arrive. Set the handle with setId before
 * invoking.
 */
package com.lordaren.labservem;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class CocPreviewClient extends CocServiceClient 
{
	private String id;
	private File file;
	private String contentType;
	AsyncDownload asyncDownload;
	
	public CocPreviewClient() 
	{
	
	}
	
	private final String event = "downloadCoc";

	@Override
	public void invoke() throws Exception 
	{
		try
		{
			download();
		}
		catch(Exception e)
		{
			if(e == null)
			{
				throw new Exception("Unable to connect to host");
			}
			else 
			{
				throw e;
			}
		}		
	}
	public void download() throws Exception 
	{
    	InputStream inputStream = null;
    	OutputStream output = null;
	    try
	    {
	        Map<String,String> posts = new HashMap<String,String>();
	        posts.put("username", super.username);
	        posts.put("password", super.password);
	        posts.put("proxy", super.proxyPrincipal);
	        // The value set through setId is sent as the "handle" field.
	        posts.put("handle", id);
	
	        URL url = new URL(makeUrl());
        	String postData = makePostData(posts);
	        URLConnection conn = url.openConnection();
	        conn.setDoOutput(true);
	        OutputStream os = conn.getOutputStream();
	        os.write(postData.getBytes("UTF-8"));
	        os.close();
	
	        // getContentLength returns -1 when the server sends no length; progress is then not
	        // reported, but the copy still runs.
	        int lengthOfFile = conn.getContentLength();
	        contentType  = conn.getContentType();
	        
	        // getFileName returns the same name for any content type, so each download replaces
	        // the previous file.
	        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + getFileName(contentType);
	        file = new File(path);
	        if(file.exists())
	        {
	        	file.delete();
	        }
	        String pdfPath = file.getAbsolutePath();
	
	        // input stream to read file
	        inputStream = conn.getInputStream();
	        // output stream to write file
	        output = new FileOutputStream(pdfPath);
	        
	        byte data[] = new byte[1024];
	        long total = 0;
	        int count;
	        while ((count = inputStream.read(data)) != -1) {
	            total += count;
	            // Example: with 2048 bytes expected, after the first 1024-byte read total is 1024
	            // and progress is 1024*100/2048 = 50. Because total is a long, total*100 is
	            // computed in long before the division.
	            if(asyncDownload != null && lengthOfFile > 0)
	            	asyncDownload.updateProgress((int) (total * 100 / lengthOfFile));
	
	            output.write(data, 0, count);
	        }
	    }	    
	    finally {
	    	    // Both streams are closed whether or not the copy finished, so a partly written
	    	    // file can remain after a failure.
	    	    if (output != null) 
	    	    {
	    	    	output.flush();
	    	    	output.close();
	    	    }
	    	    if (inputStream != null) inputStream.close();
	    }
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getFile() 
	{
		return file;
	}
	
	public String getContentType()
	{
		return contentType;
	}

	@Override
	protected String getEvent() 
	{
		return event;
	}

	public void setAsyncDownload(AsyncDownload aAsyncDownload)
	{
		asyncDownload = aAsyncDownload;
	}
	/**
	 * The argument is not used; the result is always the fixed path suffix appended to the storage
	 * directory.
	 */
	public String getFileName(String aContentType)
	{
		return "/Chain_Of_Custody.pdf";
	}
}
