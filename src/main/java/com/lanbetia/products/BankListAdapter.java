/*
 * Backs a ListView with one button per string, each labelled with its string and forwarding taps
 * to the OnClickHandle given at construction, with the row position. The list reference is held,
 * not copied, so sync, addItem and deleteItem change what the rows show, and each of them calls
 * notifyDataSetChanged so the view asks getCount and getView again.
 */
package com.lanbetia.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.norravio.main.R;
import com.lanbetia.tab5.user.OnClickHandle;

import java.util.ArrayList;

public class BankListAdapter extends BaseAdapter {	
	private LayoutInflater mInflater;
	private ArrayList<String> mList;
	OnClickHandle mClick;
	/**
	 * Returns the string at pos, or null when the list is null or pos is at or past its end; for
	 * example pos 3 on a 3-item list gives null. Only the upper bound is checked here.
	 */
	public String getItemValue(int pos) {
		if(mList != null && pos <= mList.size() - 1){
			return mList.get(pos);
		}
		 return null;
		
	}
	public BankListAdapter(Context context, ArrayList<String> liststr, OnClickHandle click) {  
		 mInflater = LayoutInflater.from(context);
		 mList=liststr;
		 mClick=click;
		}
		  
	public void sync(ArrayList<String> list){
			mList=list;	
			this.notifyDataSetChanged();
	}
	 
	@Override  
	public int getCount() {   
	     return mList.size();   
	}  
	 
	@Override  
	public Object getItem(int position) {   
	     return null;  
	}  
	 
	@Override  
	public long getItemId(int position) {   
	     return 0;  
	}  
	
	@Override  
	public View getView(final int position, View convertView, ViewGroup parent) {   
	     ViewHolder holder;    
	     if (convertView == null) {   
	    	   convertView = mInflater.inflate(R.layout.payment_bankcard_listview_item, null);
			   holder = new ViewHolder();   
	           holder._button = (Button)convertView.findViewById(R.id.registerbutton); 
	           
	           convertView.setTag(holder);    
	    }else {   
	         holder = (ViewHolder)convertView.getTag();    
	    }    
	         
	         holder._button.setText(mList.get(position));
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
	}
	public void addItem() {
	     mList.add("New Item");
	     notifyDataSetChanged();
	}
	public void deleteItem(int pos) {
	  mList.remove(pos);
	  notifyDataSetChanged();
	}
}
