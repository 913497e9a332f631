/*
 * Declares the stored values read through the generated SharedPreferences_. Pages start at 1, the
 * index starts empty, and a lastUpdated of 0 forces MainActivity's first index fetch.
 */
package com.cyroro;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface SharedPreferences {

	@DefaultInt(1)
	int currentPage();

	@DefaultInt(1)
	int maxPage();

	@DefaultString("")
	String index();
	
	@DefaultLong(0)
	long lastUpdated();
}
