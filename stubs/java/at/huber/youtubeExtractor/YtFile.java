/*
 * Stand-in for android-youtubeExtractor (at.huber.youtubeExtractor, HaarigerHarald's
 * YouTubeExtractor), which no package registry reachable here serves. Written from the app's
 * callers: new YouTubeExtractor(Context) { onExtractionComplete(SparseArray<YtFile>, VideoMeta) }
 * .extract(String, boolean, boolean) and YtFile.getUrl(). It asks the stand-in server for the
 * video's streams by itag, as the library asks YouTube.
 */
package at.huber.youtubeExtractor;

/**
 * One stream of a video: the URL it can be fetched from.
 */
public class YtFile {

    private final String url;

    /**
     * Unlike the library's YtFile, this holds no Format, only the URL.
     */
    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
