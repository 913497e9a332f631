/*
 * Runs the app once against stubs/site, waits until the reader shows something and prints it.
 * Unlike AppTest, it keeps AndroidAnnotations' own background threads, so it has to poll.
 */
package com.cyroro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import webcomic.ComicSite;

/**
 * The app's start, as the README runs it (mvn test -Dtest=Start; a plain test run leaves it out):
 * serves the sample site in stubs/site, launches MainActivity_ under Robolectric, its host here,
 * and prints what the reader shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ComicSite site = new ComicSite(new File("stubs/site"));
		MainActivity activity = Robolectric.setupActivity(MainActivity_.class);
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
		// @Background work runs on AndroidAnnotations' threads; the UI tasks it posts wait on the
		// main looper.
		for (int i = 0; i < 100 && webView.getLastLoadDataWithBaseURL() == null
				&& !String.valueOf(webView.getLastLoadedUrl()).endsWith("end.html"); i++) {
			// At most 100 rounds of 100 ms, about ten seconds; each idle runs UI tasks posted
			// meanwhile, and the loop stops once HTML or end.html is loaded.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Prints the HTML if any, otherwise the loaded URL, which prints as "null" when nothing
		// loaded in time.
		System.out.println("The reader shows: " + (webView.getLastLoadDataWithBaseURL() == null
				? webView.getLastLoadedUrl() : webView.getLastLoadDataWithBaseURL().data));
		site.stop();
	}
}
