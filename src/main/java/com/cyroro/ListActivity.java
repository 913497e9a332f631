/*
 * Saves a chosen page number as the reader's current page in the generated preferences, then
 * finishes this screen.
 */
package com.cyroro;

import android.app.Activity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Hosts the title index; picking a title makes its page current and returns to the reader.
 */
@EActivity(R.layout.list_activity)
public class ListActivity extends Activity {

	@Pref
	protected SharedPreferences_ preferences;

	/**
	 * page is the title's number, not its list position: after filtering to "002 The Road",
	 * position 0 stores 2.
	 */
	public void onClick(int page) {
		preferences.currentPage().put(page);
		finish();
	}
}
