/*
 * Feeds a list of profile visitors, one page at a time. getVisit fetches a page from the server
 * and stores the decoded entries in _itemListAll, which acts as a pending queue. initData and
 * syncData then take up to 20 entries at a time from the head of that queue and append them to
 * _itemList, and getCount and getView read only _itemList. refresh clears both lists and requests
 * page 1 again. page_current is raised before each request and lowered again on any failure, so
 * the next call asks for the same page.
 */
package com.lanbetia.tab5.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.SearchManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeVisit;
import com.lanbetia.model.ModeVisitItem;
import com.lanbetia.tab2.search.UserDetails;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class UserCenterVisitAdapter extends BaseAdapter{

	/**
	 * Host activity; it supplies resources, the layout inflater, uidOwner and listRefreshComplete.
	 */
	UserCenterVisit main;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int pages_total = 1;
	int page_current = 0;
	/**
	 * Rows currently bound to the list; the constructor stores the caller's list itself, so both
	 * sides share and mutate it.
	 */
	LinkedList<ModeVisitItem> _itemList;
	/**
	 * Entries from the last fetched page not yet shown; the code drains them from the head and
	 * replaces them on each successful response.
	 */
	LinkedList<ModeVisitItem> _itemListAll;

	/**
	 * Resolves the src of any img tag in row HTML as a numeric drawable resource id; a non-numeric
	 * source makes Integer.parseInt throw. Bounds are set to the intrinsic size so the image draws
	 * at its natural size.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	public 	UserCenterVisitAdapter(){
		
	}
	public UserCenterVisitAdapter(UserCenterVisit main,LinkedList<ModeVisitItem> _itemList) {
		// Avatars show placeholder drawables while loading, for an empty URI and on error; results
		// are cached in memory and on disk. RGB_565 uses 2 bytes per pixel, against 4 for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		this._itemList = _itemList;
		this.main = main;
	}
	/**
	 * page_current goes back to 0 so that the increment in getVisit requests page 1. The lists are
	 * cleared and notified before the request, so old rows disappear at once rather than when the
	 * response arrives.
	 */
	public void refresh(){
		page_current = 0;
		if(_itemListAll!=null){
			_itemListAll.clear();
		}
		_itemList.clear();
		notifyDataSetChanged();
		getVisit();
	}

	/**
	 * True before any successful response (null) or once the pending queue is drained; it says
	 * nothing about rows already shown.
	 */
	public boolean noData(){
		return _itemListAll==null||_itemListAll.size()<=0;
	}
	/**
	 * Pops the head of the pending queue, or returns null when it is empty; _itemListAll must
	 * already have been set by a response.
	 */
	public ModeVisitItem getSearchItem(){
		ModeVisitItem _item = null;
		if(!_itemListAll.isEmpty()){
			_item = _itemListAll.removeFirst();
		}
		return _item;		
	}
	/**
	 * Moves the next batch of up to 20 pending entries into view. For example, 45 pending entries
	 * give batches of 20, 20 and 5, and then an empty batch that adds nothing.
	 */
	public void syncData(){
		int _load_count = 20;
		LinkedList<ModeVisitItem> _templist = new LinkedList<ModeVisitItem>();
		for(int i=0;i<_load_count;i++){
			if(_itemListAll.size()>=0){
				ModeVisitItem _item = getSearchItem();
				if(_item==null)break;
				_templist.add(_item);
			}

		}
		notifyDataSetChanged();
		syncData(_templist);
	}
	/**
	 * Same batching as syncData(), used right after a page arrives to show its first 20 entries.
	 */
	void initData(){
		int _load_count = 20;
		LinkedList<ModeVisitItem> _templist = new LinkedList<ModeVisitItem>();
		for(int i=0;i<_load_count;i++){
			if(_itemListAll.size()>=0){
				ModeVisitItem _item = getSearchItem();
				if(_item==null)break;
				_templist.add(_item);
			}
		}
		syncData(_templist);
	}

	/**
	 * Appends in queue order, so rows keep the server's ordering, then redraws.
	 */
	public void syncData(LinkedList<ModeVisitItem> _items){
		for(int i=0;i<_items.size();i++){
			_itemList.add(_items.get(i));
		}
		notifyDataSetChanged();
	}
	
	
	/*******      request      *********/
	public void getVisit(){
		try {
			MainApplication app = (MainApplication) main.getApplicationContext();
			RequestParams params = new RequestParams();
			page_current++;
			// For example, page_current 0 becomes 1, giving "?page=1&per_page=180"; the params
			// object is sent empty.
			String _url = String.format("?page=%d&per_page=180",page_current);
			HttpClientUtil.visit(_url,params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					Gson gson = new Gson();
					// Runs before parsing, so the list's refresh indicator stops whatever the
					// outcome.
					main.listRefreshComplete();
					try {
						ModeVisit msr = gson.fromJson(result, ModeVisit.class);						
						// A negative error code undoes the page increment and hands the response
						// to the application's error handling.
						if (msr.getError() < 0) {
							page_current--;
							app.errorCode(msr,main);
						} else {
							pages_total = msr.getTotal_pages();
							// The server's own page number overrides the local counter.
							page_current = msr.getCurrent_page();
							// Replaces the pending queue outright; any entries still left from the
							// previous page are dropped.
							_itemListAll = msr.getList();
							if(_itemListAll!=null){
								initData();
							}
						}
					} catch (JsonSyntaxException e) {
						page_current--;
					} catch (JsonParseException e) {
						page_current--;
					} catch (Exception e) {
						page_current--;
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] arg2, Throwable arg3) {
					// A network failure also rolls back the page and stops the refresh indicator
					// before the connectivity check.
					page_current--;
					main.listRefreshComplete();
				    NetworkUtils.networkCheck(main);
				}
			});

		} catch (Exception e) {
		}
		
	}
	public void setItemData(LinkedList<ModeVisitItem> mListItems) {
		this._itemList = mListItems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The called state is looked up under the key "ownerUid,uid", and exactly one of the two
	 * buttons is made visible. Layouts without either button are left alone.
	 */
	private void checkCalled(View convertView,String uid) {
		Button call = (Button) convertView.findViewById(R.id.search_button_call);
		Button called = (Button) convertView.findViewById(R.id.search_button_called);
		if (call == null || called == null) {
			return;
		}
		boolean calleduid = MainApplication.getInstance().getDataMagager().getCalledUser(main.uidOwner+","+uid);
		if (calleduid) {
			call.setVisibility(View.GONE);
			called.setVisibility(View.VISIBLE);
		}else{
			called.setVisibility(View.GONE);
			call.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		final ModeVisitItem _item = _itemList.get(position);
		if(_item==null){
			return null;
		}

		// Nicknames render black, or red for VIP users, which is decided below.
		String fontcolor = "black";
		ViewHolder holder = null;
		if (convertView == null) {
			view = main.getLayoutInflater().inflate(
					R.layout.search_item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) view
					.findViewById(R.id.search_textview_info);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.image_vip = (ImageView)view.findViewById(R.id.search_image_vip);			
			holder.call = (Button)view.findViewById(R.id.search_button_call);
			holder.called = (Button)view.findViewById(R.id.search_button_called);
			holder.touch = (FrameLayout)view.findViewById(R.id.framelayout_touch);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if(holder.image_vip!=null){
			if(_item.isVip()){
				holder.image_vip.setVisibility(View.VISIBLE);
				fontcolor = "red";
			}else{
				holder.image_vip.setVisibility(View.GONE);
			}						
		}
		
		// Only the nickname is HTML-escaped before being placed into the markup; age, height,
		// province and the converted created_at time are concatenated as they are.
		String _htmls = "<big><font color='"+fontcolor+"'>"+TextUtils.htmlEncode(String.valueOf(_item.getNickname()))+"</font></big>"
		+ "<br></br><br></br>"
		+ _item.getAge() + "岁 |"
		+ _item.getHeight() + "cm |"+ _item.getProvince()
		+ " <br></br><br></br>" + Util.getStrTime(_item.getCreated_at()+"") + "<br></br>";
		Spanned sp = Html.fromHtml(_htmls, imageGetterDrawable, null);
		holder.text.setText(sp);
		String imgs =_itemList.get(position).getSmall_avatar();
		imgs = Util.getImagePath(imgs);
		imageLoader.displayImage(imgs, holder.image, options);
		// Listeners are set again on every bind because recycled rows still carry the previous
		// row's listeners. Each one captures the final position and checks it against the current
		// size, since a refresh can shrink the list before a click lands.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(position>=_itemList.size()) return;
				SearchManager.getInstance().set__mListItemsIndex(position);
			}
		});
		if(holder.touch!=null){
			holder.touch.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(position>=_itemList.size()) return;
					transfer(_itemList.get(position).getUid());
				}
			});
		}
		//search called
		checkCalled(view,_item.getUid());
		if(holder.call!=null){
			final ViewHolder callHolder = holder;
			// Checks the stored flag again at click time. If the user has not been called yet, it
			// rings them, swaps the buttons at once and records the ring with createRing, so later
			// binds through checkCalled show the called state.
			holder.call.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(position>=_itemList.size()) return;
					String uid = _itemList.get(position).getUid();
					boolean calleduid = MainApplication.getInstance().getDataMagager().getCalledUser(main.uidOwner+","+uid );
					if(calleduid){
						Show.showFailToast(main, "已打过招呼了！");
						return;
					}
					UsersManager.getInstance().Ring(uid, "visit", main);
					callHolder.call.setVisibility(View.GONE);
					if(callHolder.called!=null){
						callHolder.called.setVisibility(View.VISIBLE);
					}
					ModeSearchItem ms = new ModeSearchItem();
					ms.setUid(uid);
					MainApplication.getInstance().getDataMagager().createRing(ms,main.uidOwner);
				}
			});
		}

		if(holder.called!=null){
			holder.called.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Show.showFailToast(main, "已打过招呼了！");					
				}
			});
		}				
			
		return view;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById. Optional views may be
	 * null when the layout lacks them, hence the null checks where they are used.
	 */
	private static class ViewHolder {

		FrameLayout touch;
		TextView text;
		ImageView image;
		ImageView image_vip;
		Button call;
		Button called;

	}

	/**
	 * Fades an avatar in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list of seen URIs is shared by all instances and grows by one per new URI.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	
	/**
	 * Opens UserDetails for the given user, passing the id under the "uid" extra.
	 */
	private void transfer(String uid){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(main, UserDetails.class);
		main.startActivity(intent);
	}	
	
}
