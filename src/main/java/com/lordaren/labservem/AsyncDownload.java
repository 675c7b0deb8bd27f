/*
 * Callback through which a download reports its progress values to the caller.
 */
package com.lordaren.labservem;

public interface AsyncDownload
{
	void updateProgress(Integer... values);
}
