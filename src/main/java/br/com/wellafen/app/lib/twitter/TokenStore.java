package br.com.wellafen.app.lib.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper para armazenar os tokens da API do Twitter.
 * 
 * <p>
 * <strong>Preferências utilizadas</strong>
 * </p>
 * 
 * <ul>
 * <li>TAG</li>
 * <li>access_token</li>
 * </ul>
 * 
 * @see TwitterClient
 */
public class TokenStore {
  private static final String TAG = TokenStore.class.getSimpleName();
  private SharedPreferences prefs;

  public TokenStore(Context context) {
    // The preferences file is named after the class's simple name.
    this.prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
  }

  public void saveToken(String accessToken) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("access_token", accessToken);
    // commit writes synchronously, so the token is readable right after this returns.
    editor.commit();
  }

  public String loadToken() {
    // Returns null when no token has ever been saved.
    return prefs.getString("access_token", null);
  }
}
