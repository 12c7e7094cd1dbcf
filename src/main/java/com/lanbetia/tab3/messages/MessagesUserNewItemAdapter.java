/*
 * Drives the message list of a one-to-one chat screen owned by a MessagesUser activity. It loads a
 * page of up to 100 messages from the server and binds each dialogue item to one of four row
 * layouts. Ordinary messages become left or right bubbles with an avatar. TIP and REPLAY items are
 * made locally and sit at the end of the list. _itemListSystem holds that synthetic item so
 * getChatMessages can append it again after it replaces the server messages. HTML content is
 * rendered through imgGetter, which takes pictures from the image loader's memory cache and
 * rebinds the rows once a picture arrives.
 */
package com.lanbetia.tab3.messages;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.faceemoji.ChatFaceConversionUtil;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.MessagesRouteManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.lanbetia.model.ModeMessagesUser;
import com.lanbetia.model.ModeMessagesUserDialogue;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.tab5.user.UserCenterUpdateNew;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class MessagesUserNewItemAdapter extends BaseAdapter {

	/**
	 * The loader is a process-wide singleton that this adapter uses for both avatars and HTML
	 * pictures, so the memory cache imgGetter reads is the same one those loads fill.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every avatar load, so a given avatar URI fades in only the first time it is shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Read only when the request URL is built: with the value 1, a load asks for the first page of
	 * 100 messages.
	 */
	private int pageCurrent = 1;
	
	/**
	 * Html.fromHtml calls this once for each img tag. A bitmap already in the memory cache comes
	 * back as a drawable at once; otherwise a load is started and the first render has no picture,
	 * and the rebind after the load finds it in the cache.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
	    @Override
	    public Drawable getDrawable(String source) {
	    	Log.i("RG", "source---?>>>" + source);
	    	Drawable drawable = null;
	    	URL url;
	    	
	    	try {
	    		// Building a URL rejects malformed sources early, since MalformedURLException
	    		// lands in the catch below and returns null.
	    		url = new URL(source);
	    		Log.i("RG", "url---?>>>" + url);
	    		// The image is loaded off the UI thread into the memory cache, and the rows are bound
	    		// again once it is there; until then no image is shown.
	    		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(source, imageLoader.getMemoryCache());
	    		// Any cached size of the picture will do, so the first bitmap found for the URI is
	    		// used.
	    		if (!cached.isEmpty()) drawable = new BitmapDrawable(main.getResources(), cached.get(0));
	    		else imageLoader.loadImage(source, new DisplayImageOptions.Builder().cacheInMemory(true).build(), new SimpleImageLoadingListener() {
	    			@Override
	    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    				// Rebinding re-runs getView, so fromHtml asks for the image again and this
	    				// time finds it cached; a null bitmap leaves the list as it is.
	    				if (loadedImage != null) notifyDataSetChanged();
	    			}
	    		});
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		return null;
	    	}
	    	
	    	// Html.fromHtml sizes an image from its bounds, so a drawable left with zero bounds
	    	// would not show. A failed load, data that is no image or an image not loaded yet returns
	    	// null instead of a drawable.
	    	if (drawable == null) return null;
	    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    	Log.i("RG", "url---?>>>" + url);
	    	return drawable;
	    }
	}; 
	
	/**
	 * Treats an img source as a drawable resource id given as a decimal string and sizes the
	 * drawable to its intrinsic width and height.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // source holds a drawable resource id
            int rId = Integer.parseInt(source); 
            Drawable drawable = main.getResources().getDrawable(rId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
	};
	
	/**
	 * Rows in display order, oldest message first, with any TIP or REPLAY item kept last.
	 */
	private LinkedList<ModeMessagesUserDialogue> _itemList = new LinkedList<ModeMessagesUserDialogue>();
	/**
	 * After showTip or showReplay this holds exactly one synthetic item, because each of them
	 * clears it before adding one.
	 */
	private LinkedList<ModeMessagesUserDialogue> _itemListSystem = new LinkedList<ModeMessagesUserDialogue>();
	
	DisplayImageOptions options;
	MessagesUser main;
	
	public MessagesUserNewItemAdapter(MessagesUser main) {
		this.main = main;
		// Shows the default avatar while loading or for an empty URI and another drawable on
		// failure. Caches in memory and on disk and rounds the corners with a radius of 2.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable._avatar_default)
				.showImageForEmptyUri(R.drawable._avatar_default)
				.showImageOnFail(R.drawable._avatar)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(2))
        .build();
	}
	
	/**
	 * Only the message list is emptied and nothing is redrawn, so callers follow with syncData;
	 * _itemListSystem keeps its item.
	 */
	public void init(){
		if(_itemList == null) _itemList = new LinkedList<ModeMessagesUserDialogue>();
		_itemList.clear();
	}
	
	// inserts the message in front of a trailing tip/reply item, if there is one
	public void addData(ModeMessagesUserDialogue dialogue){
		// A new message goes in front of a trailing TIP or REPLAY item so that item stays at the
		// bottom. It is appended when the last item has no type. When there are two or more items
		// and the last has some other type, nothing is added. An empty list gets it as its only item.
		if(_itemList.size() > 1){
			int i = (_itemList.size() - 1);
			ModeMessagesUserDialogue _item = _itemList.get(i);
			if(_item.getMessageType() == null) _itemList.add(dialogue);
			else if(_item.getMessageType() == ModeMessagesUserDialogue.MessageType.REPLAY || _item.getMessageType() == ModeMessagesUserDialogue.MessageType.TIP) _itemList.add(i, dialogue);
		}
		else if(_itemList.size() == 1){
			// With exactly one item, any type other than TIP or REPLAY, null included, appends the
			// message; otherwise it goes in front, so [TIP] becomes [message, TIP].
			ModeMessagesUserDialogue _item = _itemList.get(0);
			if(_item.getMessageType() != ModeMessagesUserDialogue.MessageType.REPLAY && _item.getMessageType() != ModeMessagesUserDialogue.MessageType.TIP) _itemList.add(dialogue);
			else _itemList.add(0, dialogue);
		}
		else _itemList.add(dialogue);
	}
	
	/**
	 * Same effect as synaData; both just ask the list to rebind.
	 */
	public void syncData(){
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the dialogue item, so callers that need the
		// message must read _itemList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not used, so a recycled row of
		// another layout never gets rebound.
		ModeMessagesUserDialogue _item = _itemList.get(position);
		View view = null;
		
		if(_item.getMessageType() != null && _item.getMessageType() == ModeMessagesUserDialogue.MessageType.TIP){
			view = main.getLayoutInflater().inflate(R.layout.messages_user_item_tip, parent, false);
			view = getTipsView(view, _item);
		}
		else if(_item.getMessageType() != null && _item.getMessageType() == ModeMessagesUserDialogue.MessageType.REPLAY){
			view = main.getLayoutInflater().inflate(R.layout.messages_user_item_replay, parent, false);
			view = getReplayView(view, _item);
		}
		else{
			// is_self 0 marks the chatter's message, drawn on the left; any other value uses the
			// right layout.
			if (_item.getIs_self() == 0) {
				view = main.getLayoutInflater().inflate(R.layout.messages_user_item_left, parent, false);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				if(image != null){
					image.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
				}
			} else view = main.getLayoutInflater().inflate(R.layout.messages_user_item_right, parent, false);
			view = getChatView(view, _item);
		}
		return view;
	}
	
	/**
	 * Tapping reply first lets the activity run its reply action and then drops the synthetic
	 * rows, so the button's own row goes away.
	 */
	public  View getReplayView(View view, final ModeMessagesUserDialogue _item){
		Button _reply = (Button) view.findViewById(R.id.messages_user_button_reply);
		if(_reply != null){
			_reply.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main._replyRight();
					
					removeTipReplay();
				}
			});
		}
		return view;
	}
	
	public View getTipsView(View view, ModeMessagesUserDialogue _item){
		// Fixed HTML notice whose lines are split by br tags; it is rendered through the same
		// imgGetter as chat content.
		String shtml = "缘分小红娘温馨提醒：<br/>1、上传3-5张清晰的个人照片，异性的回信率会翻倍。 <br/>2、完善个人资料，实名认证会获得更多推荐机会。 <br/>3、诚信征婚，安全交友，拒绝低俗，拒绝约炮。<br/>4、遇无实名认证用户发QQ、电话，请谨慎联系，若有欺诈嫌疑，请立即举报！<br/>";
		
		ImageView _tippannelclose = (ImageView) view.findViewById(R.id.messages_user_tipmessages_close);
		if(_tippannelclose != null){
			_tippannelclose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closing the tip records the status string made of the owner's uid plus a
					// suffix in MainApplication, and then drops the synthetic rows.
					String _ownerUid = main.get_owner().getUid();
					UserMessagesStatus status = new UserMessagesStatus();
					status.setUid(_ownerUid);
					status.setStatus(_ownerUid + "_update_tip_close");
					MainApplication.getInstance().setMessagesStatus(status);
					
					removeTipReplay();
				}
			});
		}
		TextView tip = (TextView) view.findViewById(R.id.messages_user_tipmessages);
		if(tip != null){
			Spanned sp = Html.fromHtml(shtml, imgGetter, null);
			tip.setText(sp);
			tip.setMovementMethod(LinkMovementMethod.getInstance());
			
			CharSequence text = tip.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp1 = (Spannable) tip.getText();
				URLSpan[] urls = sp1.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				
				for (URLSpan url : urls) {
					new MessagesRouteManager(url.getURL(), main);
				}
				tip.setText(style);
			}
		}
		return view;
	}
	
	public View getChatView(View view, final ModeMessagesUserDialogue _item){
		// The holder is built anew on each bind and stored as the row's tag, which matches getView
		// inflating a new row every time.
		ViewHolder holder = new ViewHolder();
		
		holder.text_time = (TextView) view.findViewById(R.id.messages_user_textview_time);
		holder.text_message = (TextView) view.findViewById(R.id.messages_user_textview_dialog);
		holder.image = (ImageView) view.findViewById(R.id.image);

		view.setTag(holder);
		
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
  		// The empty-string concatenation turns created_at into a string whatever its type before
  		// Util.getStrTime formats it.
  		String dateString = Util.getStrTime("" + _item.getCreated_at());

		if (_item != null) {
			holder.text_time.setText(dateString);
			String _htmls = _item.getContent();
			
			final String uid = main.get_chatter().getUid();
			// Content from uid "0" is HTML. Its links are rebuilt as MessagesRouteManager spans on
			// a copy without the old links (pictures keep their spans), so taps go through that
			// router. Offsets come from sp because the copy holds the same text. Other chatters'
			// text only gets emoji conversion.
			if(uid.equals("0")){
				Spanned sp = Html.fromHtml(_htmls, imgGetter, null);
				holder.text_message.setText(sp);
				holder.text_message.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = holder.text_message.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp1 = (Spannable) holder.text_message.getText();
					URLSpan[] urls = sp1.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					for (URLSpan url : urls) style.removeSpan(url);// the pictures' spans stay
					
					for (URLSpan url : urls) {
						MessagesRouteManager urlspan = new MessagesRouteManager(url.getURL(), main);
						// The new span uses the old link's start and end so it covers the same
						// characters.
						style.setSpan(urlspan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					holder.text_message.setText(style);
				}
			}
			else{
				// Face codes in plain text become emoji image spans, and the link movement method
				// lets any clickable spans respond.
				SpannableString spannableString = ChatFaceConversionUtil
		                .getInstance().getExpressionString(main, _htmls);
				holder.text_message.setText(spannableString);
				holder.text_message.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			// Rows default to the chatter's avatar; the owner's own rows (is_self 1) use
			// main._avatarPath instead.
			String imgs = Util.getImagePath(main.get_chatter().getAvatar());
			if(_item.getIs_self() == 1) imgs = Util.getImagePath(main._avatarPath);

			imageLoader.displayImage(imgs, holder.image, options, animateFirstListener);

			holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the chatter's rows open a profile, and never for chatter uid "0", whose
					// content is the HTML case above.
					if(_item.getIs_self() == 0 && !uid.equals("0")) UsersManager.getInstance().transfer(uid, main);
				}
			});
		}
		return view;
	}
	
	/**
	 * Hides the input panel and shows a loading notice, then fetches one page for the current
	 * chatter. Success rebuilds the list; failure shows the network-error frame instead.
	 * Exceptions thrown while setting up the request are swallowed by the outer catch.
	 */
	public void getChatMessages() {
		try {
			
			String uid = main.get_chatter().getUid();
			final FrameLayout frameLayout = (FrameLayout) main.findViewById(R.id.network_no);
			final LinearLayout _formPannel = (LinearLayout) main.findViewById(R.id.messages_user_formpannel);
			_formPannel.setVisibility(View.GONE);
				Show.showLoading(main, "loading......");
				
				// With pageCurrent 1 this gives "?page=1&per_page=100&uid=", and the chatter's uid
				// is passed to messages_user separately.
				String _url = String.format("?page=%d&per_page=100&uid=", pageCurrent);
				HttpClientUtil.messages_user(_url, uid, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
						Show.loadingCancle(main);
						frameLayout.setVisibility(View.GONE);
						main.setProgressBarHide();
						// The body is decoded with the platform default charset before Gson parses
						// it.
						String result = new String(responseBody);
						Gson gson = new Gson();
						
						main.mPullRefreshListView.onRefreshComplete();
						try {
							ModeMessagesUser msr = gson.fromJson(result, ModeMessagesUser.class);
							// Any error value of zero or more counts as success; negative codes go
							// to MainApplication.errorCode for handling.
							if (msr.getError() >= 0) {
								main.setCan_message(msr.isCan_message());
								
								// The whole list is replaced, so messages added with addData are
								// lost unless the server returns them. The saved synthetic item is
								// appended after the messages so it stays last.
								_itemList.clear();
								
								// the server sends the newest message first
								for (int i=(msr.getList().size()-1); i>=0; i--){
									_itemList.add(msr.getList().get(i));
								}
								for(int i=0; i<_itemListSystem.size(); i++){
									_itemList.add(_itemListSystem.get(i));
								}
								
								syncData();
								
								main.setCan_message(msr.isCan_message());
								// The input panel comes back only when the server allows
								// messaging; otherwise it stays hidden from the start of the load.
								if(msr.isCan_message()){
									_formPannel.setVisibility(View.VISIBLE);
								}
								
								// A user who already has a nickname gets no tip or reply prompt.
								if(UsersManager.getInstance().hasNickName()) removeTipReplay();
								
								main.userRightImmediately();
								
							} else
								MainApplication.getInstance().errorCode(msr, main);
						} catch (JsonSyntaxException e) {
							// A reply that does not parse leaves the list unchanged; the loading
							// notice and refresh state were already cleared above.
							return;
						} catch (JsonParseException e) {
							return;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Ends the pull-to-refresh, shows the network-error frame and keeps the
						// input panel hidden.
						main.mPullRefreshListView.onRefreshComplete();
						main.setProgressBarHide();
						NetworkUtils.networkCheck(main);
						frameLayout.setVisibility(View.VISIBLE);
						_formPannel.setVisibility(View.GONE);
						Show.loadingCancle(main);
					}
				});
			
		} catch (Exception e1) {
		}
	}
	
	/**
	 * TIP and REPLAY rows are removed unless the current user's "_achance_used" status is set.
	 * Only _itemList is edited, so _itemListSystem keeps its item and the next getChatMessages
	 * appends it again.
	 */
	public void removeTipReplay(){
		for(int i=0; i<_itemList.size(); i++){
			ModeMessagesUserDialogue item = (ModeMessagesUserDialogue) _itemList.get(i);
			if(item.getMessageType() != null && (item.getMessageType() == ModeMessagesUserDialogue.MessageType.TIP || item.getMessageType() == ModeMessagesUserDialogue.MessageType.REPLAY)){
				boolean _achance = MainApplication.getInstance().getMessagesStatus(UsersManager.getInstance().getUid() + "_achance_used");
				if(!_achance) _itemList.remove(item);
			}
		}
		notifyDataSetChanged();
	}
	
	public void showTip(){
		String key = "tip_msg";
		// The "tip_show" flag lives under the "tip_msg" key. Once stored as true, later calls do
		// nothing, so the tip appears only while the flag is still unset.
		boolean tip_show = SPManager.getInstance(main, key).getBoolean("tip_show");
		if(!tip_show){
			for(int i=0; i<_itemList.size(); i++){
				ModeMessagesUserDialogue item = _itemList.get(i);
				if(item.getMessageType() != null && (item.getMessageType() == ModeMessagesUserDialogue.MessageType.TIP || item.getMessageType() == ModeMessagesUserDialogue.MessageType.REPLAY)) _itemList.remove(item);
			}
			_itemListSystem.clear();
			ModeMessagesUserDialogue object = new ModeMessagesUserDialogue();
			object.setMessageType(ModeMessagesUserDialogue.MessageType.TIP);
			_itemListSystem.add(object);
			for(int i=0; i<_itemListSystem.size(); i++){
				_itemList.add(_itemListSystem.get(i));
			}
			notifyDataSetChanged();
			
			// The flag is written after the tip row is added and the list redrawn.
			SPManager.getInstance(main, key).putBoolean("tip_show", true);
		}
	}
	
	/**
	 * Unlike showTip this runs every time and replaces any synthetic row with a single REPLAY
	 * item.
	 */
	public void showReplay(){
		for(int i=0; i<_itemList.size(); i++){
			ModeMessagesUserDialogue item = _itemList.get(i);
			if(item.getMessageType() != null && (item.getMessageType() == ModeMessagesUserDialogue.MessageType.TIP || item.getMessageType() == ModeMessagesUserDialogue.MessageType.REPLAY)) _itemList.remove(item);
		}
		_itemListSystem.clear();
		ModeMessagesUserDialogue object = new ModeMessagesUserDialogue();
		object.setMessageType(ModeMessagesUserDialogue.MessageType.REPLAY);
		_itemListSystem.add(object);
		for(int i=0; i<_itemListSystem.size(); i++){
			_itemList.add(_itemListSystem.get(i));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Stops at the first TIP found, so only one is removed per call.
	 */
	public void removeTip(){
		for(int i = 0; i < _itemList.size(); i++){
			ModeMessagesUserDialogue mm = _itemList.get(i);
			if(mm.getMessageType() != null && mm.getMessageType() == ModeMessagesUserDialogue.MessageType.TIP){
				_itemList.remove(mm);
				break;
			}			
		}
		notifyDataSetChanged();
	}
	
	public void removeReplay(){
		for(int i = 0; i < _itemList.size(); i++){
			ModeMessagesUserDialogue mm = _itemList.get(i);
			if(mm.getMessageType() != null && mm.getMessageType() == ModeMessagesUserDialogue.MessageType.REPLAY){
				_itemList.remove(mm);
				break;
			}			
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to _itemList only, so the next getChatMessages rebuild drops this item; showTip and
	 * showReplay survive that rebuild because they also fill _itemListSystem.
	 */
	public void addTip(){
		ModeMessagesUserDialogue object = new ModeMessagesUserDialogue();
		object.setMessageType(ModeMessagesUserDialogue.MessageType.TIP);
		_itemList.add(object);
		notifyDataSetChanged();
	}
	
	public void addReplay(){
		ModeMessagesUserDialogue object = new ModeMessagesUserDialogue();
		object.setMessageType(ModeMessagesUserDialogue.MessageType.REPLAY);
		_itemList.add(object);
		notifyDataSetChanged();
	}
 
	/**
	 * Maps "1" to ALL, "2" to BLANK and "3" to CUSTOM with params; any other value falls back to
	 * ALL. The chosen action is stored on UsersManager before the profile-edit screen opens, so
	 * that screen can read it.
	 */
	private void updateCustomUserInfo(String updateType, String params) {
		ModeUpdateActions updateActions = new ModeUpdateActions();
		if (updateType.equals("1"))
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.ALL);
		else if (updateType.equals("2"))
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.BLANK);
		else if (updateType.equals("3")) {
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.CUSTOM);
			updateActions.setParams(params);
		} else
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.ALL);
		UsersManager.getInstance().setUpdateActions(updateActions);
		AppGlobal.getInstance().jump(main, 0, UserCenterUpdateNew.class);
	}
	
	public void synaData(){
		notifyDataSetChanged();
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
 
        /**
         * Static and synchronized, so every adapter instance shares it and it gains one entry per
         * distinct URI for the life of the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the freshly loaded avatar in over 500 ms, and only on its first
                    // display.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	
	/**
	 * Keeps the three views found in a chat row so they are looked up once per bind.
	 */
	private static class ViewHolder {
		TextView text_time;
		TextView text_message;
		ImageView image;
	}
}
