/*
 * Registers the device for cloud messaging and reports its registration ID to the backend. A
 * single shared handler is created lazily from an Activity. Its constructor checks Play Services
 * and loads the stored ID through MarketClient. If no ID is stored, it registers in the background
 * and stores the result. updateKey sets needToSend and sends the ID when one is known, and a
 * background registration that finishes later sends it then. Any failure clears the shared
 * instance, so the next sendIfNotYetSent starts over.
 */
package com.ixnovik.mealbox.pushNotifications;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;

import java.io.IOException;

public class NotificationHandler {
    public static final String TAG = "MealboxPush";

     private GoogleCloudMessaging gcm;
    String regid;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Null until the first ensureInit, and set back to null by handleError.
     */
    static NotificationHandler shared;

    private Activity activity;
    private boolean needToSend = false;

    private static void ensureInit(Activity activity)
    {
        if ( shared == null )
        {
            shared = new NotificationHandler(activity);
            // Fresh handlers start idle; updateKey raises the flag itself right after
            // construction.
            shared.needToSend = false;
        }
    }

    public static void updateKey(Activity activity)
    {
        ensureInit(activity);
        // The constructor may already have started background registration; its onPostExecute runs
        // later on the main thread and so sees this flag already true.
        shared.needToSend = true;
        shared.sendIfPossibleAndNecessary(activity);
    }

    /**
     * Sends only when no shared handler exists, that is, on first use or after handleError cleared
     * it; otherwise it does nothing.
     */
    public static void sendIfNotYetSent(Activity activity)
    {
        if ( shared == null )
        {
            updateKey(activity);
        }
    }

    private void sendIfPossibleAndNecessary(Context context)
    {
        // With no ID yet, nothing is sent here; the background registration calls this again once
        // it has one.
        if ( needToSend && regid != null && regid.length() > 0 )
        {
            sendRegistrationIdToBackend(context);
        }
    }

    void handleError() {
        // The identity check keeps an older handler's late failure from clearing a newer shared
        // handler.
        if (shared == this)
            shared = null;
    }

    private NotificationHandler (Activity activity)
    {
        this.activity = activity;
        Context context = activity.getApplicationContext();

        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(context);
            regid = MarketClient.getRegistrationID(context);

            // A null or empty stored ID means the device must register before anything can be
            // sent.
            if (regid == null || regid.length() == 0) {
                registerInBackground();
            }
        }
        // Only the constructor needs the activity; the shared handler outlives it.
        this.activity = null;
    }

    private void registerInBackground() {
        final Context context = activity.getApplicationContext();
        new AsyncTask() {
            @Override
            protected String doInBackground(Object... objects) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    MarketClient.setRegistrationID(context, regid);

                } catch (IOException ex) {
                    // A null result is how onPostExecute learns that registration failed.
                    msg = null;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object result) {
                if ( result == null )
                {
                    handleError();
                }
                else
                {
                    // Runs on the main thread after doInBackground, with regid already set and
                    // stored.
                    sendIfPossibleAndNecessary(context);
                }
            }
        }.execute(null, null, null);
    }

    protected void sendRegistrationIdToBackend(final Context context)
    {
        Models.PushIDUpdate message = Models.Shared().newPushIDUpdate(regid);
        String args = MarketClient.addAuthorization(context, message);
        MarketClient.Shared().CallServerMethod("/api/user/updatePushId/", args, Models.StatusMessage.class, new MarketClientListener<Models.StatusMessage>() {
            @Override
            public void resultReady(MarketResult<Models.StatusMessage> result) {
                // Either a failed call or a nonzero Status in the answer counts as failure and
                // drops the shared handler.
                if ( result.type != MarketResultType.Success )
                    handleError();
                else if ( result.answer.Status != 0 )
                    handleError();
            }
        }, true);
    }

    private boolean checkPlayServices() {
        Context context = activity.getApplicationContext();

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // On a recoverable error, a dialog is shown through the activity. In every failing case
        // the constructor skips registration and gcm stays null.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}
