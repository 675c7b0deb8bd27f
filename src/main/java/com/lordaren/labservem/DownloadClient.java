/*
 * Downloads a report, invoice or COC file by posting the credentials and a handle to the web
 * service and streaming the response body into a file on external storage. setId runs first: its
 * one-letter prefix picks the event that getEvent returns and is stripped from the handle.
 * download reports percentage progress to the AsyncDownload when one is set. Afterwards getFile
 * and getContentType describe the saved file.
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

public class DownloadClient extends WebserviceClient {
    private String id;
    private File file;
    private String event;
    AsyncDownload asyncDownload;
    private String contentType;

    @Override
    public void invoke() throws Exception {
        try {
            download();
        } catch (Exception ex) {
            throw ex == null ? new Exception("Unable to connect to host") : ex;
        }
    }

    public void download() throws Exception {

        OutputStream out = null;
        InputStream in = null;

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", this.username);
            params.put("password", this.password);
            params.put("proxy", this.proxyPrincipal);
            params.put("handle", id);

            // The parameters are sent as a UTF-8 POST body built by makePostData, and the stream
            // is closed before any response header is read.
            URL url = new URL(this.makeUrl());
            String msg = this.makePostData(params);
            URLConnection urlConn = url.openConnection();
            urlConn.setDoOutput(true);
            OutputStream ous = urlConn.getOutputStream();
            ous.write(msg.getBytes("UTF-8"));
            ous.close();

            // getContentLength returns -1 when the length is unknown; no progress is shown then.
            int contentLength = urlConn.getContentLength();
            contentType = urlConn.getContentType();
            // The file name depends only on the content type, so a new download of the same type
            // deletes and replaces the earlier file.
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getFileName(contentType));
            if (file.exists())
                file.delete();
            String filePath = file.getAbsolutePath();
            in = urlConn.getInputStream();
            out = new FileOutputStream(filePath);
            long totalNumBytesRead = 0;
            byte[] buffer = new byte[1024];
            while (true) {
                int numBytesRead = in.read(buffer);
                if (numBytesRead == -1)
                    break;
                totalNumBytesRead += numBytesRead;
                // The product is computed in long before dividing, so large files do not overflow
                // int; for example, 51200 of 102400 bytes gives 100*51200/102400 = 50. Progress is
                // also skipped when the length is zero.
                if (asyncDownload != null && contentLength > 0)
                    asyncDownload.updateProgress((int) ((100 * totalNumBytesRead) / contentLength));
                out.write(buffer, 0, numBytesRead);
            }
        } finally {
            // Runs whether or not the copy failed; the file is flushed and closed before the
            // connection stream.
            if (out != null) {
                out.flush();
                out.close();
            }
            if (in != null)
                in.close();
        }
    }

    @Override
    protected String getEvent() {
        return event;
    }

    public String getId() {
        return id;
    }

    /**
     * Strips a leading r, i or c and sets the event to GetReport, GetInvoice or GetCOC; for
     * example, "r123" becomes handle "123" with event GetReport. Any other id is kept whole and
     * the event is left as it was.
     */
    public void setId(String id) {
        if (id != null) {
            if (id.startsWith("r")) {
                id = id.substring(1);
                event = "GetReport";
            } else if (id.startsWith("i")) {
                id = id.substring(1);
                event = "GetInvoice";
            } else if (id.startsWith("c")) {
                id = id.substring(1);
                event = "GetCOC";
            }
        }
        this.id = id;
    }

    public File getFile() {
        return file;
    }

    public String getContentType() {
        return contentType;
    }

    public void setAsyncDownload(AsyncDownload asyncDownload) {
        this.asyncDownload = asyncDownload;
    }

    /**
     * Tests substrings in order rtf, xls, html and falls back to pdf; for example, "text/html;
     * charset=UTF-8" gives the .html name. The leading slash is there because the name is appended
     * to the storage directory path.
     */
    public String getFileName(String contentType) {
        String fileName;
        if (contentType.indexOf("rtf") != -1)
            fileName = "/LordaRenReport.rtf";
        else if (contentType.indexOf("xls") != -1)
            fileName = "/LordaRenReport.xls";
        else if (contentType.indexOf("html") != -1)
            fileName = "/LordaRenReport.html";
        else
            fileName = "/LordaRenReport.pdf";
        return fileName;
    }
}
