/*
 * Fills a list with the signed-in user's followers and lets the user greet or unfollow them.
 * getFollow loads the follower list over HTTP and rebuilds _itemList with a placeholder entry of
 * uid "1" at its head, then syncData redraws. getView turns that placeholder into a header row
 * showing the followme count, and turns every other entry into a follower row through
 * getFollowerView. A long-press stores the row's follower in follower_select before the action
 * sheet opens, and deletefollower later reads that field to send the unfollow request and drop the
 * entry.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.NetUtil;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeError;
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

/**
 * Takes the MessagesNew screen as its host: it inflates rows, reads uidOwner, opens user pages and
 * controls the pull-to-refresh list and progress bar.
 */
class MessagesNewFllowerItemAdapter extends BaseAdapter {
	/**
	 * Holds the views found in a follower row. Each row gets its own holder, which is also set as
	 * the row's tag.
	 */
	private static class ViewHolder {
		public Button called;
		public TextView text;
		public ImageView image;
		public Button call;
		public FrameLayout layout_main;
		public ImageView image_mail;
		public TextView text_message;
		public ImageView image_avatar;
		public TextView text_name;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener is shared by all rows. Its fade-in record is static, so it is also shared by
	 * every adapter instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Written by the long-press handler and read by deletefollower. It keeps the last follower
	 * chosen until another long-press replaces it.
	 */
	private ModeFollower follower_select;

	public ModeFollower getFollower_select() {
		return follower_select;
	}

	public void setFollower_select(ModeFollower follower_select) {
		this.follower_select = follower_select;
	}

	private static Context ctx;
	private LinkedList<ModeFollower> _itemList;

	public void init() {
	}

	public void add(ModeMessageUser _items) {
	}

	public void syncData() {
		notifyDataSetChanged();
	}

	public void syncFollowerData(LinkedList<ModeFollower> _items) {
		_itemList = _items;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Counts the uid "1" header entry, so after a load that returns n followers this is n + 1.
		return _itemList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	DisplayImageOptions options;

	public MessagesNewFllowerItemAdapter(MessagesNew main) {
		_itemList = new LinkedList<ModeFollower>();
		this.main = main;
		// A URI that is still loading or empty shows _avatar_default, and a failed load shows
		// _avatar. Avatars are cached in memory and on disk, and are drawn with corners rounded by
		// a radius of 2.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable._avatar_default) // resource or
				// drawable
				.showImageForEmptyUri(R.drawable._avatar_default) // resource or
				// drawable
				.showImageOnFail(R.drawable._avatar) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(2))

				.build();

	}

	/**
	 * cc_time is a count of seconds, as a decimal string, and is multiplied by 1000 to get the
	 * milliseconds that Date expects. For example, "60" becomes 60000 ms. A string that is not a
	 * number makes Long.valueOf throw NumberFormatException.
	 */
	public String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");

		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time * 1000));

	}

	MessagesNew main;

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ModeFollower _item = _itemList.get(position);
		// Only the placeholder that getFollow puts at index 0 has uid "1". It gets the header
		// layout instead of a follower row.
		if (_item.getUid().equals("1")) {
			View view = View.inflate(main, R.layout.message_item_greet, null);

			FrameLayout  frameLayout=(FrameLayout) view.findViewById(R.id.layout_main);
		
			ImageView image = (ImageView) view
					.findViewById(R.id.image_greet);

			TextView tv= (TextView) view
					.findViewById(R.id.search_textview_message);
			// Shows followme, the follower total from the last successful getFollow, in
			// parentheses. Before any load it shows 0.
			tv.setText("关注过您的人(" + followme + ")");
			
			image.setImageResource(R.drawable.follow_pic);
			frameLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens MessagecConcernedActivity through AppGlobal, using request code 111.
					AppGlobal.getInstance().jump(main, 111,
							MessagecConcernedActivity.class);

				}
			});
		
			return view;
		} else {

			return getFollowerView(position);

		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades an image in over 500 ms only the first time its URI finishes loading.
				// Later loads of the same URI, in any row, show it without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	int pages_total = 1;
	int page_current = 0;

	int followme = 0;

	public View getFollowerView(final int position) {

		
		// Inflates a new row and a new holder on every call, so nothing carries over from a
		// previous row.
		View view = main.getLayoutInflater().inflate(
				R.layout.message_fllower_item, null, false);
		final ViewHolder holder = new ViewHolder();
		holder.text = (TextView) view.findViewById(R.id.search_textview_info);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.layout_main = (FrameLayout) view
				.findViewById(R.id.LinearLayout_main);
		holder.call = (Button) view.findViewById(R.id.search_button_call);
		holder.called = (Button) view.findViewById(R.id.search_button_called);
		view.setTag(holder);
				
		final ModeFollower _item = _itemList.get(position);

		if (_item != null) {
		
			// The follower's name is shown large and in black. The line below it reads age, then
			// height, then province, separated by "|".
			String _htmls = "<big><font color='black'>" + htmlText(_item.getNickname())
					+ "</font></big><br></br>" + _item.getAge() + "岁|"
					+ htmlText(_item.getHeight()) + "|" + htmlText(_item.getProvince());
			// The follower's texts go through htmlText, so no img tag of theirs reaches
			// imageGetterDrawable.
			Spanned sp = Html.fromHtml(_htmls, imageGetterDrawable, null);
			holder.text.setText(sp);

			String imgs = Util.getImagePath(_item.getSmall_avatar());
			imageLoader.displayImage(imgs, holder.image, options,
					animateFirstListener);

			if (holder.image != null) {

				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the profile of the follower captured when this row was built.
						final String uid = _item.getUid();
						main.transferUser(uid);

					}

				});
			}

			// Sets which of the two buttons shows before the click handlers are attached, based on
			// whether this user has already greeted this follower.
			checkCalled(view, _item.getUid());
			if (holder.call != null) {
				holder.call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the uid from the list at click time, by position. The greeted
						// check uses the key "uidOwner,uid", the same key checkCalled uses.
						final String uid = _itemList.get(position).getUid();
						boolean calleduid = MainApplication.getInstance()
								.getDataMagager()
								.getCalledUser(main.uidOwner + "," + uid);
						if (calleduid) {
							Show.showFailToast(main, "已打过招呼了！");
						} else {
							// After sending the greeting, the row switches to the "called" button,
							// and createRing records the greeting. Because it is recorded,
							// checkCalled shows the row as already greeted the next time it is
							// built.
							UsersManager.getInstance().Ring(uid, "follow",main);
							holder.call.setVisibility(View.GONE);
							if (holder.called != null) {
								holder.called.setVisibility(View.VISIBLE);
							}

							ModeSearchItem sitem = new ModeSearchItem();
							sitem.setUid(_item.getUid());
							MainApplication.getInstance().getDataMagager()
									.createRing(sitem, main.uidOwner);
						}

					}

				});
			}
		
			if (holder.called != null) {
				holder.called.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Show.showFailToast(main, "已打过招呼了！");
					}

				});
			}
			// The header entry gets no long-press, so it can never become follower_select and be
			// sent to deletefollower.
			if(!_item.getUid().equals("1")){
			holder.layout_main.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					
					setFollower_select(_item);
					ActionSheet.getInstance().showSheet(main, main,
							"确定要取消当前关注么");
					return true;
				}

			});
			}
		}

			return view;
		}
	

	// Escapes markup so the follower's texts show as text in Html.fromHtml; a null field becomes
	// "null".
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	public LinkedList<ModeFollower> get_followerItems() {
		return _itemList;
	}

	public void set_followerItems(LinkedList<ModeFollower> _followerItems) {
		this._itemList = _followerItems;
	}

	/**
	 * 检测好友是否打过招呼
	 * 
	 * @param view
	 * @param uid
	 */
	private void checkCalled(View view, String uid) {
		final Button call = (Button) view.findViewById(R.id.search_button_call);
		final Button called = (Button) view
				.findViewById(R.id.search_button_called);

		if (call != null && called != null) {
			boolean calleduid = MainApplication.getInstance()
					.getDataMagager().getCalledUser(main.uidOwner + "," + uid);
			if (calleduid) {
				call.setVisibility(View.GONE);
				called.setVisibility(View.VISIBLE);
			} else {
				called.setVisibility(View.GONE);
				call.setVisibility(View.VISIBLE);
			}
		}

	}

	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source must be a decimal integer resource id. Any other value makes parseInt
			// throw NumberFormatException.
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			// Html.fromHtml needs the bounds set, or the image has no size. Using the intrinsic
			// width and height draws it at its natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Log.i("RG", "source---?>>>" + source);

			URL url;
			Drawable drawable = null;
			try {
				url = new URL(source);
				Log.i("RG", "url---?>>>" + url);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			Log.i("RG", "url---?>>>" + url);
			return drawable;
		}
	};

	public void getFollow() {

		try {
			// app is only used by the failure branch to report the error code.
			MainApplication app = (MainApplication) main
					.getApplicationContext();

			RequestParams params = new RequestParams();
			HttpClientUtil.followers(new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Both callbacks end the pull-to-refresh animation and hide the progress bar
					// before they handle the result.
					main.mPullRefreshListView.onRefreshComplete();
					main.setProgressBarHide();
					NetworkUtils
							.networkCheck(main);

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					String result = new String(responseBody);
					Gson gson = new Gson();
					main.mPullRefreshListView.onRefreshComplete();

					main.setProgressBarHide();
					ModeFollowManager msr = null;
					try {
						// A body that fails to parse leaves msr null, which takes the else branch.
						// That branch passes null to errorCode.
						msr = gson.fromJson(result, ModeFollowManager.class);
					} catch (JsonSyntaxException e) {
					} catch (JsonParseException e) {
					}
					// An error value of 0 or more counts as success. The list is cleared, and the
					// header entry is added back first so it stays at index 0. The followers from
					// the response follow it.
					if (msr != null && msr.getError() >= 0) {

						_itemList.clear();
						followme = msr.getFollowers_num();
						ModeFollower follower = new ModeFollower();
						follower.setUid("1");
						_itemList.add(follower);
						_itemList.addAll(msr.getList());
						syncData();


					} else {
						app.errorCode(msr, main);
					}

				}
			});

		} catch (Exception e) {

		}
	}

	/**
	 * Does nothing if no row has been long-pressed yet. The entry is removed only when the server
	 * reply parses and its error value is 0 or more.
	 */
	public void deletefollower() {
		final ModeFollower follower = getFollower_select();
		if (follower != null) {
			String uid = follower.getUid();
			HttpClientUtil.deletefollowers(uid,new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					try {
						Gson gson = new Gson();
						ModeError error = gson.fromJson(responseString,
								ModeError.class);

						if (error != null && error.getError() >= 0) {
							_itemList.remove(follower);
							syncData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					NetUtil.isNetworkAvailable(main);
				}
			});
			
		}
	}

}
