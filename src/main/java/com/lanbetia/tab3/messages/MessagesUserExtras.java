/*
 * Sends chat text for the owning MessagesUser screen and renders user rows from search items.
 * chatUpdate posts the text with the current chatter's uid through HttpClientUtil.chat. A failed
 * request runs a network check. A response is parsed as a ModeMessagesUser, and any negative error
 * code goes to the application's errorCode handler. ItemAdapter builds each row from a
 * ModeSearchItem as HTML text plus an avatar from the shared ImageLoader. The avatar fades in only
 * on the first load of each URI, and the inline <img> is resolved through imageGetterDrawable.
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class MessagesUserExtras {

	/**
	 * Owning screen that supplies the chatter, application context, resources and layout inflater,
	 * so every method here needs it non-null.
	 */
	MessagesUser main;
	
	public MessagesUserExtras(MessagesUser _main){
		main = _main;
	}
	
	
	
	/**
	 * The request runs asynchronously, so this returns before any response arrives; exceptions
	 * raised while building or sending the request are caught and ignored, as are JSON parse
	 * errors in the response.
	 */
	public void chatUpdate(String chat) {

		try {
			MainApplication app = (MainApplication) main.getApplicationContext();
			RequestParams params = new RequestParams();
			// If get_chatter() returns null, the outer catch takes the exception and no request is
			// sent.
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
						// Only negative codes lead to any action; zero or positive codes end the
						// callback here.
						if (msr.getError() < 0) {
							app.errorCode(msr, main);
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
	
	

	public void MessageManager(){
	
	}

	/**
	 * String.valueOf turns null into the text "null", and the escaping makes user fields show as
	 * plain text instead of being parsed as markup.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	public Drawable gray(int id) {
		// mutate() gives this drawable its own state, so the zero-saturation filter greys only
		// this instance and not others loaded from the same resource.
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
		 * syncData replaces this reference with the caller's list, so the adapter reads that same
		 * list afterwards.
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
			// Returns the position, not the ModeSearchItem, so callers must read the list to get
			// the item.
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
			// Child views are looked up and stored in a ViewHolder only for newly inflated rows;
			// recycled rows take the holder from their tag.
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

				// Row text is the nickname, a blank line, age with the 岁 suffix, height and income
				// joined by '|', personalities, then the album count with an inline image whose
				// src is the numeric resource id.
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
						// The uid is read by position at tap time, so it belongs to whatever item
						// sits at that position when the avatar is tapped.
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
		 * Static, so the URIs already shown are shared by every adapter instance and kept for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 500 ms and records the
				// URI; a later load of the same URI shows with no animation.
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

			// source must be a decimal resource id, as written by getView; any other string throws
			// NumberFormatException.
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			// A drawable's bounds start at zero size, so without this the inline image would not
			// show; here it takes its natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};


}
