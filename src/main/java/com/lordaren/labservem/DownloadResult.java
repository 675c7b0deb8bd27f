/*
 * Holds the outcome of a download: either an error message alone, or the saved file with its
 * content type.
 */
package com.lordaren.labservem;

import java.io.File;

public class DownloadResult {
    public File file;
    public String contentType;
    public String error;

    public DownloadResult(String error) {
        this.error = error;
    }

    public DownloadResult(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }
}
