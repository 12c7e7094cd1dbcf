/*
 * Backs the follower screen. getFollow fetches the owner's followers over HTTP, replaces _itemList
 * with them, refreshes the views, and reports the count and the end of the refresh to the
 * activity. getView builds either a detailed row (nickname, age, height, province, avatar and
 * greet buttons) or a bare avatar cell, chosen by whether the owner is VIP; non-VIP owners see at
 * most five entries. The greet buttons read and update a called-user store keyed by
 * "ownerUid,followerUid", so a follower who was greeted once shows the "called" button from then
 * on. Avatars load through the shared ImageLoader and fade in only on their first display.
 */
package com.lanbetia.tab3.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.MainApplication;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeFollowManager;
import com.lanbetia.model.ModeFollower;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeSearchItem;

import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class MessagesFllowerMeAdapter extends BaseAdapter {

	private static Context ctx;
	MessagecConcernedActivity main;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	int pages_total = 1;
	int page_current = 0;

	/**
	 * Html.fromHtml calls this for each img tag; the src must be a decimal drawable resource id,
	 * so a src of "abc" throws NumberFormatException, and the bounds make the drawable draw at its
	 * natural size.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable d = main.getResources().getDrawable(rId);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	public void init() {

	}

	public void add(ModeMessageUser _items) {

	}

	/**
	 * Each list change goes through here, so the bound widget asks getCount and getView again.
	 */
	public void syncData() {
		notifyDataSetChanged();
	}

	public MessagesFllowerMeAdapter(MessagecConcernedActivity main) {
		this.main = main;
		// The default avatar shows while loading or for an empty URL, and a different avatar on
		// failure; images are cached in memory and on disk, and corners are rounded with radius 2.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable._avatar_default).showImageForEmptyUri(R.drawable._avatar_default)
				.showImageOnFail(R.drawable._avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(2)).build();
	}

	@Override
	public int getCount() {
		// A null or VIP owner gets every follower; any other owner is capped at five, so 8
		// followers give 5 rows and 3 followers give 3.
		if (UsersManager.getInstance().get_userOwner() == null || UsersManager.getInstance().get_userOwner().isVip())
			return _itemList.size();
		else if (_itemList.size() < 5)
			return _itemList.size();
		else
			return 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a follower; callers that need the data read
		// get_followerItems.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView image;
		TextView text;
		TextView text_name;
		TextView text_message;
		ImageView image_avatar;
		ImageView image_mail;
		LinearLayout linearlayout;
		Button call;
		Button called;
	}

	private class GridViewHolder {
		ImageView image_avatar;
	}

	/**
	 * cc_time is in seconds and is multiplied by 1000 into the milliseconds that java.sql.Date
	 * expects; a non-numeric string throws NumberFormatException. The pattern puts a hyphen, not a
	 * colon, between hour and minute.
	 */
	public String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time * 1000L));

	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on the owner, never on the position, so every row has the same
		// type: 0 gives the detailed row for a VIP owner and 1 gives the avatar cell otherwise.
		if (UsersManager.getInstance().get_userOwner() != null && UsersManager.getInstance().get_userOwner().isVip())
			return 0;
		else
			return 1;

	}

	@Override
	public int getViewTypeCount() {
		// Two types make the adapter view recycle each layout only into rows of the same type,
		// which keeps the tag casts below valid.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		GridViewHolder gridHolder = null;
		int type = getItemViewType(position);

		// A fresh view is inflated and its holder is stored as the tag; a recycled view hands back
		// that holder.
		if (convertView == null) {

			if (type == 0) {
				convertView = main.getLayoutInflater().inflate(R.layout.message_fllower_item, null, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.search_textview_info);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.message_linearlayout);
				holder.call = (Button) convertView.findViewById(R.id.search_button_call);
				holder.called = (Button) convertView.findViewById(R.id.search_button_called);
				convertView.setTag(holder);

			} else {
				convertView = main.getLayoutInflater().inflate(R.layout.message_follow_me_item, null, false);
				gridHolder = new GridViewHolder();
				gridHolder.image_avatar = (ImageView) convertView.findViewById(R.id.iv_follow_item);
				convertView.setTag(gridHolder);

			}

		} else
		{

			if (type == 0)
				holder = (ViewHolder) convertView.getTag();
			else
				gridHolder = (GridViewHolder) convertView.getTag();

		}

		final ModeFollower _item = _itemList.get(position);
		if (type == 0) {
			if (null != _item) {

				// Every field passes through htmlText, so markup characters in a nickname show as
				// plain text instead of styling the row.
				String _htmls = "<big><font color='black'>" + htmlText(_item.getNickname()) + "</font></big>" + "<br></br>" + htmlText(_item.getAge()) + "岁|" + htmlText(_item.getHeight()) + "|"
						+ htmlText(_item.getProvince());

				Spanned sp = Html.fromHtml(_htmls, imageGetterDrawable, null);
				holder.text.setText(sp);
				String imgs = Util.getImagePath(_item.getSmall_avatar());
				imageLoader.displayImage(imgs, holder.image, options, animateFirstListener);

				// Tapping the avatar opens that follower's details.
				if (holder.image != null)
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String uid = _item.getUid();
							main.transfer(uid);
						}
					});

				// Sets both buttons from the store, which resets a recycled row that last showed
				// another follower's called state.
				checkCalled(convertView, _item.getUid());
				// true表明拨打过了
				final String uid = _itemList.get(position).getUid();
				// The called state is looked up under the key "ownerUid,followerUid" and captured
				// when the row is bound; the click handler below reads this captured value, not
				// the store, and a ring rebinds the rows so buttons and value follow the store.
				final boolean calleduid = MainApplication.getInstance().getDataMagager()
						.getCalledUser(main.uidOwner + "," + uid);
				// Repeats the state that checkCalled just set, since both read the same store
				// entry.
				if (calleduid) {
				
					holder.called.setVisibility(View.VISIBLE);
					holder.call.setVisibility(View.GONE);
				}

				if (holder.call != null)
					holder.call.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (calleduid) {
								Show.showFailToast(main, "已打过招呼了！");
							} else {

								// Sends the greeting, then createRing records it for this owner so
								// later lookups for the pair return true.
								UsersManager.getInstance().Ring(uid, "follow", main);
		
								// 记录搜索打招呼人的编号
								ModeSearchItem sitem = new ModeSearchItem();
								sitem.setUid(_item.getUid());
								MainApplication.getInstance().getDataMagager().createRing(sitem, main.uidOwner);
								syncData();
							}
						}
					});
				if (holder.called != null)
					holder.called.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The called button only reports that the greeting was already sent.
							Show.showFailToast(main, "已打过招呼了！");
						}
					});

			}
		} else {
			// Grid cells show only the avatar and get no click handlers.
			String imgs = Util.getImagePath(_item.getSmall_avatar());
			imageLoader.displayImage(imgs, gridHolder.image_avatar, options, animateFirstListener);
		}

		return convertView;
	}

	/**
	 * Builds a detailed row from scratch with no recycling. Unlike getView, it reads the called
	 * state when the button is clicked, so the check reflects the store at that moment, and it
	 * flips the buttons itself because no rebind follows.
	 */
	public View getFollowerView(final int position) {
		View view = main.getLayoutInflater().inflate(R.layout.message_fllower_item, null, false);

		final ViewHolder holder = new ViewHolder();

		holder.text = (TextView) view.findViewById(R.id.search_textview_info);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.linearlayout = (LinearLayout) view.findViewById(R.id.message_linearlayout);
		holder.call = (Button) view.findViewById(R.id.search_button_call);
		// 拨打完成后再带变化部分
		holder.called = (Button) view.findViewById(R.id.search_button_called);
		view.setTag(holder);

		final ModeFollower _item = _itemList.get(position);

		if (null != _item) {

			String _htmls = "<big><font color='black'>" + htmlText(_item.getNickname()) + "</font></big>" + "<br></br>" + htmlText(_item.getAge()) + "岁|" + htmlText(_item.getHeight()) + "|"
					+ htmlText(_item.getProvince());

			Spanned sp = Html.fromHtml(_htmls, imageGetterDrawable, null);

			holder.text.setText(sp);

			String imgs = Util.getImagePath(_item.getSmall_avatar());
			imageLoader.displayImage(imgs, holder.image, options, animateFirstListener);

			if (holder.image != null)
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String uid = _item.getUid();
						main.transfer(uid);
					}
				});

			checkCalled(view, _item.getUid());

			if (holder.call != null)
				holder.call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String uid = _itemList.get(position).getUid();
						final boolean calleduid = MainApplication.getInstance().getDataMagager()
								.getCalledUser(main.uidOwner + "," + uid);
						if (calleduid) {
							Show.showFailToast(main, "已打过招呼了！");
						} else {

							UsersManager.getInstance().Ring(uid, "follow", main);
							// 拨打完成后,button变化

							holder.call.setVisibility(View.GONE);
							// The layout may lack the called button, so it is checked before being
							// shown.
							if (holder.called != null)
								holder.called.setVisibility(View.VISIBLE);

							// 记录搜索打招呼人的编号
							ModeSearchItem sitem = new ModeSearchItem();
							sitem.setUid(_item.getUid());
							MainApplication.getInstance().getDataMagager().createRing(sitem, main.uidOwner);
						}
					}
				});

			if (holder.called != null)
				holder.called.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Show.showFailToast(main, "已打过招呼了！");
					}
				});
		}
		return view;
	}
	
	public LinkedList<ModeFollower> get_followerItems() {
		return _itemList;
	}

	/**
	 * Replaces the list reference itself; getCount and getView use whichever list is set, and
	 * getFollow clears and refills that same list.
	 */
	public void set_followerItems(LinkedList<ModeFollower> _followerItems) {
		this._itemList = _followerItems;
	}

	private LinkedList<ModeFollower> _itemList = new LinkedList<ModeFollower>();

	/**
	 * String.valueOf turns null into the text "null", and htmlEncode escapes characters such as <,
	 * >, & and quotes.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	// 根据是否已打过招呼切换按钮
	private void checkCalled(View view, String uid) {
		// Both buttons are looked up inside the given row; if either one is missing, neither is
		// changed.
		Button call = (Button) view.findViewById(R.id.search_button_call);
		Button called = (Button) view.findViewById(R.id.search_button_called);
		if (call != null && called != null) {
			boolean calleduid = MainApplication.getInstance().getDataMagager()
					.getCalledUser(main.uidOwner + "," + uid);
			if (calleduid) {
				call.setVisibility(View.GONE);
				called.setVisibility(View.VISIBLE);
			} else {
			
				called.setVisibility(View.GONE);
				call.setVisibility(View.VISIBLE);
			}
		}
	}

	public void getFollow()
	{
		try {
			// Taken before the request is sent so the callbacks can hand failures to errorCode.
			final MainApplication app = (MainApplication) main.getApplicationContext();
			RequestParams params = new RequestParams();
			HttpClientUtil.followersMe(new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					// The body is decoded with the platform default charset.
					String result = new String(responseBody);
					Gson gson = new Gson();
					// The refresh indicator stops on every successful response, before any
					// parsing.
					main.refreshComplted();
					ModeFollowManager msr = null;
					// Malformed JSON leaves msr null, which then goes to errorCode the same way a
					// server error does.
					try {
						msr = gson.fromJson(result, ModeFollowManager.class);
					} catch (JsonSyntaxException e) {

					} catch (JsonParseException e) {

					}
					// An error value of zero or more counts as success. The old entries are
					// cleared before refilling so a reload does not duplicate them, and a null
					// list leaves the screen empty without updating the count.
					if (msr != null && msr.getError() >= 0) {
						_itemList.clear();
						if (msr.getList() != null) {
							_itemList.addAll(msr.getList());
							int num = msr.getList().size();
							// This reports the full follower total, even when getCount shows only
							// five.
							main.initTxtCount(num);
						}
						syncData();

					} else {
						app.errorCode(msr, main);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] responseBody,
						Throwable error) {
					// A failed request also stops the refresh indicator before the network check
					// runs.
					main.refreshComplted();
					NetworkUtils.networkCheck(main);
				}

			});
		} catch (Exception e) {
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one record of displayed URIs serves every adapter instance; the synchronized
		 * wrapper makes each contains and add call atomic.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// An image fades in over 500 ms only the first time its URI is shown; later
				// displays, including ones served from cache, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Opens the src URL's stream on the calling thread and builds a drawable from it; any
	 * exception, such as a malformed URL, prints the trace and returns null, so no image is drawn.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Log.i("RG", "source---?>>>" + source);
			URL url;
			try {
				url = new URL(source);
				Log.i("RG", "url---?>>>" + url);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Html draws an image by its bounds, so natural-size bounds are set before returning.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			Log.i("RG", "url---?>>>" + url);
			return drawable;
		}

	};

}
