/*
 * Song built from a JSON object plus its album's name, date and cover. Its display title falls
 * back to the URL's file name, and hashing and equality are based on that title.
 */
package br.com.wellafen.app.anitta.model;

import org.json.JSONObject;

public class Song {

	public String title, albumName, albumDate, url;
	public int duration;
	public String albumArt;

	public Song(JSONObject songObj, String albumName, String albumDate,
			String albumArt) {
		if (songObj != null) {
			this.url = songObj.optString("url");
			this.title = songObj.optString("nome", null);
			this.duration = songObj.optInt("duracao");
		}
		this.albumArt = albumArt;
		this.albumDate = albumDate;
		this.albumName = albumName;
	}

	public String getTitle() {
		String titulo = "";
		if (this.title != null) {
			titulo = this.title;
		} else {
			// fall back to the file name without extension
			try {
				int i = url.lastIndexOf("/");
				titulo = url.substring(i + 1);
				i = titulo.lastIndexOf(".");
				titulo = titulo.substring(0, i);
			} catch (Exception e) {
				// is Ok
			}
		}
		return titulo;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getTitle() == null) ? 0 : getTitle().hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Song other = (Song) obj;
		// When url is null, other must also have a null url; otherwise only the getTitle values
		// are compared.
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!getTitle().equals(other.getTitle()))
			return false;
		return true;
	}

}
