/*
 * On click, reorders the list view so that selected items come first and the rest follow, then
 * hands the new list to the view.
 */
package app.pages.local;

import android.view.View;

import cn.wellalix.widget.listview.ListItem;
import cn.wellalix.widget.listview.ListView;

import java.util.ArrayList;

public final class SortSelectedFirstListener implements View.OnClickListener{

	public final ListView listView;

	public SortSelectedFirstListener(ListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onClick(View v) {
		// Two passes over the same list make a stable partition: items A,b,C,d, with capitals
		// selected, become A,C,b,d.
		ArrayList<ListItem> newlist = new ArrayList<>();
		for (ListItem item: listView.getList()) {
			if(item.isSelected()){
				newlist.add(item);
			}
		}
		for (ListItem item: listView.getList()) {
			if(!item.isSelected()){
				newlist.add(item);
			}
		}
		listView.set(newlist);
	}
}
