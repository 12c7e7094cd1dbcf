/*
 * Backs the nearby search list. getData builds a filtered search request from fields of the
 * NearbySearch screen, and a successful response replaces _itemListAll with the returned page and
 * updates the page counters. Items then move in batches of up to 20 from the front of _itemListAll
 * into _itemList, which is what the list shows. getView renders each shown item as HTML text with
 * an avatar and wires its greeting buttons, whose state is kept in the application's data manager
 * under the key owner uid, comma, item uid.
 */
package com.lanbetia.tab4.nearby;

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
import com.app.main.manager.SearchManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeSearchResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class NearbySearchAdapter extends BaseAdapter {
	
    /**
     * Fades an avatar in only the first time its URI finishes loading, because the set of seen
     * URIs is static and shared by every adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Both counters are copied from each successful response; page_current is the last page
     * received, and 0 means none yet.
     */
    int pages_total = 1 ; 
    int page_current = 0;
    
    protected ImageLoader imageLoader =  ImageLoader.getInstance();
    NearbySearch main;
    
    // Resolves <img src='...'/> tags whose source is a drawable resource id
    final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {  
        @Override  
        public Drawable getDrawable(String source) {  
            // getView writes the numeric value of R.drawable._photos_count into the src attribute,
            // so parsing it gives the resource id back; a non-numeric src throws
            // NumberFormatException.
            int rId = Integer.parseInt(source);
            Drawable drawable = main.getResources().getDrawable(rId);
            // Html.fromHtml draws the image at the drawable's bounds, so without this the icon
            // would have zero size.
            drawable.setBounds(0, 0, 
            		drawable.getIntrinsicWidth(), 
            		drawable.getIntrinsicHeight());
            return drawable;
        }  
    }; 
    ProgressDialog dialog;
    
    /**
     * Pending items not yet shown, consumed from the front by getSearchItem; it can be null after
     * _clear or after a response without a list.
     */
    LinkedList<ModeSearchItem> _itemListAll;
	LinkedList<ModeSearchItem> _itemList;
	LayoutInflater inflater;
	
	DisplayImageOptions options ;
	
    /**
     * Only _itemList is created here; main, options and _itemListAll stay null, so getData,
     * getView and the batch methods need the two-argument constructor.
     */
    public NearbySearchAdapter(){
    	_itemList = new LinkedList<ModeSearchItem>();
    }
	
	public NearbySearchAdapter( NearbySearch main , LinkedList<ModeSearchItem> mListItems  ){

		// Stub, empty and error drawables cover loading and failure, memory and disk caching avoid
		// refetching, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		_itemList = new LinkedList<ModeSearchItem>();
		_itemListAll = new LinkedList<ModeSearchItem>();
		
		this.main = main;
	}
	
    /**
     * Checks the pending list, not the shown one, so it is true once every pending item has been
     * moved into _itemList.
     */
    public boolean noData(){
    	return (get_itemListAll() == null || get_itemListAll().size()<=0 ) ;
    }
    
	/**
	 * Clearing and notifying first empties the list on screen while the request for page 1 runs.
	 */
	public void refresh(){
		page_current = 0;
		if(_itemListAll!=null)
			_itemListAll.clear();
		_itemList.clear();
		notifyDataSetChanged();
		getData();
	}	
	
	public void getData(){
		
		// Kept in a field so the callbacks and the catch block can dismiss it.
		dialog = ProgressDialog.show(
				main, null, "正在加载中...", true);

		try {

			final MainApplication app = (MainApplication)main.getApplicationContext(); 

			RequestParams params = new RequestParams();

			// Zero or null filters are left out of the request entirely.
			if( main.min_height >0 ){
				params.put("min_height", main.min_height);
			}
			if( main.max_height >0 ){
				params.put("max_height", main.max_height);
			}
			if( main.min_age >0 ){
				params.put("min_age", main.min_age);
			}
			if( main.max_age >0 ){
				params.put("max_age", main.max_age);
			}
			if( main.min_income != null ){
				params.put("min_income", main.min_income );
			}
			
			if( main.province_id != null ){
				params.put("province_id", main.province_id );
			}
			

			// Asks for the page after page_current, so after refresh() resets it to 0 the request
			// asks for page=1. After a response with current_page 2, the next call asks for
			// page=3; a request that fails leaves page_current, so that page is asked for again.
			String _url = String.format("?page=%d&per_page=30" ,page_current + 1);

			HttpClientUtil.search(_url, params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// page_current is untouched, so the shown rows stay and the same page is asked
					// for next time.
					dialog.dismiss();
					main.listRefreshComplete();
					NetworkUtils.networkCheck(main);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dialog.dismiss();
					// Decoded with the platform default charset.
					String result = new String(responseBody);
					Gson gson = new Gson();

					main.listRefreshComplete();
					// Any exception during parsing is swallowed; the dialog and
					// listRefreshComplete already ran, so the screen is not left waiting.
					try {

						ModeSearchResult msr = gson.fromJson(result, ModeSearchResult.class);

						// A negative error code goes to app.errorCode, and the counters and lists
						// keep their old values.
						if (msr.getError() < 0) {
							app.errorCode(msr, main);
						} else {

							pages_total = msr.getTotal_pages();
							page_current = msr.getCurrent_page();
							// Replaces rather than appends: with 30 items per page, initData shows
							// 20 and leaves 10 pending, and those 10 are dropped if the next page
							// arrives first.
							set_itemListAll(msr.getList());
							if( get_itemListAll() != null )
							{
								initData();
							}
							main.showList();

						}

					} catch (JsonSyntaxException e) { // 数据错误

					} catch (JsonParseException e) { // 数据错误

					}catch( Exception e ){
						
					}

				}
			});

		} catch (Exception e) {
			// Only reached when building or sending the request throws; listRefreshComplete is not
			// called on this path.
			dialog.dismiss();
		}		
		
	}	
	
	/**
	 * Like refresh, but it sets the pending list to null and starts no request.
	 */
	private void _clear() {
		page_current = 0;
		if (get_itemListAll() != null) {
			get_itemListAll().clear();
			set_itemListAll(null);
		}
		_itemList.clear();
		this.notifyDataSetChanged();
	}
	
	public int getListCount(){
		return _itemListAll == null ? 0 : _itemListAll.size();
	}
	
	/**
	 * Removes and returns the head of the pending list, or null when it is empty; _itemListAll
	 * must not be null.
	 */
	public ModeSearchItem getSearchItem(){
		
		if(!get_itemListAll().isEmpty()){
		 return get_itemListAll().removeFirst();
		}
		
		return null;
	}
	
	/**
	 * Shows the next batch: with 10 items pending, the loop takes 10, gets null on the eleventh
	 * pass and stops, then appends them.
	 */
	public void syncData(){
		int count = 20 ; 
		LinkedList<ModeSearchItem> _templist = new LinkedList<ModeSearchItem>();
		for(int i = 0 ; i< count ; i++ ){
			if(_itemListAll.size()>=0){
				ModeSearchItem _item = this.getSearchItem();
				if(_item==null)
					break;
				_templist.add(_item);
			}
		}
		this.notifyDataSetChanged();
		syncData(_templist);
	}
	
	/**
	 * Same batching as syncData() without its extra notify, used after a response arrives.
	 */
	void initData(){
		int count = 20 ; 
		LinkedList<ModeSearchItem> _templist = new LinkedList<ModeSearchItem>();
		for(int i = 0 ; i< count ; i++ ){
			if(_itemListAll.size()>=0){
				ModeSearchItem _item = this.getSearchItem();
				if(_item==null)
					break;
				_templist.add(_item);
			}
		}
		syncData(_templist);
	}
	
	/**
	 * Appends in order and notifies once for the whole batch.
	 */
	public void syncData(  LinkedList<ModeSearchItem> _items ){

		for( int i = 0 ; i<_items.size() ; i++ ){
			_itemList.add( _items.get(i));
   	    }
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _itemList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	
	
	/**
	 * Caches child lookups so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView text;
		ImageView image;
		Button call;
		Button called;
		FrameLayout touch;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			
			view = main.getLayoutInflater()
					.inflate(R.layout.search_item, parent, false);
			
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.search_textview_info);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.call	= (Button) view.findViewById(R.id.search_button_call);
			holder.called	= (Button) view.findViewById(R.id.search_button_called);
			holder.touch	= (FrameLayout) view.findViewById(R.id.framelayout_touch);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		

		final ModeSearchItem _item = _itemList.get(position);
		if (_item == null){
			return null;
		}
		// Stamps the owner uid onto the shared model object on every bind.
		_item.setUidowner(this.main.uidOwner);
		if( _item != null ){
			// Every field goes through htmlText, so characters like < and & in user data show as
			// text, for example "a<b" becomes "a&lt;b", and are never parsed as markup.
			String _htmls = 
			"<big><font color='black'>"+  htmlText(_item.getNickname()) + "</font></big><br></br>"
			+ "<br></br>" 
			+ htmlText(_item.getAge()) + "岁" + "|" + htmlText(_item.getHeight()) + "|" +  htmlText(_item.getIncome())
			+ "<br></br>"
			+ htmlText(_item.getPersonalities()) + "<br></br>" 
			+ htmlText(_item.getTotal_albums()) + " 张" + "<img src='" + R.drawable._photos_count + "'/> " 
			+ "<br></br>";

			// The image getter turns the img tag into the photo-count icon inside the text.
			Spanned sp = Html.fromHtml(_htmls,imageGetterDrawable, null);
			holder.text.setText(sp);
			String imgs = _itemList.get(position).getSmall_avatar(); 
			imageLoader.displayImage(imgs, holder.image, options, animateFirstListener);

			if( holder.touch != null ){
				// Listeners are set again on every bind because a recycled row now stands for a
				// different position.
				holder.touch.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Guards against a click that arrives after the list shrank, for example
						// after refresh.
						if( position < _itemList.size() ){
							SearchManager.getInstance().
							set__mListItemsIndex(position);
							// Hands SearchManager the live _itemList and the index, then opens the
							// detail through main.transfer.
							SearchManager.getInstance().
							set__mListItems(_itemList);
							
							main.transfer( null );	
							
						}
					}
				});
			}
			
			// Records the same selection as the row click but does not call transfer.
			holder.image.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if( position < _itemList.size() ){
						SearchManager.getInstance().
						set__mListItemsIndex(position);
						SearchManager.getInstance().
						set__mListItems(_itemList);						
						
					}					
				}
			});
			
			// Must run on every bind, since a recycled row may still show the previous item's
			// button state.
			checkCalled(view, _item.getUid());
			
			if( holder.call != null ){
				
				final ViewHolder holder1 = holder ;
				
				holder.call.setOnClickListener( new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						String uid = _itemList.get(position).getUid();					
						// Same key format as checkCalled, so the toast and the button state agree.
						boolean calleduid =  MainApplication.getInstance().getDataMagager().getCalledUser( main.uidOwner + "," + uid );
						
						if( calleduid ){
							Show.showFailToast(main, "已打过招呼了！");
							
						}else{
							
							
							// Swaps the buttons at once and stores the greeting through
							// createRing, so later binds of this uid show the called state.
							UsersManager.getInstance().Ring(uid, "nearby", main);
							
							holder1.call.setVisibility(View.GONE);
							if( holder1.called != null)
								holder1.called.setVisibility(View.VISIBLE);
							MainApplication.getInstance().getDataMagager().createRing(_item, main.uidOwner );
						}
					}});
			}
			if(holder.called != null){
				holder.called.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Show.showFailToast(main, "已打过招呼了！");
					}
				});
			}
		}
		
		return view;
	}
	
	/**
	 * String.valueOf turns null into "null" and numbers into text before escaping.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Looks the buttons up on the row itself; if either is missing, visibility is left as it was.
	 */
	private void checkCalled( View view , String uid ){
		Button call 	= (Button)  view.findViewById(R.id.search_button_call );
		Button called 	= (Button)  view.findViewById(R.id.search_button_called );
		if(call!=null && called!= null ){
			boolean calleduid =  MainApplication.getInstance().getDataMagager().getCalledUser( main.uidOwner + "," + uid );
			if( calleduid ){
				call.setVisibility(View.GONE);
				called.setVisibility(View.VISIBLE);
			}else{
				called.setVisibility(View.GONE);
				call.setVisibility(View.VISIBLE);
			}
		}
	}	
	

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Grows by one entry for each distinct avatar URI and is never cleared.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades over 500 ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

	public LinkedList<ModeSearchItem> get_itemListAll() {
		return _itemListAll;
	}

	/**
	 * Accepts null; getListCount treats null as empty, and noData treats it as no data.
	 */
	public void set_itemListAll(LinkedList<ModeSearchItem> _itemListAll) {
		this._itemListAll = _itemListAll;
	}
}
