/*
 * Album built from a JSON object, where each entry of the "musicas" array becomes a Song carrying
 * this album's name, date and cover.
 */
package br.com.wellafen.app.anitta.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album {
	public String name, cover, date;
	public List songs;

	public Album(JSONObject albumObj) {
		this.name = albumObj.optString("nome");
		this.date = albumObj.optString("data");
		this.cover = albumObj.optString("capa");
		this.songs = new ArrayList();
		// A missing array leaves songs empty. A non-object entry gives Song a null object, so that
		// Song keeps only the album data.
		JSONArray _songs = albumObj.optJSONArray("musicas");
		if (_songs != null) {
			for (int j = 0; j < _songs.length(); j++) {
				songs.add(new Song(_songs.optJSONObject(j), name, date, cover));
			}
		}
	}
}
