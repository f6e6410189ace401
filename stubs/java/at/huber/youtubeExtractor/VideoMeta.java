/*
 * Stand-in for android-youtubeExtractor (at.huber.youtubeExtractor, HaarigerHarald's
 * YouTubeExtractor), which no package registry reachable here serves. Written from the app's
 * callers: new YouTubeExtractor(Context) { onExtractionComplete(SparseArray<YtFile>, VideoMeta) }
 * .extract(String, boolean, boolean) and YtFile.getUrl(). It asks the stand-in server for the
 * video's streams by itag, as the library asks YouTube.
 */
package at.huber.youtubeExtractor;

/**
 * The video's details. The app reads none of them, so this stand-in holds none.
 */
public class VideoMeta {

    VideoMeta() {
    }
}
