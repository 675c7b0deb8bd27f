/*
 * Handles Firebase Cloud Messaging callbacks. A new token is registered with the server straight
 * away. An incoming message plays the default notification sound and shows its body text as a
 * toast.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Runs the registration synchronously inside the callback, using the stored username and
     * password as they are. Any failure is only logged, and the saved registration id then stays
     * unchanged.
     */
    @Override
    public void onNewToken(String token) {

        try {

            final String username = ((LabServeMobile) getApplication()).getUsername();
            final String password = ((LabServeMobile) getApplication()).getPassword();

            RegistrationClient rClient = new RegistrationClient();
            rClient.setUsername(username);
            rClient.setPassword(password);
            rClient.setRegistrationId(token);
            rClient.setPreferences("notifyProjectConfirmation|notifyReportsDelivered");

            rClient.invoke();

            ((LabServeMobile) getApplication()).setRegistrationId(token);
            ((LabServeMobile) getApplication()).setPreferences("notifyProjectConfirmation|notifyReportsDelivered");

            Log.v("FBMessagingService", "REGISTRATION: " + rClient.getStatus());
        } catch (Exception e) {
            Log.v("FBMessagingService", e.toString());
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("onMessageReceived", remoteMessage != null ? remoteMessage.toString() : "null");

        final RemoteMessage.Notification notification = remoteMessage.getNotification();

        final Context context = getApplicationContext();
        // The sound and toast are posted to the main looper because this callback runs off the
        // main thread and Toast needs a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri ringtoneUri = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);

                    // A failure to play, including a null ringtone, is printed and does not stop
                    // the toast below.
                    ringtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // data-only messages carry no notification payload
                if (notification != null) {
                    Toast.makeText(context, notification.getBody(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

}
