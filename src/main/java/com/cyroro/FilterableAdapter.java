/*
 * An ArrayAdapter whose filter keeps the items whose string form contains the typed text, ignoring
 * case. It always searches a snapshot taken at construction, so narrowing and then widening the
 * text brings removed items back.
 */
package com.cyroro;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class FilterableAdapter<T> extends ArrayAdapter<T> implements Filterable {
	private final List<T> original;
	private final Filter filter;

	public FilterableAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		original = new ArrayList<T>(objects);

		this.filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The adapter's own contents are swapped out here, which is why the full set is
				// kept separately in original.
				FilterableAdapter.this.clear();
				FilterableAdapter.this.addAll((List<T>) results.values);
				// notifies the data with new filtered values
				FilterableAdapter.this.notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<T> filtered = new ArrayList<T>();
				// Lower-casing both sides makes "gate" match "The Gate"; an empty constraint is
				// contained in every string, so all items pass.
				String sequence = constraint.toString().toLowerCase();

				for (int i = 0; i < original.size(); i++) {
					T item = original.get(i);
					if (item.toString().toLowerCase().contains(sequence)) {
						filtered.add(item);
					}
				}

				results.count = filtered.size();
				results.values = filtered;
				return results;
			}
		};
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
