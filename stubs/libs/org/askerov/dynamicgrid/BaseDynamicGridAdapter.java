/*
 * Stand-in for BaseDynamicGridAdapter (org.askerov.dynamicgrid), the adapter of a drag-to-reorder
 * grid that no registry serves. Holds its own copy of the items, in the order the user arranges
 * them in DynamicGridView; subclasses supply getView.
 */
package org.askerov.dynamicgrid;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Object> mItems = new ArrayList<Object>();
	private final int mColumnCount;

	public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mItems.addAll(items);
		mColumnCount = columnCount;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Moves the item at originalPosition to newPosition; the items between shift by one. */
	public void reorderItems(int originalPosition, int newPosition) {
		if (originalPosition < 0 || originalPosition >= mItems.size() || newPosition < 0 || newPosition >= mItems.size())
			return;
		mItems.add(newPosition, mItems.remove(originalPosition));
		notifyDataSetChanged();
	}
}
