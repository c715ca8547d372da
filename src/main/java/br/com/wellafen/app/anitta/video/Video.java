/*
 * A model of one video entry from a JSON feed whose text values are wrapped as {"$t": ...}. The
 * constructor reads the title, publication time, last part of the id, a thumbnail URL, a formatted
 * duration, and view and like counts. A missing key throws JSONException; a non-numeric count
 * throws NumberFormatException. The no-argument constructor leaves every field at its default.
 */
package br.com.wellafen.app.anitta.video;

import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {

    public String title;
    public String published;
    public long viewCount;
    public int likeCount;
    public String videoId;
    public String thumbnailUrl;
    public String duration;

    public Video() {}

    public Video(JSONObject entry) throws JSONException {
        title = entry.getJSONObject("title").getString("$t");
        published = entry.getJSONObject("published").getString("$t");

        String id = entry.getJSONObject("id").getString("$t");
        String[] sId = id.split(":");
        // Example: the id "a:b:xyz" gives "xyz"; an id without colons is used whole.
        videoId = sId[sId.length - 1];

        JSONArray jaThumbnails = entry.getJSONObject("media$group").getJSONArray("media$thumbnail");
        // The first thumbnail named mqdefault wins.
        for(int i = 0; i < jaThumbnails.length(); i++) {
            JSONObject thumb = jaThumbnails.getJSONObject(i);
            String name = thumb.getString("yt$name");
            if(name.equals("mqdefault")) {
                thumbnailUrl = thumb.getString("url");
                break;
            }
        }
        // Falls back to the first thumbnail; an empty array makes getJSONObject(0) throw.
        if(thumbnailUrl == null) {
            thumbnailUrl = entry.getJSONObject("media$group").getJSONArray("media$thumbnail").getJSONObject(0).getString("url");
        }

        // The seconds string is parsed to int and formatted by AppUtils.formatDuration, the same
        // helper that shows player progress.
        duration = AppUtils.formatDuration(Integer.parseInt(entry.getJSONObject("media$group").getJSONObject("yt$duration").getString("seconds")));

        // Views are parsed as long and likes as int; a parse failure throws the unchecked
        // NumberFormatException, which the constructor does not declare.
        viewCount = Long.parseLong(entry.getJSONObject("yt$statistics").getString("viewCount"));
        likeCount = Integer.parseInt(entry.getJSONObject("yt$rating").getString("numLikes"));
    }
}
