/*
 * A holder for a JSON object with created_at and text strings and the url values listed under
 * entities.urls.
 */
package br.com.wellafen.app.anitta.tweet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tweet {

    private String createdAt;
    private String text;
    /**
     * Holds String values, in array order.
     */
    private List urls;

    public Tweet(JSONObject obj) {
        // Missing keys give null rather than throwing.
        createdAt = obj.optString("created_at", null);
        text = obj.optString("text", null);
        urls = new ArrayList();
        // A missing entities or urls key, or a bad element, ends the loop silently and keeps the
        // URLs read so far. Example: [{"url":"u1"},{}] gives [u1].
        try {
            JSONObject entities = obj.getJSONObject("entities");
            JSONArray jUrls = entities.getJSONArray("urls");
            for(int i = 0; i < jUrls.length(); i++) {
                JSONObject jUrl = jUrls.getJSONObject(i);
                urls.add(jUrl.getString("url"));
            }
        } catch (Exception e) {
        }
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List getUrls() {
        return urls;
    }
}
