package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import pl.quaderex.kdm.R;

/**
 * About screen: the about text that ships with the app (assets/about.html) in a WebView.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.about_title);
		findViewById(R.id.top_bar_btn).setVisibility(View.GONE);

		final WebView webView = (WebView) findViewById(R.id.about_webview);
		// Transparent, so the layout background shows through the text.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/about.html");
	}
}
