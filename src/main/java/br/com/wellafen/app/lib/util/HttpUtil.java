package br.com.wellafen.app.lib.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Coleção de métodos para execuções HTTP.
 */
public class HttpUtil {

  private static final String TAG = HttpUtil.class.getSimpleName();

  // Time Out Constants
  public static final Integer CONNECT_TIMEOUT = 5 * 1000;
  public static final Integer READ_TIMEOUT = 3 * 1000;

  /**
   * Faz uma requisição GET no endereço passado via parâmetro.
   * 
   * @param baseUrl {@link URL} base
   * @return o conteúdo da resposta do servidor
   * @throws IOException
   */
  public static final String fetchUrl(String baseUrl) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl).openConnection();
    conn.setConnectTimeout(CONNECT_TIMEOUT);
    conn.setReadTimeout(READ_TIMEOUT);
    conn.setRequestMethod("GET");
    conn.setDoInput(true);
    conn.setDoOutput(false);

    conn.connect();

    // A non-2xx status makes getInputStream throw IOException; the connection is released either
    // way.
    try {
      return readStream(conn.getInputStream());
    } finally {
      conn.disconnect();
    }
  }

  /**
   * Parâmetros para o cliente HTTP do Apache com os time outs acima.
   */
  public static HttpParams timeoutParams() {
    HttpParams params = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
    HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
    return params;
  }

  /**
   * Valida se o valor (value) do parâmetro não é nulo e não é vazio.
   * 
   * @param parameter Parâmetro para validação
   * @return Se o valor do parâmetro é válido
   */
  public static boolean hasValue(NameValuePair parameter) {
    // Null value or empty string counts as having no value.
    return (parameter.getValue() != null && parameter.getValue().length() > 0);
  }

  /**
   * Cria a query string tendo como base a lista de parâmetros
   * 
   * @param parameters
   * @return Query String
   */
  @SuppressWarnings("rawtypes")
  public static String buildQuery(List parameters) {
    // A null list gives an empty string; a list with no valued pairs does too.
    if (parameters != null) {
      StringBuilder query = new StringBuilder();
      boolean first = true;
      for (Object p : parameters) {
        NameValuePair pair = (NameValuePair) p;
        if (hasValue(pair)) {
          if (!first) {
            query.append("&");
          }
          try {
            query.append(pair.getName()).append("=")
                .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
          } catch (UnsupportedEncodingException ex) {
            // If encoding fails, the separator already added for this pair is removed so no
            // dangling "&" remains.
            if (query.charAt(query.length() - 1) == '&') {
              query.deleteCharAt(query.length() - 1);
            }
            Log.w(TAG, ex);
          }
          // Set even when encoding failed, so a later pair still gets its "&".
          first = false;
        }
      }
      return query.toString();
    } else {
      return "";
    }
  }

  /**
   * Lê e retorna um valor {@link String} de um {@link InputStream}
   * 
   * @param stream Entrada de stream
   * @return Valor capturado
   * 
   * @throws IOException
   */
  public static String readStream(InputStream stream) throws IOException {
    if (stream != null) {
      StringBuilder builder = new StringBuilder();
      try {
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        while ((line = reader.readLine()) != null) {
          // Line breaks are dropped, so the lines come back joined.
          builder.append(line);
        }
        reader.close();
      } finally {
        stream.close();
      }
      return builder.toString();
    } else {
      return "";
    }
  }

}
