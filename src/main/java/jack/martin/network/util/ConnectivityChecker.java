/*
 * Eager singleton that reports whether a network is usable. getInstance stores the given context
 * in a static field, replacing any earlier one, and returns the same instance; isOnline uses its
 * own context argument instead.
 */
package jack.martin.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {

    static Context appContext;
    private static ConnectivityChecker instance = new ConnectivityChecker();

    ConnectivityManager connectivityManager;
    boolean connected = false;


    public static ConnectivityChecker getInstance(Context ctx) {
        appContext = ctx;

        return instance;
    }


    /**
     * True only when the active network exists, is available and is connected. On an exception it
     * logs and returns the stored connected value, which stays false until a check has set it.
     */
    public boolean isOnline(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected();
            return connected;


        } catch (Exception e) {
            System.out
                    .println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
