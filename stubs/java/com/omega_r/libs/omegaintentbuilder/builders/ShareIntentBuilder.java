/*
 * Stand-in for OmegaIntentBuilder (com.omega_r.libs.omegaintentbuilder, Omega-R's
 * OmegaIntentBuilder), which no package registry reachable here serves. Written from the app's
 * callers: new OmegaIntentBuilder(Context).share().text(String).filesUrls(String...)
 * .download(DownloadCallback), DownloadCallback.onDownloaded(boolean, ContextIntentHandler) and
 * ContextIntentHandler.startActivity().
 */
package com.omega_r.libs.omegaintentbuilder.builders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.omega_r.libs.omegaintentbuilder.downloader.DownloadCallback;
import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Builds a share (ACTION_SEND) intent with a text and files fetched from URLs. download() fetches
 * each URL into cacheDir/omega/<file name> and shares the files through the FileProvider with the
 * authority <package>.omega.fileprovider, which the manifest must declare.
 */
public class ShareIntentBuilder {

    private final Context context;
    private String text;
    private String[] urls = new String[0];

    public ShareIntentBuilder(Context context) {
        this.context = context;
    }

    public ShareIntentBuilder text(String text) {
        this.text = text;
        return this;
    }

    public ShareIntentBuilder filesUrls(String... urls) {
        this.urls = urls;
        return this;
    }

    /**
     * Downloads on a background thread, then calls the callback on the main thread. On any failure
     * the callback gets false and a handler whose chooser shares the text alone.
     */
    public void download(final DownloadCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> uris = new ArrayList<>();
                String type = null;
                boolean success = true;
                try {
                    File dir = new File(context.getCacheDir(), "omega");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    for (String url : urls) {
                        String[] fileAndType = fetch(url, dir);
                        File file = new File(dir, fileAndType[0]);
                        uris.add(FileProvider.getUriForFile(context,
                                context.getPackageName() + ".omega.fileprovider", file));
                        type = type == null || type.equals(fileAndType[1]) ? fileAndType[1] : "*/*";
                    }
                } catch (IOException | IllegalArgumentException e) {
                    success = false;
                    uris.clear();
                }
                final ContextIntentHandler handler = new ContextIntentHandler(context,
                        Intent.createChooser(buildSendIntent(uris, type), null));
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloaded(result, handler);
                    }
                });
            }
        }).start();
    }

    /**
     * Saves the URL's body into dir under the last segment of its path and returns that file name
     * and its MIME type (the reply's Content-Type, else one guessed from the name).
     */
    private static String[] fetch(String url, File dir) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String path = connection.getURL().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty()) {
                name = "file";
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, name));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            String type = connection.getContentType();
            if (type != null) {
                type = type.split(";")[0].trim();
            }
            if (type == null || type.isEmpty()) {
                type = URLConnection.guessContentTypeFromName(name);
            }
            return new String[]{name, type != null ? type : "*/*"};
        } finally {
            connection.disconnect();
        }
    }

    private Intent buildSendIntent(ArrayList<Uri> uris, String type) {
        Intent intent;
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            if (uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType(uris.isEmpty() ? "text/plain" : type);
        if (!uris.isEmpty()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }
}
