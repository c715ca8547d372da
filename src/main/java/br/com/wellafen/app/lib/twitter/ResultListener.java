package br.com.wellafen.app.lib.twitter;

/**
 * Callbacks de resultado da {@link TwitterClient}.
 * 
 * @see TwitterClient
 */
public interface ResultListener {
  /**
   * result is null on failure; type is null only when the task was cancelled.
   */
  public void onResult(String result, RequestType type);
}
