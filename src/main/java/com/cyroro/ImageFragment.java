/*
 * Shows one comic page in a WebView. loadPage puts up a blank page, then a background HEAD request
 * checks whether that page's image exists. A 200 answer loads the image on the UI thread and
 * records the page as current and, if higher, as the maximum. Any other answer or error shows an
 * end page instead. Both UI callbacks are skipped once the fragment's view is gone.
 */
package com.cyroro;

import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.image_fragment)
public class ImageFragment extends Fragment {

	private static final String URL = "http://www.webcomic.example/wp-content/uploads/gallery/";
	private static final DecimalFormat DF = new DecimalFormat("0000");

	@Pref
	protected SharedPreferences_ preferences;

	@ViewById
	protected WebView webView;

	private GestureDetector gestureDetector;

	@AfterViews
	public void init() {
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the stored page, which MainActivity's previous and next write before calling
		// loadPage.
		loadPage(preferences.currentPage().get());
	}

	private String getFilename(int position) {
		// Page 7 gives "0007.png", which is appended to the gallery base path.
		return DF.format(position) + ".png";
	}

	public void loadPage(int position) {
		final String url = URL + getFilename(position);
		loadBlank();
		ping(url, position);
	}

	@UiThread
	protected void loadBlank() {
		webView.loadUrl("file:///android_asset/blank.html");
		webView.setBackgroundColor(Color.WHITE);
	}

	@Background
	protected void ping(String url, int position) {
		try {
			URL u = new URL(url);
			HttpURLConnection urlc = (HttpURLConnection) u.openConnection();
			urlc.setRequestMethod("HEAD");
			urlc.setConnectTimeout(30000);
			// Only an exact 200 loads the image; a redirect or 404 is treated like the end of the
			// comic.
			if (urlc.getResponseCode() == 200) {
				loadImage(url, position);
			} else {
				loadEnd();
			}
		} catch (Exception e) {
			loadEnd();
		}
	}

	@UiThread
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	protected void loadImage(String url, int position) {
		String html = "<html><body style=\"text-align:center\"><img src=\""
				+ url + "\" width=\"100%\">";
		html += "</body></html>";
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		preferences.currentPage().put(position);
		// maxPage only rises: viewing 42 with maxPage 41 raises it to 42, while revisiting page 10
		// leaves it unchanged.
		if (preferences.maxPage().get() < position) {
			preferences.maxPage().put(position);
		}
	}

	@UiThread
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	protected void loadEnd() {
		webView.loadUrl("file:///android_asset/end.html");
		int size = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 40
				: 20;
		webView.getSettings().setDefaultFontSize(size);
		webView.setBackgroundColor(Color.BLUE);
		// Pins the current page one past the last confirmed page. With maxPage 50, a failed next
		// leaves currentPage at 51, and previous then returns to 50.
		preferences.currentPage().put(preferences.maxPage().get() + 1);
	}

}
