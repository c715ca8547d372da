/*
 * Comment built from a JSON object; a null object leaves every field at its default.
 */
package br.com.wellafen.app.anitta.model;

import org.json.JSONObject;

public class Comment {

	public int commentId;
	public String message, date, fromName;
	public Post originalPost;

	public Comment(JSONObject data) {
		if (data != null) {
			this.commentId = data.optInt("id");
			this.message = data.optString("message");
			this.fromName = data.optString("fromName");
			// Falls back to null, not "", when "date" is absent.
			this.date = data.optString("date", null);
			// A nested "originalMessage" object becomes a Post; otherwise originalPost stays null.
			JSONObject original = data.optJSONObject("originalMessage");
			if (original != null) {
				this.originalPost = new Post(original);
			}
		}
	}

}
