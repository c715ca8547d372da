/*
 * Photo URLs read from a JSON object: a missing key gives "", and a null object leaves both fields
 * null.
 */
package br.com.wellafen.app.anitta.model;

import org.json.JSONObject;

public class Photo {

	public String standardUrl, thumbnailUrl;

	public Photo(JSONObject object) {
		if (object != null) {
			this.standardUrl = object.optString("standard");
			this.thumbnailUrl = object.optString("thumbnail");
		}
	}
}
