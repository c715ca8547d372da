package br.com.wellafen.app.lib.twitter;

/**
 * Tipos de requisição feitas pela {@link TwitterClient}.
 * 
 * @see TwitterClient
 */
public enum RequestType {
  /**
   * Bearer token request; its result is the raw response body.
   */
  REQUEST_TOKEN,
  /**
   * User timeline request; needs a stored token.
   */
  USER_STATUSES
}
