/*
 * Builds Video objects from feed entries in the JSON form made by entry, which varies only the
 * thumbnail list, and checks the derived fields and that an entry without statistics is refused.
 */
package br.com.wellafen.app.anitta.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a feed entry becomes a Video. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * A full entry: id tag, published time, title, the given thumbnails, a duration of 215
     * seconds, 12345 views and 321 likes.
     */
    private static JSONObject entry(String thumbnails) throws JSONException {
        return new JSONObject("{\"id\":{\"$t\":\"tag:youtube.com,2008:video:abc123\"},"
                + "\"published\":{\"$t\":\"2026-05-01T12:30:00.000Z\"},\"title\":{\"$t\":\"Clipe\"},"
                + "\"media$group\":{\"media$thumbnail\":[" + thumbnails + "],\"yt$duration\":{\"seconds\":\"215\"}},"
                + "\"yt$statistics\":{\"viewCount\":\"12345\"},\"yt$rating\":{\"numLikes\":\"321\"}}");
    }

    @Test
    public void theMediumThumbnailIsPreferredTheFirstOtherwiseAndTheIdIsItsLastPart() throws Exception {
        Video video = new Video(entry("{\"url\":\"http://t/d.png\",\"yt$name\":\"default\"},"
                + "{\"url\":\"http://t/mq.png\",\"yt$name\":\"mqdefault\"}"));
        // The id is the part after the last colon of the id tag.
        assertEquals("abc123", video.videoId);
        // mqdefault wins even though default comes first.
        assertEquals("http://t/mq.png", video.thumbnailUrl);
        // 215 seconds is 3 minutes and 35 seconds, written as two-digit minutes and seconds.
        assertEquals("03:35", video.duration);
        assertEquals(12345, video.viewCount);
        // Without mqdefault the first thumbnail is taken, not the later hqdefault.
        assertEquals("http://t/d.png", new Video(entry("{\"url\":\"http://t/d.png\",\"yt$name\":\"default\"},"
                + "{\"url\":\"http://t/hq.png\",\"yt$name\":\"hqdefault\"}")).thumbnailUrl);
    }

    @Test
    public void anEntryWithoutAFieldIsRefused() throws Exception {
        JSONObject noStatistics = entry("{\"url\":\"http://t/d.png\",\"yt$name\":\"default\"}");
        noStatistics.remove("yt$statistics");
        try {
            // Without yt$statistics the constructor throws JSONException; reaching fail means it
            // did not.
            new Video(noStatistics);
            fail();
        } catch (JSONException expected) {
        }
    }
}
