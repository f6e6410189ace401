/*
 * Stand-in for OmegaIntentBuilder (com.omega_r.libs.omegaintentbuilder, Omega-R's
 * OmegaIntentBuilder), which no package registry reachable here serves. Written from the app's
 * callers: new OmegaIntentBuilder(Context).share().text(String).filesUrls(String...)
 * .download(DownloadCallback), DownloadCallback.onDownloaded(boolean, ContextIntentHandler) and
 * ContextIntentHandler.startActivity().
 */
package com.omega_r.libs.omegaintentbuilder;

import android.content.Context;

import com.omega_r.libs.omegaintentbuilder.builders.ShareIntentBuilder;

public class OmegaIntentBuilder {

    private final Context context;

    public OmegaIntentBuilder(Context context) {
        this.context = context;
    }

    public ShareIntentBuilder share() {
        return new ShareIntentBuilder(context);
    }
}
