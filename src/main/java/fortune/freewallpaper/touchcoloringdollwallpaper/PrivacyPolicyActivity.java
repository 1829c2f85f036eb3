/*
 * Shows the privacy policy in a WebView with JavaScript enabled. It loads the online page when a
 * network is available and the copy bundled in the app's assets otherwise, and a progress dialog
 * covers either load. A back control on the layout closes the screen the same way the system back
 * key does.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PrivacyPolicyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		// Shown just before either load and dismissed in onPageFinished, so it stays up for the
		// whole page load.
		final ProgressDialog progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please wait...");

		final WebView web = findViewById(R.id.webView1);
		
		findViewById(R.id.fback).setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
			{
                onBackPressed();
            }
        });
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) { 
				// The toast shows the WebView's error description.
				Toast.makeText(PrivacyPolicyActivity.this, description, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss(); 
				super.onPageFinished(view, url);
			}
		});  
		
		// Online policy when connected, bundled copy otherwise
		if (ConnectivityChecker.getInstance(getApplicationContext())
				.isNetworkAvailable(getApplicationContext())) {

			progressDialog.show();
			web.loadUrl("https://sites.google.com/view/sampledev/home");
		} else {

			progressDialog.show();
			web.loadUrl("file:///android_asset/Privacypolicy.html");
			// The bundled page still loads; this toast only tells the user that the online version
			// was skipped.
			Toast.makeText(getApplicationContext(),
					"Please connect to internet! ", Toast.LENGTH_SHORT).show();
		}
	}

}
