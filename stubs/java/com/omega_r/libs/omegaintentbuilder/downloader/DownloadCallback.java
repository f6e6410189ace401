/*
 * Stand-in for OmegaIntentBuilder (com.omega_r.libs.omegaintentbuilder, Omega-R's
 * OmegaIntentBuilder), which no package registry reachable here serves. Written from the app's
 * callers: new OmegaIntentBuilder(Context).share().text(String).filesUrls(String...)
 * .download(DownloadCallback), DownloadCallback.onDownloaded(boolean, ContextIntentHandler) and
 * ContextIntentHandler.startActivity().
 */
package com.omega_r.libs.omegaintentbuilder.downloader;

import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler;

/**
 * Called on the main thread once the files are downloaded (success true) or one of them failed
 * (success false: the handler then shares the text alone).
 */
public interface DownloadCallback {

    void onDownloaded(boolean success, ContextIntentHandler contextIntentHandler);
}
