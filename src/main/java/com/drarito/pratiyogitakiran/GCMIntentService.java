/*
 * Receives the GCM callbacks for the sender id held in AppController. A new registration id is
 * saved under "gcmid" and then passed to AppController.registerUser, and the EXTRA_MESSAGE text of
 * each pushed message goes to AppController.notifier.
 */
package com.drarito.pratiyogitakiran;

import android.content.Context;
import android.content.Intent;

import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Where GCM hands the registration id and the pushed messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super(AppController.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The id is stored first, so it stays in preferences whatever registerUser then does.
        SharedPref.SetValueInSharedPreference(context, "gcmid", registrationId);
        AppController.registerUser(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        AppController.notifier(context, intent.getStringExtra(AppController.EXTRA_MESSAGE));
    }
}
