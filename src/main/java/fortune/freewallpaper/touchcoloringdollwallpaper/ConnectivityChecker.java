/*
 * Reports whether the device has an active network that is both available and connected. It does
 * this through one shared instance that is created when the class loads, and it keeps the last
 * result in a field between calls.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {
	private static ConnectivityChecker instance = new ConnectivityChecker();
	static Context appContext;
	ConnectivityManager connectivityManager;
	boolean connected = false;

	public static ConnectivityChecker getInstance(Context ctx) {
		appContext = ctx;
		return instance;
	}

	public boolean isNetworkAvailable(Context ctx) {
		try {
			connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network, so the result is false.
			connected = networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnected();
			return connected;

		} catch (Exception e) {
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			Log.v("connectivity", e.toString());
		}
		// Reached only after an exception, so it returns the previous call's result, or false if
		// no call has succeeded.
		return connected;
	}
}
