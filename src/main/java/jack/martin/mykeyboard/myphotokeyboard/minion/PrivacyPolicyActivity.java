/*
 * Shows the privacy policy full-screen in a WebView with JavaScript enabled, keeping the screen
 * on. When a network is available it loads the remote page; otherwise it loads the bundled asset
 * copy and shows a toast asking for a connection. A cancelable progress dialog is shown before
 * each load and closed by onPageFinished, or at once if loadUrl throws.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import jack.martin.network.util.ConnectivityChecker;

public class PrivacyPolicyActivity extends Activity {

	WebView webView;
	ImageView backButton;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_privacy_policy);
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(true);
		backButton = (ImageView) findViewById(R.id.fback);
		webView = (WebView) findViewById(R.id.webView1);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Captured for the toast inside the anonymous WebViewClient, where this refers to the
		// client.
		final Activity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
				super.onPageFinished(view, url);
			}

			// Reports load errors as a short toast; closing the dialog is left to onPageFinished
			// or to the user's cancel.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		});
		// Connectivity is checked once at creation; the page is not reloaded if the network
		// changes later.
		if (ConnectivityChecker.getInstance(getApplicationContext())
				.isOnline(getApplicationContext())) {
			progressDialog.show();
			try {
				webView.loadUrl("http://policy-host.example/privacy_policy.html");
			} catch (Exception ex) {
				progressDialog.dismiss();
			}
		} else {
			progressDialog.show();
			try {
				webView.loadUrl("file:///android_asset/Privacypolicy.html");
			} catch (Exception ex) {
				progressDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(),
					"Please connect to internet! ", Toast.LENGTH_LONG).show();
		}

	}

}
