/*
 * Shows a list of strings as grid cells, each a button labelled with one string, and only the
 * first nine entries are shown. The sex value given at construction picks the cell layout. A tap
 * on a button reports that cell's position to the click handler. Views are reused through a holder
 * kept in each view's tag.
 */
package com.lanbetia.userregister;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norravio.main.R;
import com.lanbetia.tab5.user.OnClickHandle;

import java.util.ArrayList;

public class RegiterGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<String> mList;
	OnClickHandle mClick;
	int sex;

	public RegiterGridAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
		context = c;
	}

	public RegiterGridAdapter(Context context, ArrayList<String> list,int sex,
			OnClickHandle click) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mClick = click;
		this.sex=sex;
	}

	@Override
	public int getCount() {
		// Caps the count at nine: a list of 12 gives 9, and a list of 4 gives 4.
		return mList.size() <= 9 ? mList.size() : 9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A sex of 1 selects the first layout, and any other value selects the second. The
			// choice only applies when a new view is inflated.
			if(sex==1){
				convertView = mInflater.inflate(R.layout.register_gridview_items1,
						null);
			}else{
				convertView = mInflater.inflate(R.layout.register_gridview_items2,
						null);
			}
			
			holder = new ViewHolder();
			holder._button = (Button) convertView.findViewById(R.id.registerbutton);
			// The tag keeps the holder so a reused view skips the findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder._button.setText(mList.get(position));

		// The listener is replaced on every bind so a reused button reports its current position
		// rather than the one it was first bound to.
		holder._button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mClick.onClick(position);
				
			}
		});

		return convertView;
	}

	private class ViewHolder {
		
		Button _button;
		TextView tv;
	}
}
