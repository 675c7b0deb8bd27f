/*
 * Holds only a log tag and the string constant NOTIFY_DEREGISTER.
 */
package com.lordaren.labservem;

public class GCMIntentService    {
	static final String TAG = "TAG";

    public static final String NOTIFY_DEREGISTER = "notifyDeregister";
}
