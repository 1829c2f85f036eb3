/*
 * Checks how PrivacyPolicyActivity picks between the online policy page and the bundled asset, and
 * how ConnectivityChecker behaves when a system-service lookup fails. Network state is set through
 * Robolectric's ConnectivityManager shadow, whose default reports a connection. The offline test
 * covers both no active network and a disconnected one, and expects a toast and the asset URL each
 * time.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
	private static String loadedUrl(PrivacyPolicyActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private static void setNetwork(NetworkInfo info) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	@Test
	public void failedCheckKeepsLastResult() {
		// This context fails every system-service lookup with a SecurityException.
		Context failing = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Object getSystemService(String name) {
				throw new SecurityException("no access");
			}
		};
		ConnectivityChecker checker = ConnectivityChecker.getInstance(failing);
		// With the default shadow network the working context reports online, and the failing
		// context then keeps that last result.
		assertTrue(checker.isNetworkAvailable(RuntimeEnvironment.getApplication()));
		assertTrue(checker.isNetworkAvailable(failing));
		setNetwork(null);
		// After the network is cleared the working context reports offline, and the failing
		// context again repeats the latest result instead of throwing.
		assertFalse(checker.isNetworkAvailable(RuntimeEnvironment.getApplication()));
		assertFalse(checker.isNetworkAvailable(failing));
	}

	@Test
	public void onlineLoadsWebPolicyAndBackCloses() {
		PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
		// The shadow's default network counts as connected, so the web policy loads.
		assertEquals("https://sites.google.com/view/sampledev/home", loadedUrl(activity));
		activity.findViewById(R.id.fback).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineLoadsBundledPolicy() throws Exception {
		// A disconnected Wi-Fi entry and no network at all must both count as offline.
		NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		for (NetworkInfo info : new NetworkInfo[] { null, disconnected }) {
			setNetwork(info);
			// Resetting toasts first makes the check see only the toast from this run.
			ShadowToast.reset();
			PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
			assertEquals("file:///android_asset/Privacypolicy.html", loadedUrl(activity));
			assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
			// The bundled page must exist in assets, or the offline URL would load nothing.
			assertNotNull(activity.getAssets().open("Privacypolicy.html"));
		}
	}
}
