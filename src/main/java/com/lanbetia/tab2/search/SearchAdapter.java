/*
 * Fetches search results page by page for the Search screen and shows them as list rows. getData
 * sends the screen's height, age, income and province filters with a page number through
 * HttpClientUtil.search2, and onGetDataSuccess parses the JSON reply into ModeSearchResult. The
 * parsed items become the queue _itemListAll, and batches of up to 20 are taken from its head into
 * _itemList, which backs getCount and getView. Each row shows HTML-formatted profile text, an
 * avatar and a greeting button whose state comes from the local called-user store. Tapping the row
 * or avatar hands the shown list and position to SearchManager before main.transfer is called.
 */
package com.lanbetia.tab2.search;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.PhotosManager;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeSearchResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class SearchAdapter extends BaseAdapter { 
	LayoutInflater inflater;  
	 
	/**
	 * Image-loader display settings shared by every avatar: placeholder drawables for loading,
	 * empty URI and failure, memory and disk caching, and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
 
	ProgressDialog dialog;
	/**
	 * page_current is raised by one before each request and then overwritten by the server's
	 * current_page; pages_total is only written, from the reply's total_pages.
	 */
	int pages_total = 1,page_current = 0;
	// resolves <img src='...'> tags whose source is a drawable resource id
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {

	    @Override
	    public Drawable getDrawable(final String source) {
	    	// The source must be a decimal resource id; any other text makes parseInt throw
	    	// NumberFormatException.
	    	int rId = Integer.parseInt(source);
	        Drawable drawable = main.getResources().getDrawable(rId);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        return drawable;	
	    }
	};
	/**
	 * The owning screen supplies the filter fields, progress and error indicators, uidOwner, the
	 * reset flag and the layout inflater.
	 */
	Search main;
	/**
	 * Rows currently displayed; positions in getView and in the click handlers index into this
	 * list.
	 */
	LinkedList<ModeSearchItem> _itemList = new LinkedList<ModeSearchItem>();
	
	public SearchAdapter(Search main) { 
		this.main = main;
		this.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	public SearchAdapter(Search main,LinkedList<ModeSearchItem> mListItems) { 
		this.main = main;
		this.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	} 
	/**
	 * Checks the pending queue _itemListAll, not the displayed rows, so it reports true once every
	 * fetched item has been moved into _itemList.
	 */
	public boolean noData() {
		if(get_itemListAll() == null  || get_itemListAll().size() <= 0)
			return true;
		return false;
	 
	}
	/**
	 * Resets paging, empties both lists and requests the first page again; getData(int) sets
	 * page_current to 0 and getData() raises it to 1.
	 */
	public void refresh() {//refresh
		page_current = 0;
	 
		
		if(_itemListAll != null)	_itemListAll.clear(); 
			_itemList.clear();
			getData(page_current); 
			
	}
	/**
	 * Whatever _page is passed, page_current becomes 0 and the following getData() requests page
	 * 1.
	 */
	public void getData(int _page) {
		page_current = 0;
		getData();
	}
	public void getData() {
		// Example: with page_current at 2 the request URL becomes "?page=3&per_page=100".
		page_current = page_current + 1;
		try { 
			 
			{
				RequestParams params = new RequestParams();
			 
					// A filter is sent only when set: numeric bounds must be above zero and the
					// text fields non-null, so 0 or null means no bound.
					if(main.min_height > 0){
				    	params.put("min_height", main.min_height );
				    }
				    
				    if(main.max_height > 0){
				    	params.put("max_height", main.max_height );
				    } 
				    if(main.min_age > 0){
				    	params.put("min_age", main.min_age );
				    }
				    
				    if(main.max_age > 0){
				    	params.put("max_age", main.max_age );
				    }
				    if(main.min_income != null){
				    	params.put("min_income", main.min_income );
				    }
				    if(main.province_id != null){
				    	params.put("province_id", main.province_id );
				    }

				String _url = String.format("?page=%d&per_page=100", page_current);
					// The response arrives later on a callback. On failure the displayed rows are
					// emptied and the error indicator shown; on success the body goes to
					// onGetDataSuccess.
					HttpClientUtil.search2(_url,params, new  AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
								clear();
								main.setProgressBarHide();
								main.setErrorProgressBarShow();
								main.listRefreshComplete();
								NetworkUtils.networkCheck(main);
							
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							main.setProgressBarHide();
							main.setErrorProgressBarHide();
							// The body is decoded with the platform default charset.
							String result = new String(responseBody);
							onGetDataSuccess(result);
						}
					
					
					});
			}
		} catch (Exception ex) {
			
			ex.printStackTrace();
			 
		}
		
	}
	/**
	 * listRefreshComplete runs before parsing, so the refresh indicator stops even when the JSON
	 * cannot be read.
	 */
	private void onGetDataSuccess(String result) {
		Gson gson = new Gson();
		main.listRefreshComplete();
		try {
			
			ModeSearchResult msr = gson.fromJson(result, ModeSearchResult.class);
			// A negative error code is handed to MainApplication.errorCode and leaves paging and
			// lists unchanged.
			if(msr.getError() < 0){
				MainApplication.getInstance().errorCode(msr,main);
			}else {
				pages_total =  msr.getTotal_pages() ;			//总的页数
				page_current =  msr.getCurrent_page() ;		//当前页
 				// The queue object is replaced, not appended to, so items left from an earlier
 				// page are dropped; initData then moves the first batch into view.
 				set_itemListAll(msr.getList()); 
				if(get_itemListAll() != null) {
					initData();
				}
			}
		
		} catch (JsonSyntaxException e) {
			// Malformed JSON only dismisses the dialog if one exists; the lists stay as they were.
			if(dialog != null) dialog.dismiss();
		}
	    catch (JsonParseException e) {
	    	if(dialog != null) dialog.dismiss();
		}
		
	}
	/**
	 * Drops the queue by setting it to null after clearing it, empties the shown rows and redraws.
	 */
	private void _clear(){
		page_current = 0;
		if(get_itemListAll() != null) {
			get_itemListAll().clear();
			set_itemListAll(null);
		}
		_itemList.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Counts the items still queued, not the rows shown.
	 */
	public int getListCount(){
		return _itemListAll.size();
	}
	LinkedList<ModeSearchItem> _itemListAll = new LinkedList<ModeSearchItem>();  ;
	/**
	 * Takes items from the head of the queue, so each fetched item reaches the rows at most once
	 * through this path; returns null when the queue is empty.
	 */
	public ModeSearchItem getSearchItem(){
 		if (!get_itemListAll().isEmpty()) {
			return get_itemListAll().removeFirst();
		}
		return null;
	}
	/**
	 * Moves the next batch of up to 20 queued items into the rows. Example: with 45 queued,
	 * successive calls add 20, 20, 5 and then nothing.
	 */
	public void syncData(){
		{
			LinkedList<ModeSearchItem> _templist = new LinkedList<ModeSearchItem>();
			int count = 20;
			for(int i = 0; i < count; i++) 
			{
				 if(_itemListAll.size() >= 0) {
					ModeSearchItem _item = getSearchItem();
					if(_item != null){
						_templist.add(_item);
					}else break;
				 }
			}
			notifyDataSetChanged();
			syncData(_templist);
		}
	}
	/**
	 * Same batch step as syncData(), run right after a successful response fills the queue.
	 */
	void initData(){ 
			int count = 20;
			LinkedList<ModeSearchItem> _templist = new LinkedList<ModeSearchItem>();
			for(int i = 0; i < count; i++) 
			{
				 if(_itemListAll.size() >= 0) {
					 ModeSearchItem _item = getSearchItem();
						if (_item != null){
							_templist.add(_item); 
						}else break;
				 } 
				  
			}

		
		syncData(_templist);
	}
	/**
	 * When the screen's reset flag is set the displayed rows are replaced instead of appended to;
	 * the flag is cleared afterwards, so later batches append.
	 */
	public void syncData(LinkedList<ModeSearchItem> _items) {
		if(main.isReset()){
			_itemList.clear(); 
		}
		
		for(int i = 0; i < _items.size(); i ++) {
				_itemList.add(_items.get(i));
		}
		notifyDataSetChanged();
		main.setReset(false);
	}
	public void clear() { 
		_itemList.clear();
		notifyDataSetChanged();
	}
	public int getItemCount() {
		return _itemList.size();
	}
	@Override
	public int getCount() {
		return _itemList.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ModeSearchItem.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	} 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		// A new row inflates search_item and stores its views in a ViewHolder tag; a recycled row
		// reuses them, so every view state set below must be set on each bind.
		if (convertView == null) {
			view = main.getLayoutInflater().inflate(R.layout.search_item, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.search_textview_info);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.image_vip = (ImageView) view.findViewById(R.id.search_image_vip);
            holder.call = (Button) view.findViewById(R.id.search_button_call);
            holder.called = (Button) view.findViewById(R.id.search_button_called);
            holder.touch = (FrameLayout) view.findViewById(R.id.framelayout_touch);
            view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		   final ModeSearchItem _item = _itemList.get(position);
	        if (_item == null) return null;
	        // Stamps the viewer's uid on the item before it is handed to other screens.
	        _item.setUidowner(main.uidOwner);
	         // The nickname turns red only for VIP items and only when the layout has the VIP
	         // badge view; otherwise it stays black.
	         String fontcolor = "black";
	         if(holder.image_vip != null) {
	         	 if(_item.isVip()) {
	         		 holder.image_vip.setVisibility(View.VISIBLE);
	         		 fontcolor = "red";
	         	 }else{
	         		 holder.image_vip.setVisibility(View.GONE);
	         	 }
	         }
	         if(_item != null){
	        		
	        		// VIP nicknames are rendered red. The user's texts go through htmlText; the numeric
	        		// src of the <img> tag is resolved by imageGetterDrawable.
	        		String _htmls = 
	 				"<big><font color='" + fontcolor + "'>" + htmlText(_item.getNickname()) 
					+ "</font></big>" 
					+ "<br></br>"
	        		+ "<br></br>" 	
					+ _item.getAge() + "岁"
					+ " | "
					+ htmlText(_item.getHeight()) + "cm"
					+ " | "
					+ htmlText(_item.getIncome())
					+ "<br></br>"
					+ htmlText(_item.getPersonalities())
					+ "<br></br>" 
					+ _item.getTotal_albums() + " 张<img src='" + R.drawable._photos_count + "'/> "
					+ "<br></br>" 
					+ ""  
					+ "";
					 
					final Spanned sp = Html.fromHtml(_htmls,imageGetterDrawable,null);
		            holder.text.setText(sp);
		           
	            // Avatars without a loaded image show the stub, empty or error drawable from
	            // options.
	            final String imgs = Util.getImagePath(_itemList.get(position).getSmall_avatar());
	            PhotosManager.getInstance().displayImage(imgs, holder.image, options, animateFirstListener);
	            
	            // Both the row frame and the avatar store the tapped position and the whole
	            // displayed list in SearchManager, then open the detail screen. The position check
	            // skips taps on a row whose position no longer exists in _itemList.
	            if(holder.touch != null) holder.touch.setOnClickListener(new View.OnClickListener(){  
					@Override  
					public void onClick(View v) {
						if( position < _itemList.size()) {
							
							SearchManager.getInstance().set__mListItemsIndex(position);
							SearchManager.getInstance().set__mListItems(_itemList);
							main.transfer(null);
						}
					} 

				
	            });
				holder.image.setOnClickListener(new View.OnClickListener(){ 
					@Override 
					public void onClick(View v) {
						if( position < _itemList.size()) {
							SearchManager.getInstance().set__mListItemsIndex(position);
							SearchManager.getInstance().set__mListItems(_itemList);
							main.transfer(null);
						}
					} 
				}); 
				
	            // Called on every bind because a recycled row may still show the previous user's
	            // greeting state.
	            checkCalled(view, _item.getUid()); 
	            if(holder.call != null) holder.call.setOnClickListener(new View.OnClickListener(){
	    			
					@Override
					public void onClick(View v) {
						String uid = _itemList.get(position).getUid();
						
						// The store key joins viewer and target uid with a comma, e.g. owner 10
						// and user 25 give "10,25".
						boolean calleduid = MainApplication.getInstance().getDataMagager().getCalledUser(main.uidOwner + "," + uid);
						if(calleduid){
							Show.showFailToast(main, "已打过招呼了！");
						}else{
							// Sends the greeting, swaps the buttons at once and records it
							// locally, so checkCalled shows the greeted state when the row is
							// bound again.
							UsersManager.getInstance().Ring(uid,null, main);
							holder.call.setVisibility(View.GONE);
							if(holder.called != null) holder.called.setVisibility(View.VISIBLE);
							MainApplication.getInstance().getDataMagager().createRing(_item,main.uidOwner);
						}
					}
				
	             });
	            if(holder.called != null) holder.called.setOnClickListener(new View.OnClickListener(){
	    			
					@Override
					public void onClick(View v) {
						 
						Show.showFailToast(main, "已打过招呼了！");
					}
				
	            });
	         }

        return view;

	}  
	/**
	 * Looks the buttons up by id and does nothing unless both exist; exactly one of them is left
	 * visible.
	 */
	private void checkCalled(View view, String uid) {
		Button call = (Button) view.findViewById(R.id.search_button_call);
		Button called = (Button) view.findViewById(R.id.search_button_called);
		if(call != null && called != null){
			boolean calleduid = MainApplication.getInstance().getDataMagager().getCalledUser(main.uidOwner + "," + uid);
			if(calleduid){
					call.setVisibility(View.GONE);
					called.setVisibility(View.VISIBLE);
			}else{
				called.setVisibility(View.GONE);
				call.setVisibility(View.VISIBLE);
			}
		}
	
	}	
	
	// Escapes markup so the user's texts show as text in Html.fromHtml; a null field becomes "null".
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Any field may be null if search_item lacks that view; getView checks image_vip, call, called
	 * and touch before use.
	 */
	static private class ViewHolder {
        ImageView image,image_vip;
        TextView text;
        Button call ,called;
        FrameLayout touch;
    }
	
	public LinkedList<ModeSearchItem> get_itemListAll() {
		return _itemListAll;
	}

	public void set_itemListAll(LinkedList<ModeSearchItem> _itemListAll) {
		this._itemListAll = _itemListAll;
	}
	
	/**
	 * The URI list is static and synchronized, so the 500 ms fade runs once per image URI for all
	 * adapter instances in the process, and the list grows with each distinct URI shown.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
}
