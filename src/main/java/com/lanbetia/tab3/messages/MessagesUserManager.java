/*
 * Sends chat text for the owning MessagesUser screen and renders user rows from search items.
 * chatUpdate posts the text with the chatter's uid through HttpClientUtil.chat. The parsed
 * ModeMessagesUser response picks one of three paths. Error -2 opens PaymentWeb and calls the
 * application's errorCode. Other negative codes show the server's reason as a toast. Non-negative
 * codes add the sent text to main._adapter as a local entry and call main.checkRight().
 * ItemAdapter builds each row as HTML text plus an avatar that fades in only on the first load of
 * each URI.
 */
package com.lanbetia.tab3.messages;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeMessagesUser;
import com.lanbetia.model.ModeMessagesUserDialogue;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.products.PaymentWeb;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class MessagesUserManager {

	/**
	 * Owning screen that supplies the chatter, context, resources, inflater and the dialogue
	 * adapter; every method here needs it non-null.
	 */
	MessagesUser main;
	
	public MessagesUserManager(MessagesUser _main){
		main = _main;
	}
	
	
	
	/**
	 * The request is asynchronous, so this returns at once; exceptions while building or sending
	 * it, and JSON parse errors in the response, are caught and ignored.
	 */
	public void chatUpdate(String chat) {

		try {
			MainApplication app = (MainApplication) main.getApplicationContext();
			RequestParams params = new RequestParams();
			// A null chatter throws here, the outer catch takes it, and nothing is sent.
			String uid = main.get_chatter().getUid();
			params.put("content", chat);
			params.put("uid", uid);

			HttpClientUtil.chat(params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					NetworkUtils.networkCheck(main);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					Gson gson = new Gson();
					try {
						ModeMessagesUser msr = gson.fromJson(result, ModeMessagesUser.class);
						if (msr.getError() < 0) {
							// For -2, the PaymentWeb screen is opened with argument 0 before
							// errorCode runs; for any other negative code, only error_reason is
							// shown as a toast.
							if(msr.getError() == -2){
								AppGlobal.getInstance().transfer2(main, PaymentWeb.class, 0);
								app.errorCode(msr, main);
							}else{
								Show.showFailToast(main,
										msr.getError_reason());
							}
							
							
						} else {
							// Show the sent message locally
							ModeMessagesUserDialogue dig = new ModeMessagesUserDialogue();
							// The division truncates milliseconds to whole seconds, e.g. 12,999 ms
							// becomes 12.
							dig.setCreated_at(System.currentTimeMillis()/1000);
							dig.setContent(chat);
							// Marks the entry as sent by the local user; its content is the chat
							// argument captured by this callback.
							dig.setIs_self(1);
							// The entry is added and the adapter resynced before checkRight, so
							// checkRight already sees the new message.
							main._adapter.addData(dig);
							main._adapter.synaData();
							main.checkRight();
						}
					} catch (JsonSyntaxException e) {

					} catch (JsonParseException e) {
					}
				}

			});

		} catch (Exception e) {

		}
	}
	
	private void init() {
	}
	
	public ModeMessagesUserDialogue getSearchItem() {

		
		return null;

	}
	
	private void syncData(){
		for (int i = 0; i < 20; i++) {
			getSearchItem();
		}
	}

	public void MessageManager(){
	
	}

	/**
	 * String.valueOf turns null into "null", and the escaping keeps user fields from being read as
	 * markup.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	public Drawable gray(int id) {
		// mutate() keeps the grey filter on this drawable alone and off other drawables loaded
		// from the same resource.
		Drawable drawable = main.getResources().getDrawable(id);
		drawable.mutate();
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0f);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
				cMatrix);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	public class ItemAdapter extends BaseAdapter {

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		/**
		 * syncData swaps in the caller's list, so the adapter reads that same list from then on.
		 */
		private LinkedList<ModeSearchItem> _searchItems = new LinkedList<ModeSearchItem>();

		public void syncData(LinkedList<ModeSearchItem> _searchItems) {
			this._searchItems = _searchItems;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _searchItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item, so the list must be read to get the
			// ModeSearchItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			View view = convertView;
			// Child lookups happen only for newly inflated rows; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (view == null) {

				view = main.getLayoutInflater().inflate(R.layout.messages_item,
						parent, false);
				holder = new ViewHolder();

				holder.text = (TextView) view
						.findViewById(R.id.search_textview_info);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final ModeSearchItem _item = this._searchItems.get(position);
			if (_item != null) {

				// Row text is nickname, age with 岁, height and income joined by '|',
				// personalities, then the album count with an <img> whose src is a resource id.
				String _htmls = "<big><font color='black'>"
						+ htmlText(_item.getNickname())
						+ "</font></big><br></br>" 
						+ "<br></br>" 
						+ htmlText(_item.getAge())+"岁|"+htmlText(_item.getHeight())+"|"+htmlText(_item.getIncome())
						+ "<br></br>"
						+ htmlText(_item.getPersonalities())
						
						+"<br></br>"

						+""+_item.getTotal_albums()
						+" 张<img src='" + R.drawable._photos_count + "'/> "
						+ "<br></br>"
						;

				Spanned sp = Html.fromHtml(_htmls, imageGetterDrawable, null);
				holder.text.setText(sp);

				final String avatar = this._searchItems.get(position)
						.getSmall_avatar();
				imageLoader.displayImage(Util.getImagePath(avatar), holder.image, animateFirstListener);

				holder.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the uid by position at tap time, so it belongs to the item then at
						// that position.
						String uid = _searchItems.get(position).getUid();
						UsersManager.getInstance().transfer(uid, main);
					}
				});

			}
			return view;

		}

	}

	/**
	 * 显示图片存放类
	 * 
	 */
	private static class ViewHolder {
		TextView text;
		ImageView image;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so shown URIs are shared by all adapter instances for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: a URI's first completed load fades in over 500 ms and is recorded;
				// later loads of it show with no animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// Resolves <img> sources given as drawable resource ids
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			// Expects the decimal resource id written by getView; any other string throws
			// NumberFormatException.
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			// A drawable's bounds start at zero size, so the inline image needs these bounds to
			// show; it is drawn at its natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};


}
