/*
 * Holds one show's city, state, venue, day and month as read from a JSON object. A missing key
 * gives an empty string or 0 rather than an error.
 */
package br.com.wellafen.app.anitta.fragment;

import org.json.JSONObject;

/**
 * One show of the agenda.
 */
public class ShowEvent {

    public String city, state, venue;
    public int day, month;

    public ShowEvent(JSONObject object) {
        this.city = object.optString("cidade");
        this.state = object.optString("estado");
        this.venue = object.optString("local");
        this.day = object.optInt("dia");
        this.month = object.optInt("mes");
    }
}
