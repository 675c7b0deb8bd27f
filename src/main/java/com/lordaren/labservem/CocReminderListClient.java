/*
 * Sends the inherited template-list request under the resampling-reminder event name.
 */
package com.lordaren.labservem;

public class CocReminderListClient extends ProvisionalCocTemplatesClient {

    @Override
    public String getEvent() {
        return "GetResamplingReminders";
    }
}
