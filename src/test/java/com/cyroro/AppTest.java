/*
 * Drives MainActivity_ and ListActivity_ under Robolectric against a local ComicSite, checking
 * what the web view loads and what lands in preferences. setUp makes AndroidAnnotations'
 * background work run inline, and start() then drains the main looper, so every check sees
 * finished work. Tests that need an unanswered site stop it and start a new one, which tearDown
 * stops in turn.
 */
package com.cyroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import webcomic.ComicSite;

/**
 * The jobs of the app, run as Robolectric launches it, against the sample site in stubs/site, whose
 * gallery has pages 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Local asset the reader loads by URL, not as HTML data, when a page is missing or the site
	 * gives no answer.
	 */
	private static final String END = "file:///android_asset/end.html";

	private ComicSite site;
	private SharedPreferences_ preferences;

	@Before
	public void setUp() throws IOException {
		// Background tasks run at once, and the UI tasks that they post wait for idle().
		BackgroundExecutor.setExecutor(Runnable::run);
		// Built on the app's own application, so it reads and writes the values the activities
		// use; Robolectric gives each test a fresh application, so every test starts with empty
		// preferences.
		preferences = new SharedPreferences_(RuntimeEnvironment.getApplication());
		site = new ComicSite(new File("stubs/site"));
	}

	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * setup() runs create, start and resume; the idle afterwards runs the UI tasks that the inline
	 * background work posted, such as loading the page.
	 */
	private static ActivityController<MainActivity_> start() {
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		idle();
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowWebView webView(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView));
	}

	/**
	 * Looks for the quoted image URL in the HTML given to loadDataWithBaseURL: page 2 must yield
	 * ".../gallery/0002.png", so the fixed "000" prefix fits pages 1 to 9 only.
	 */
	private static void assertShows(Activity activity, int page) {
		String html = webView(activity).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("\"http://www.webcomic.example/wp-content/uploads/gallery/000" + page + ".png\""));
	}

	/**
	 * In these tests the end page's default font size is 40 in portrait and 20 in landscape.
	 */
	private static void assertEnd(Activity activity, int fontSize) {
		assertEquals(END, webView(activity).getLastLoadedUrl());
		assertEquals(Color.BLUE, webView(activity).getBackgroundColor());
		assertEquals(fontSize, ((WebView) activity.findViewById(R.id.webView)).getSettings().getDefaultFontSize());
	}

	@Test
	public void showsCurrentPageAndSavesIt() {
		// Page 2 is the gallery's last, so showing it also raises maxPage to 2.
		preferences.currentPage().put(2);
		assertShows(start().get(), 2);
		assertEquals(2, (int) preferences.currentPage().get());
		assertEquals(2, (int) preferences.maxPage().get());
	}

	@Test
	public void pageCheckEndingAfterTheScreenIsGoneIsDropped() {
		List<Runnable> pending = new ArrayList<Runnable>();
		// Tasks are only collected, so the HEAD check is still pending when destroy() runs; the
		// test passes if running them late throws nothing.
		BackgroundExecutor.setExecutor(pending::add);
		Robolectric.buildActivity(MainActivity_.class).setup().destroy();
		// The HEAD check answers after the view is gone, as when the screen turns meanwhile.
		pending.forEach(Runnable::run);
		idle();
	}

	@Test
	public void missingPageShowsEndAndPointsPastMaxPage() {
		preferences.currentPage().put(7);
		// Page 7 has no file, so the reader shows the end and stores maxPage + 1: 2 + 1 = 3.
		preferences.maxPage().put(2);
		assertEnd(start().get(), 40);
		assertEquals(3, (int) preferences.currentPage().get());
	}

	@Test
	@Config(qualifiers = "land")
	public void endUsesSmallerFontInLandscape() {
		preferences.currentPage().put(3);
		assertEnd(start().get(), 20);
	}

	@Test
	public void nextAndPreviousMoveOnePage() {
		MainActivity activity = start().get();
		shadowOf(activity).clickMenuItem(R.id.next);
		idle();
		assertShows(activity, 2);
		shadowOf(activity).clickMenuItem(R.id.previous);
		idle();
		assertShows(activity, 1);
		// Previous on page 1 stays on page 1.
		shadowOf(activity).clickMenuItem(R.id.previous);
		idle();
		assertShows(activity, 1);
		assertEquals(1, (int) preferences.currentPage().get());
	}

	@Test
	public void indexIsReadAtMostOnceADay() {
		start();
		assertEquals("The Gate;The Road;The Tower;", preferences.index().get());
		assertTrue(preferences.lastUpdated().get() > 0);

		// lastUpdated was just set, so the second start skips the fetch and the changed index
		// survives.
		preferences.index().put("Old;");
		start();
		assertEquals("Old;", preferences.index().get());
	}

	@Test
	public void failedIndexIsRetriedAtNextStartAndUnansweredPageShowsEnd() throws IOException {
		// With the server gone, no answer comes: the end shows and lastUpdated stays 0, so the
		// index is due again at the next start.
		site.stop();
		assertEnd(start().get(), 40);
		assertEquals(0, (long) preferences.lastUpdated().get());

		// The new server takes a new port and points the proxy settings at it.
		site = new ComicSite(new File("stubs/site"));
		start();
		assertEquals("The Gate;The Road;The Tower;", preferences.index().get());
	}

	private ListView listOf(String index) {
		// The title list reads the index when it is created, so the index must be stored first.
		preferences.index().put(index);
		return Robolectric.setupActivity(ListActivity_.class).findViewById(R.id.menu);
	}

	private static void assertItems(ListView list, String... items) {
		assertEquals(items.length, list.getAdapter().getCount());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], list.getAdapter().getItem(i));
		}
	}

	private static void filter(ListView list, String text) {
		((EditText) list.getRootView().findViewById(R.id.filter)).setText(text);
		idle();
	}

	@Test
	public void indexScreenNumbersTheStoredTitles() {
		// The empty entry between ";;" yields no row and no number, so The Road is 002, not 003.
		assertItems(listOf("The Gate;;The Road;The Tower"), "001 The Gate", "002 The Road", "003 The Tower");
	}

	@Test
	public void filterNarrowsTheListIgnoringCase() {
		ListView list = listOf("The Gate;The Road;The Tower");
		// "gAT" matches "The Gate" regardless of case; an unmatched text empties the list and ""
		// restores it.
		filter(list, "gAT");
		assertItems(list, "001 The Gate");
		filter(list, "nothing");
		assertItems(list);
		filter(list, "");
		assertItems(list, "001 The Gate", "002 The Road", "003 The Tower");
	}

	@Test
	public void pickedTitleBecomesTheReadersPage() {
		ActivityController<MainActivity_> main = start();
		// The index action only starts ListActivity_; its intent is launched by hand, with the
		// reader paused behind it.
		shadowOf(main.get()).clickMenuItem(R.id.action_index);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		ListActivity list = Robolectric.buildActivity(ListActivity_.class, intent).setup().get();
		ListView menu = list.findViewById(R.id.menu);
		filter(menu, "road");
		menu.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(2, (int) preferences.currentPage().get());
		main.resume();
		idle();
		assertShows(main.get(), 2);
	}

	private static void setNetworks(NetworkInfo.State state) {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// Both mobile and Wi-Fi get the same state, so no connection of either kind remains when
		// disconnected.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
		}
	}

	@Test
	public void noNetworkDialogFollowsConnectivityUntilDestroyAndClosesTheApp() {
		setNetworks(NetworkInfo.State.DISCONNECTED);
		MainActivity activity = start().get();
		AlertDialog dialog = activity.noNetworkDialog;
		assertTrue(dialog.isShowing());

		setNetworks(NetworkInfo.State.CONNECTED);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(dialog.isShowing());

		setNetworks(NetworkInfo.State.DISCONNECTED);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(dialog.isShowing());
		// The neutral button here and cancelling the dialog below both finish the activity.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(activity.isFinishing());

		activity = start().get();
		activity.noNetworkDialog.cancel();
		idle();
		assertTrue(activity.isFinishing());

		setNetworks(NetworkInfo.State.CONNECTED);
		// After destroy, a lost network must no longer show the dialog.
		activity = start().destroy().get();
		setNetworks(NetworkInfo.State.DISCONNECTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(activity.noNetworkDialog.isShowing());
	}

	@Test
	public void adRequestNamesTheTestDevices() {
		MainActivity activity = start().get();
		AdView adView = activity.findViewById(R.id.adView);
		// The stub AdView keeps the request, so the devices passed to it can be read back.
		assertTrue(adView.request.testDevices.contains(AdRequest.DEVICE_ID_EMULATOR));
		assertTrue(adView.request.testDevices.contains(activity.getString(R.string.test_device)));
	}
}
