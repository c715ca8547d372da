package br.com.wellafen.app.lib.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Utilitário geral.
 */
public class AppUtils {

    /**
     * Transforma segundos em um código no formato "00:00" (minutos:segundos).
     * 
     * @param quantidade Quantidade de segundos
     * @return retorna um código no formato "00:00"
     */
    public static String formatDuration(int quantidade) {
        // Minutes are not capped at 60. Example: 3725 seconds gives "62:05"; more than 99 minutes
        // gives three digits.
        int segundos = quantidade % 60;
        int minutos = quantidade / 60;
        return String.format(Locale.US, "%02d:%02d", minutos, segundos);
    }

    /**
     * Retorna o Android Id, encontrado em {@link Settings.Secure#ANDROID_ID}
     * 
     * @param context Contexto de aplicação
     * @return Android Id, encontrado em {@link Settings.Secure#ANDROID_ID}
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** 
     * Retorna uma String UUID gerada a partir do Android Id e do número de série do aparelho.
     * @param context Contexto de aplicação
     * 
     * @return uma String UUID
     */
    public static String getDeviceUuid(final Context context) {
        // Baseado no Id do Aparelho
        final String androidId = getAndroidId(context);
        // A null Android Id counts as empty, so the hash then depends only on the serial.
        String hash = androidId == null ? "" : androidId;

        // Baseado no nº de série
        hash += Build.SERIAL;

        // Gerando um UUID
        try {
            // A type-3 (MD5 name-based) UUID, so the same input always gives the same value. If
            // encoding fails, the raw concatenated string is returned.
            hash = UUID.nameUUIDFromBytes(hash.getBytes("utf8")).toString();
        } catch (UnsupportedEncodingException e) {
        }

        return hash;
    }

    /**
     * Get the email address of the user using the device by checking the accounts on the device.
     * 
     * @param context the context
     * @return the email address or null if none found.
     */
    public static String getAccountEmail(final Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Only Google-type accounts are checked; the first name that matches the email pattern is
        // returned.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }
    
    public static String timeAgo(Date sourceDate) {
        if (sourceDate == null) {
          return "";
        }

        Calendar now = Calendar.getInstance(Locale.getDefault());

        Calendar source = Calendar.getInstance(Locale.getDefault());
        source.setTime(sourceDate);

        // Each field is compared separately, not by elapsed time. Example: Dec 31 to Jan 1 gives
        // difYear 1, difMonth -11 and difDay -30, which become 1 day.
        int difYear = now.get(Calendar.YEAR) - source.get(Calendar.YEAR);
        int difMonth = now.get(Calendar.MONTH) - source.get(Calendar.MONTH);
        int difDay = now.get(Calendar.DAY_OF_MONTH) - source.get(Calendar.DAY_OF_MONTH);
        int difHour = now.get(Calendar.HOUR_OF_DAY) - source.get(Calendar.HOUR_OF_DAY);

        // For a past date, a negative hour or day difference borrows a day or a month, and a
        // negative month difference borrows a year.
        if (source.before(now)) {
          if (difHour < 0) {
            difDay--;
            difHour += 24;
          }
          if (difDay < 0) {
            difMonth--;
            difDay += source.getActualMaximum(Calendar.DAY_OF_MONTH);
          }
        }
        if ((difYear > 0) && (difMonth < 0)) {
          difYear--;
          difMonth += 12;
        }

        String retorno = "";
        if (difYear == 1) {
          retorno += String.valueOf(difYear) + " ano";
        } else if (difYear > 1) {
          retorno += String.valueOf(difYear) + " anos";
        }

        if ((difYear > 0) && (difMonth > 0)) {
          retorno += " e ";
        }

        if (difMonth == 1) {
          retorno += String.valueOf(difMonth) + " mês";
        } else if (difMonth > 1) {
          retorno += String.valueOf(difMonth) + " meses";
        }

        // Days and hours are shown only when the month and year differences are both zero; a
        // negative day difference leaves retorno empty, so only " atrás" is returned.
        if ((difYear == 0) && (difMonth == 0)) {
          if (difDay > 0) {
            retorno = String.valueOf(difDay) + " dia(s)";
          } else if (difDay == 0) {
            if (difHour > 0) {
              retorno = String.valueOf(difHour) + " hora(s)";
            } else {
              retorno = "instantes";
            }
          }
        }

        // The suffix is always added, which also covers future dates.
        retorno += " atrás";

        return retorno;
      }

    public static void showToast(Context context, String message){
    	// Null context or message shows nothing, with no error.
    	if(context != null && message != null){
    		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    	}
    }
    
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the operator code string; it can be empty when there is no registered network.
        return tm.getNetworkOperator();
    }
}
