/*
 * Adapts a list of answer strings to one button per row, picking the row layout by sex and
 * forwarding each tap's position to an OnClickHandle.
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

public class RegisterListAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so addItem and deleteItem change the caller's list too.
	 */
	private ArrayList<String> mList;
	OnClickHandle mClick ;
	/**
	 * 1 selects register_listview_items1; any other value selects register_listview_items2.
	 */
	int sex ;

	public RegisterListAdapter(Context context, ArrayList<String> list,int sex, OnClickHandle click)
	{
		mInflater = LayoutInflater.from(context);
		mList = list;
		mClick = click ;
		this.sex = sex ;
	}

	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null ;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// The layout is fixed when a row is first inflated, and recycled rows keep it; this
			// matches because sex is set once per adapter.
			if( sex == 1 )
				convertView = mInflater.inflate(R.layout.register_listview_items1, null);
			else
				convertView = mInflater.inflate(R.layout.register_listview_items2, null);			
			holder = new ViewHolder();
			holder._button = (Button) convertView
					.findViewById(R.id.registerbutton);
			convertView.setTag(holder);
		} 
		else
			holder = (ViewHolder) convertView.getTag();
		holder._button.setText(mList.get(position));
		// A new listener is set on every bind, so a recycled button reports its current position
		// rather than the one it was built for.
		holder._button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mClick.onClick(position);
			}
		});
		return convertView;
	}

	public void addItem()
	{
		mList.add("New Item");
		notifyDataSetChanged();
	}

	public void deleteItem(int position)
	{
		// remove(int) shifts later items down; an out-of-range position throws.
		mList.remove(position);
		notifyDataSetChanged();
	}

	private class ViewHolder 
	{
		TextView tv;
		Button _button;
	}

}
