/*
 * Stand-in for OmegaIntentBuilder (com.omega_r.libs.omegaintentbuilder, Omega-R's
 * OmegaIntentBuilder), which no package registry reachable here serves. Written from the app's
 * callers: new OmegaIntentBuilder(Context).share().text(String).filesUrls(String...)
 * .download(DownloadCallback), DownloadCallback.onDownloaded(boolean, ContextIntentHandler) and
 * ContextIntentHandler.startActivity().
 */
package com.omega_r.libs.omegaintentbuilder.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a ready intent and starts it from its context.
 */
public class ContextIntentHandler {

    private final Context context;
    private final Intent intent;

    public ContextIntentHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Starts the intent, as a new task when the context is not an Activity.
     */
    public void startActivity() {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
