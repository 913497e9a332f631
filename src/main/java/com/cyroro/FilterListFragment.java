/*
 * Lists the chapter titles stored in preferences as a ';'-separated string, numbering each one,
 * and lets a text field narrow the list. Tapping an entry passes its number to the hosting
 * activity's onClick.
 */
package com.cyroro;

import android.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.filter_list_fragment)
public class FilterListFragment extends Fragment {

	/**
	 * Pads to three digits, so the first title shows as "001 Name"; numbers past 999 just get more
	 * digits.
	 */
	private static final DecimalFormat DF = new DecimalFormat("000");

	@Pref
	protected SharedPreferences_ preferences;

	@ViewById
	protected ListView menu;
	@ViewById
	protected EditText filter;
	
	private ArrayAdapter<String> adapter;
	private List<String> listItems;

	@AfterViews
	protected void init() {
		listItems = new ArrayList<String>();

		StringTokenizer st = new StringTokenizer(preferences.index().get(), ";");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if ((token != null) && (token.length() > 0)) {
				// The number is the title's 1-based place in the stored index, so the fifth
				// non-empty token becomes "005 ...".
				listItems.add(DF.format(listItems.size() + 1) + " " + token);
			}
		}

		adapter = new FilterableAdapter<String>(getActivity(), R.layout.item,
				R.id.menu_item_name, listItems);
		menu.setAdapter(adapter);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListActivity activity = (ListActivity) getActivity();
				// the page number is the prefix of the item, which stays valid while the list is filtered
				String item = adapter.getItem(position);
				// Parses the digits before the first space, e.g. "012 The Gate" gives 12.
				activity.onClick(Integer.parseInt(item.substring(0, item.indexOf(' '))));
			}
		});
	}
	
	@TextChange(R.id.filter)
	protected void onFilterTextChanged(CharSequence text, int before, int start, int count) {
		// An empty text matches every title and restores the full list.
		adapter.getFilter().filter(text);
	}
}
