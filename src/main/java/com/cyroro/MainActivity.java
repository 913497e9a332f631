/*
 * Hosts the comic viewer. On start it refreshes the chapter index in the background, shows a
 * blocking dialog whenever no network is connected, and loads a banner ad. Menu items step the
 * stored current page back or forward and ask ImageFragment to load it, or open the chapter list.
 * A connectivity receiver registered in init keeps the dialog in step and is unregistered in
 * onDestroy.
 */
package com.cyroro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URL;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@OptionsMenu(R.menu.main_menu)
@EActivity(R.layout.main_activity)
public class MainActivity extends FragmentActivity {

	@SystemService
	protected ConnectivityManager connectivity;

	@ViewById
	protected AdView adView;

	@Pref
	protected SharedPreferences_ preferences;

	protected AlertDialog noNetworkDialog;

	protected BroadcastReceiver receiver;
	
	@AfterViews
	public void init() {
		loadIndex();
		// The dialog must exist before handleNetworkAvailability calls hide or show on it.
		initNoNetworkDialog();
		handleNetworkAvailability();
		initNetworkChangeReceiver();
		// The emulator and the device named in resources get test ads rather than live ones.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice(getString(R.string.test_device))
			.build();
		adView.loadAd(adRequest);
	}
	
	@Background
	public void loadIndex() {
		Date now = new Date();
		// Refetches at most once a day. The default lastUpdated of 0 forces a fetch on first run,
		// and abs also triggers a refetch if the clock moved back by more than a day.
		if (Math.abs(now.getTime() - preferences.lastUpdated().get()) > DateUtils.DAY_IN_MILLIS) {
			String index = "";
			try {
				// Fetches and parses the page with a 5000 ms timeout. Any failure is printed and
				// skips the timestamp update, so the next launch tries again.
				Document doc = Jsoup.parse(new URL("http://webcomic.example/?page_id=884"), 5000);
				Elements comics = doc.getElementsByClass("comic-list");
				for (int i=0; i<comics.size(); i++) {
					Element comic = comics.get(i);
					// Each entry's title is the text of the first child of its second child. Every
					// dash variant becomes '-', so lastIndexOf can find it.
					final String title = comic.child(1).child(0).text().replaceAll("\\p{Pd}", "-");
					// Keeps the trimmed text after the last '-', e.g. "Part 3 - The Gate" gives "The Gate",
					// or the whole title when that is empty. The ';' separator is what FilterListFragment
					// splits on.
					final String name = title.substring(title.lastIndexOf("-") + 1).trim();
					index += (name.length() > 0 ? name : title) + ";";
					// Written after each entry, so if parsing fails midway the index already holds
					// the entries read so far.
					preferences.index().put(index);
				}
				preferences.lastUpdated().put(now.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@OptionsItem(R.id.previous)
	public void previous() {
		// The page is written before loadPage reads it back; page 1 is the first.
		preferences.currentPage().put(Math.max(1, preferences.currentPage().get() - 1));
		ImageFragment imageFragment = (ImageFragment) getSupportFragmentManager().findFragmentById(R.id.imageFragment);
		imageFragment.loadPage(preferences.currentPage().get());
	}
	
	@OptionsItem(R.id.next)
	public void next() {
		// There is no upper bound here; if the page has no image, ImageFragment's loadEnd rewrites
		// the page to one past maxPage.
		preferences.currentPage().put(preferences.currentPage().get() + 1);
		ImageFragment imageFragment = (ImageFragment) getSupportFragmentManager().findFragmentById(R.id.imageFragment);
		imageFragment.loadPage(preferences.currentPage().get());
	}
	
	@OptionsItem(R.id.action_index)
	public void list() {
		Intent intent = new Intent(this, ListActivity_.class);
		startActivity(intent);
	}
	
	private void initNetworkChangeReceiver() {
		receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleNetworkAvailability();
				}
			};
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	protected void handleNetworkAvailability() {
		if (isNetworkAvailable()) {
			noNetworkDialog.hide();
		} else {
			noNetworkDialog.show();
		}
	}
	
	private void initNoNetworkDialog() {
		if (noNetworkDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.no_network).setMessage(R.string.no_network_message);
			// Both the Exit button and cancelling the dialog close the activity, so the app cannot
			// be used offline.
			builder.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
			noNetworkDialog = builder.create();
			noNetworkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		}
	}

	/**
	 * True if any known network reports CONNECTED; false when the service or its list is null.
	 */
	protected boolean isNetworkAvailable() {
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
