/*
 * Post read from a JSON object. Missing ints become 0 and missing strings become "", except date,
 * which becomes null; a null object leaves all fields at their defaults.
 */
package br.com.wellafen.app.anitta.model;

import org.json.JSONObject;

public class Post {

	public int postId, likeCount, views, commentCount;
	public String message, profilePicture, date;

	public Post(JSONObject post) {
		if (post != null) {
			this.postId = post.optInt("id");
			this.message = post.optString("message");
			this.profilePicture = post.optString("profilePicture");
			this.views = post.optInt("views");
			this.likeCount = post.optInt("likeCount");
			this.commentCount = post.optInt("commentCount");
			this.date = post.optString("date", null);
		}
	}
}
