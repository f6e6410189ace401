/*
 * Stand-in for android-youtubeExtractor (at.huber.youtubeExtractor, HaarigerHarald's
 * YouTubeExtractor), which no package registry reachable here serves. Written from the app's
 * callers: new YouTubeExtractor(Context) { onExtractionComplete(SparseArray<YtFile>, VideoMeta) }
 * .extract(String, boolean, boolean) and YtFile.getUrl(). It asks the stand-in server for the
 * video's streams by itag, as the library asks YouTube.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a YouTube link into its streams keyed by itag. extract() takes the video id from the
 * link (watch?v=ID, youtu.be/ID or embed/ID), GETs
 * http://www.youtube.com/get_video_info?video_id=ID on a background thread and reads the reply
 * {"status":"1","streams":{"<itag>":"<url>",...}}. The result goes to onExtractionComplete on
 * the main thread: null ytFiles when the link has no id, the request fails or the reply is not
 * status "1".
 */
public abstract class YouTubeExtractor {

    private static final Pattern VIDEO_ID =
            Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([^?&#/]+)");

    /**
     * The library keeps the context for its cache. This stand-in caches nothing.
     */
    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * The library uses parseDashManifest to also read DASH streams and includeWebM to keep WebM
     * streams. This stub ignores both flags and returns every itag the reply lists.
     */
    public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The library runs extraction as an AsyncTask. This stub uses a plain Thread and posts the
        // result to the main looper, so onExtractionComplete still runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<YtFile> files = null;
                VideoMeta meta = null;
                Matcher m = youtubeLink == null ? null : VIDEO_ID.matcher(youtubeLink);
                if (m != null && m.find()) {
                    try {
                        files = fetchStreams(m.group(1));
                        meta = new VideoMeta();
                    } catch (IOException | JSONException | NumberFormatException e) {
                        files = null;
                    }
                }
                final SparseArray<YtFile> ytFiles = files;
                final VideoMeta videoMeta = meta;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(ytFiles, videoMeta);
                    }
                });
            }
        }).start();
    }

    private static SparseArray<YtFile> fetchStreams(String videoId)
            throws IOException, JSONException {
        URL url = new URL("http://www.youtube.com/get_video_info?video_id="
                + URLEncoder.encode(videoId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + videoId);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            if (!reply.getString("status").equals("1")) {
                throw new IOException("status " + reply.getString("status") + " for " + videoId);
            }
            JSONObject streams = reply.getJSONObject("streams");
            SparseArray<YtFile> files = new SparseArray<>();
            Iterator<String> itags = streams.keys();
            while (itags.hasNext()) {
                String itag = itags.next();
                files.put(Integer.parseInt(itag), new YtFile(streams.getString(itag)));
            }
            return files;
        } finally {
            connection.disconnect();
        }
    }
}
