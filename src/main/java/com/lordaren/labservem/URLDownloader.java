/*
 * Downloads the resource at urlString to a fixed file on external storage and reports percent
 * progress to an optional AsyncDownload. setUrlString must be called before download, and
 * afterwards getContentType and getFile expose what was fetched.
 */
package com.lordaren.labservem;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLDownloader {

	private String filename = "/AcmeReport.pdf";
	private String urlString;
	private String contentType;
	private File file;
	private AsyncDownload asyncDownload;
	
	
	public void download() throws Exception {
		InputStream input = null;
		OutputStream output = null;	
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			// getContentLength returns -1 when the length is unknown, and progress is reported
			// only when it is positive.
			long length = connection.getContentLength();
			contentType = connection.getContentType();
			// Any earlier file at the same path is deleted first, so each call overwrites it.
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filename);
			if(file.exists())
				file.delete();
			String absolutePath = file.getAbsolutePath();
			input = connection.getInputStream();
			output = new FileOutputStream(absolutePath);
		    byte data[] = new byte[1024];
		    long total = 0;
		    int count;
		    while ((count = input.read(data)) != -1) {
		    	total += count;
		    	if(asyncDownload != null && length > 0)
		    		asyncDownload.updateProgress((int)(total * 100/length));
		        output.write(data, 0, count);
		    }
			
		}
		catch(Exception e){			
			throw e;
		}
		finally{
			// Streams are closed in finally whether the copy finishes or throws, and output is
			// flushed before closing.
			if(output != null){
				output.flush();
				output.close();
			}

			if(input != null){
				input.close();
			}
		}
	}
	
	
	public String getUrlString() {
		return urlString;
	}
	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	public AsyncDownload getAsyncDownload() {
		return asyncDownload;
	}
	public void setAsyncDownload(AsyncDownload asyncDownload) {
		this.asyncDownload = asyncDownload;
	}

	public String getContentType() {
		return contentType;
	}

	public File getFile() {
		return file;
	}
}
