/*
 * Small replacement for it.sephiroth's HListView, which is not served: a horizontal list that
 * shows every view of its adapter in a row, scrolls sideways and reports item clicks.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

	private final LinearLayout mItems;

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		addView(mItems);
	}

	public void setAdapter(final ListAdapter adapter) {
		mItems.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View item = adapter.getView(position, null, mItems);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, adapter.getItemId(position));
				}
			});
			mItems.addView(item);
		}
	}

	public void smoothScrollToPosition(int position) {
		View item = mItems.getChildAt(position);
		if (item != null) {
			smoothScrollTo(item.getLeft(), 0);
		}
	}
}
