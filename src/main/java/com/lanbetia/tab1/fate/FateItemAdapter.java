/*
 * Feeds a ListView with rows of three user profiles fetched page by page from a search endpoint.
 * _getFate requests a page, and onGetFateSuccess parses it into ModeSearchResult and appends the
 * users to a pool. initData then drains that pool into three-user groups, which are the adapter's
 * rows, and also keeps a flat list of the same users. getView binds each group's ages, nickname,
 * avatars and heart buttons, and the avatar and heart clicks find users in the flat list at index
 * row*3+slot. Each user's called state is read and written through the application's data manager
 * under a key made of the owner uid, a comma and the user uid.
 */
package com.lanbetia.tab1.fate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.Logg;
import com.app.main.manager.MyLoadListner;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.SearchManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeSearchItemGroup;
import com.lanbetia.model.ModeSearchResult;
import com.lanbetia.tab2.search.UserDetails;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;

public class FateItemAdapter extends BaseAdapter {

	Fate main;

	/**
	 * Paging state: on success page_current is overwritten with the server's current page and then
	 * incremented, and _getFate wraps it back to 1 once it passes pages_total.
	 */
	int pages_total = 1;
	int page_current = 1;
	boolean firstload = true;

	/**
	 * Pool of fetched users not yet placed in a row; initData takes users from its head.
	 */
	LinkedList<ModeSearchItem> _itemListAll = new LinkedList<ModeSearchItem>();
	/**
	 * Flat list of every grouped user in grouping order, so the user in slot k of row r sits at
	 * index r*3+k while this list and the group list are cleared together.
	 */
	LinkedList<ModeSearchItem> _itemsList = new LinkedList<ModeSearchItem>();

	LinkedList<ModeSearchItemGroup> _itemsGroupList = new LinkedList<ModeSearchItemGroup>();
	// 通过map存放View,此后ListView始终不新建View,直接在map中查找View
	private Map<Integer, View> mapViews = new HashMap<Integer, View>();
	/**
	 * Row being filled; it persists across loop iterations of initData from slot 0 to slot 2 and
	 * is added to the group list only when its third slot is set.
	 */
	ModeSearchItemGroup _itemGroup;

	/**
	 * Reads the Html image source as a numeric drawable resource id, so a non-numeric source makes
	 * Integer.parseInt throw NumberFormatException. Bounds are set to the intrinsic size because a
	 * Drawable with empty bounds draws nothing.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	public FateItemAdapter(Fate tab) {
		this.main = tab;
	}

	/**
	 * Empties the three lists without notifying the ListView; clear() adds the notification.
	 */
	public void initList() {
		if (_itemsList != null) {
			_itemsList.clear();
		}
		if (_itemListAll != null) {
			_itemListAll.clear();
		}
		if (_itemsGroupList != null) {
			_itemsGroupList.clear();
		}
	}

	public void syncData() {
		initData();
	}

	public void clear() {
		_itemsGroupList.clear();
		initList();
		notifyDataSetChanged();
	}

	/**
	 * Removes and returns the pool's head, or null when the pool is empty.
	 */
	public ModeSearchItem getSearchItem() {
		if (!_itemListAll.isEmpty())
			return _itemListAll.removeFirst();
		else
			return null;
	}

	/**
	 * Each pass takes at most 30 users (10 rows); a row is begun only while at least three remain
	 * in the pool, so fewer than three stay there for the next pass.
	 */
	private void initData() {
		// With 50 pooled users the loop takes 30 into ten rows and leaves 20. With 7 it fills two
		// rows, then at i=6 only one user remains, so that user stays pooled and the later
		// iterations do nothing.
		if (_itemListAll != null) {
			int x = 0;
			int count = 30;
			for (int i = 0; i < count; i++) {
				// Once a row is begun (x is 1 or 2) the condition holds regardless of pool size,
				// so the row is finished from the at least three users that were there when it
				// started.
				if (x != 0 || _itemListAll.size() >= 3) {
					ModeSearchItem _item = getSearchItem();
					if (_item == null) {
						break;
					}

					if (_item != null && x == 0) {
						_itemGroup = new ModeSearchItemGroup();
						// The index is the loop counter, so it counts within this pass only: 0, 3
						// and 6 for the first three rows, restarting at 0 on the next pass.
						_itemGroup.setIndex(i);
						_itemGroup.getThrees()[0] = _item;
						x = 1;
					} else if (_item != null && x == 1) {
						_itemGroup.getThrees()[1] = _item;
						x = 2;
					} else if (_item != null && x == 2) {
						_itemGroup.getThrees()[2] = _item;
						x = 0;
						_itemsGroupList.add(_itemGroup);
					}
					// Every taken user is also appended here, which keeps the flat list in step
					// with the groups.
					_itemsList.add(_item);
				}
			}
			// Notifies even when no user was taken.
			notifyDataSetChanged();
		}
	}

	public LinkedList<ModeSearchItem> get_searchList() {
		return _itemListAll;
	}

	/**
	 * Replaces the pool by reference, so later appends from onGetFateSuccess go into the list
	 * passed here.
	 */
	public void set_searchList(LinkedList<ModeSearchItem> _searchList) {
		this._itemListAll = _searchList;
	}

	public void AddType(int mResource) {

	}

	/**
	 * Counts rows, not users, the same as getCount.
	 */
	public int getItemCount() {
		return _itemsGroupList.size();
	}

	// 获取当前Item的个数
	@Override
	public int getCount() {
		return _itemsGroupList.size();
	}

	// 获取当前条目
	@Override
	public Object getItem(int position) {

		return _itemsGroupList.get(position);
	}

	// 获取当前条目ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the flat list and the tapped user's index in SearchManager first, then starts
	 * UserDetails with an isring flag taken from the called-user lookup. Any exception is logged
	 * by its message only.
	 */
	private void transfer(String uid, int index) {
		try {

			SearchManager.getInstance().set__mListItemsIndex(index);
			SearchManager.getInstance().set__mListItems(_itemsList);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("uid", null);
			boolean ring = MainApplication.getInstance()
					.getDataMagager()
					.getCalledUser(
							main.getUidOwner() + "," + uid);
			bundle.putBoolean("isring", ring);
			intent.putExtras(bundle);

			intent.setClass(main, UserDetails.class);
			main.startActivity(intent);
		} catch (Exception ex) {
			Log.i("", ex.getMessage());
		}
	}

	// 下得到视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are keyed by position and convertView is ignored, so each position is inflated
		// once and keeps its randomly chosen layout on later binds.
		View view = mapViews.get(position);
		final ModeSearchItemGroup _item = _itemsGroupList.get(position);

		// The third slot uses the small avatar by default; the two taller layouts switch it to the
		// big avatar, but only when the view is first inflated.
		String image3 = _item.getThrees()[2].getSmall_avatar();

		ViewHolder holder = new ViewHolder();
		if (view == null) {
			// Math.random()*6 truncates to 0..5, so each taller layout is chosen with a chance of
			// 1 in 6 and the default layout with 4 in 6.
			int r = (int) (Math.random() * 6);
			if (r == 1) {
				view = main.getLayoutInflater().inflate(R.layout.search_fate_item1, parent, false);
				image3 = _item.getThrees()[2].getBig_avatar();
				LinearLayout line = (LinearLayout) view.findViewById(R.id.search_fate_LinearLayout);
				if (line != null) {
					ViewGroup.LayoutParams lp = line.getLayoutParams();
					// The height comes from screen width W with integer division left to right.
					// For W 1080: 1080/3=360, *10=3600, /4=900 pixels. The default layout gets
					// 360*5/4=450, half as tall.
					lp.height = main.W / 3 * 10 / 4;
					line.setLayoutParams(lp);
				}
			} else if (r == 2) {
				view = main.getLayoutInflater().inflate(R.layout.search_fate_item11, parent, false);
				image3 = _item.getThrees()[2].getBig_avatar();
				LinearLayout line = (LinearLayout) view.findViewById(R.id.search_fate_LinearLayout);
				if (line != null) {
					ViewGroup.LayoutParams lp = line.getLayoutParams();
					lp.height = main.W / 3 * 10 / 4;
					line.setLayoutParams(lp);
				}
			} else {
				view = main.getLayoutInflater().inflate(R.layout.search_fate_item111, parent, false);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_fate_item1);
				ViewGroup.LayoutParams lp = layout.getLayoutParams();
				lp.height = main.W / 3 * 5 / 4;
				layout.setLayoutParams(lp);
			}

			holder.text1 = (TextView) view.findViewById(R.id.fade_textview1);
			holder.image1 = (ImageView) view.findViewById(R.id.fade_imageview1);
			holder.imageButton1 = (ImageView) view.findViewById(R.id.fade_imageview1_x);

			holder.text2 = (TextView) view.findViewById(R.id.fade_textview2);
			holder.image2 = (ImageView) view.findViewById(R.id.fade_imageview2);
			holder.imageButton2 = (ImageView) view.findViewById(R.id.fade_imageview2_x);

			holder.text3 = (TextView) view.findViewById(R.id.fade_textview3);
			holder.image3 = (ImageView) view.findViewById(R.id.fade_imageview3);
			holder.imageButton3 = (ImageView) view.findViewById(R.id.fade_imageview3_x);

			holder.nickname3 = (TextView) view.findViewById(R.id.fade_textview3_nickname);

			view.setTag(holder);
			mapViews.put(position, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// findViewById returns null when the inflated layout lacks an id, so each text view is
		// checked before it is set.
		if (holder.text1 != null)
		{
			holder.text1.setText(_item.getThrees()[0].getAge() + "岁");
		}

		if (holder.text2 != null)
		{
			holder.text2.setText(_item.getThrees()[1].getAge() + "岁");
		}

		if (holder.text3 != null)
		{
			holder.text3.setText(_item.getThrees()[2].getAge() + "岁");
		}

		if (holder.nickname1 != null)
			holder.nickname1.setText(_item.getThrees()[0].getNickname());

		if (holder.nickname3 != null)
			holder.nickname3.setText(_item.getThrees()[2].getNickname());

		// Each resolved path is set as the tag of its image view, and then loaded asynchronously
		// through the shared image loader with a MyLoadListner bound to that view.
		String img0 = Util.getImagePath(_item.getThrees()[0].getSmall_avatar());
		String img1 = Util.getImagePath(_item.getThrees()[1].getSmall_avatar());
		String img2 = Util.getImagePath(image3);
		holder.image1.setTag(img0);
		holder.image2.setTag(img1);
		holder.image3.setTag(img2);
		PhotosManager.getInstance().getImageLoader()
				.loadImage(img0, PhotosManager.getInstance().getOptions(), new MyLoadListner(holder.image1));
		PhotosManager.getInstance().getImageLoader()
				.loadImage(img1, PhotosManager.getInstance().getOptions(), new MyLoadListner(holder.image2));
		PhotosManager.getInstance().getImageLoader()
				.loadImage(img2, PhotosManager.getInstance().getOptions(), new MyLoadListner(holder.image3));

		String uid0 = _item.getThrees()[0].getUid();
		// The heart index for each slot is row*3+slot, matching that user's position in the flat
		// list.
		ringManager(uid0, holder.imageButton1, position * 3);
		String uid1 = _item.getThrees()[1].getUid();
		ringManager(uid1, holder.imageButton2, position * 3 + 1);
		String uid2 = _item.getThrees()[2].getUid();
		ringManager(uid2, holder.imageButton3, position * 3 + 2);

		holder.image1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = _item.getThrees()[0].getUid();
				transfer(uid, position * 3);
			}
		});

		holder.image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = _item.getThrees()[1].getUid();
				transfer(uid, position * 3 + 1);
			}
		});

		holder.image3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = _item.getThrees()[2].getUid();
				transfer(uid, position * 3 + 2);
			}
		});

		// Hearts are redrawn from the stored called state on every bind, so a reused cached row
		// shows the current state.
		setCalledState(holder.imageButton1, uid0);
		setCalledState(holder.imageButton2, uid1);
		setCalledState(holder.imageButton3, uid2);

		return view;
	}

	/**
	 * With owner "7" and uid "42" the key is "7,42"; true shows __heart_1, false shows __heart_0.
	 */
	private void setCalledState(ImageView image, String uid) {
		boolean called = MainApplication.getInstance()
				.getDataMagager()
				.getCalledUser(
						main.getUidOwner() + "," + uid);
		if (called) {
			image.setImageResource(R.drawable.__heart_1);
		} else {
			image.setImageResource(R.drawable.__heart_0);
		}
	}

	private void ringManager(final String uid, final ImageView imageButton, final int position) {
		if (imageButton != null) {
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the index and the user against the list at click time, since the
					// lists may have been cleared or refilled after the row was bound.
					if (position < _itemsList.size()) {
						ModeSearchItem _item = _itemsList.get(position);
						if (_item == null || !uid.equals(_item.getUid())) {
							return;
						}
						boolean ring = MainApplication.getInstance()
								.getDataMagager()
								.getCalledUser(
										main.getUidOwner() + "," + uid);
						// A user who was already called only gets a toast. Otherwise Ring is sent
						// with source "home", and the item, stamped with the owner, is passed to
						// createRing before the heart is redrawn from a fresh lookup.
						if (ring) {
							Show.showFailToast(main, "已打过招呼！");
						} else {
							UsersManager.getInstance().Ring(uid,
									"home", main);
							_item.setUidowner(main.getUidOwner());
							MainApplication.getInstance()
									.getDataMagager()
									.createRing(_item,
											main.getUidOwner());

						}
						setCalledState(imageButton, uid);
					}
				}
			});
		}

	}

	public void _getFate(final boolean init, String province) {
		try {

			RequestParams params = new RequestParams();
			// The province filter is left out when the value is null or the literal 省份.
			if (province != null && !province.equals("省份"))
				params.add("province", province);
			// After the last page, paging wraps to page 1 and all rows are cleared so the list
			// starts over.
			if (page_current > pages_total) {
				this.page_current = 1;
				clear();
			}

			// Caps the list: at 100 or more rows, everything is cleared before the next page is
			// requested.
			if (_itemsGroupList.size() >= 100) {
				clear();
			}
			// Page 3 gives "?page=3&per_page=60". Sixty users take two passes of initData, so a
			// fresh page in an empty pool leaves 30 queued until the next successful response.
			String _url = String.format("?page=%d&per_page=60",
					page_current);
			HttpClientUtil.search(_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A failed request clears all rows, stops the refresh and shows the error
					// indicator.
					clear();
					main.mPullRefreshListView.onRefreshComplete();
					main.setProgressBarHide();
					main.setErrorProgressBarShow();
					NetworkUtils.networkCheck(main);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) throws JsonSyntaxException,
						JsonIOException {
					main.setProgressBarHide();
					main.setErrorProgressBarHide();
					// Decoded with the platform default charset.
					String result = new String(responseBody);
					onGetFateSuccess(init, result);
					// Incremented after onGetFateSuccess has set page_current to the server's
					// page, so the next request asks for the following page. On an error response
					// or a parse failure, the previous value is incremented instead.
					page_current++;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			Logg.i("", "访问错误=" + ex.getMessage());
		}
	}

	/**
	 * 获取服务器数据，更新页面
	 * @param init
	 * @param result
	 */
	private void onGetFateSuccess(boolean init, String result) {

		Gson gson = new Gson();
		// The refresh completes before parsing, so the pull indicator stops even when parsing
		// fails.
		main.mPullRefreshListView.onRefreshComplete();
		MainApplication app = (MainApplication) main.getApplicationContext();
		try {
			ModeSearchResult msr = gson.fromJson(result,
					ModeSearchResult.class);
			// Negative error codes go to errorCode and leave the rows and page counters unchanged.
			if (msr.getError() < 0) {
				app.errorCode(msr, main);
			} else {
				pages_total = msr.getTotal_pages();
				page_current = msr.getCurrent_page();
				// The page counters are already updated when a null list returns early.
				if (msr.getList() == null)
					return;
				// Both branches append and then run initData, since syncData only calls initData.
				if (init) {
					_itemListAll.addAll(msr.getList());
					initData();
				} else {
					_itemListAll.addAll(msr.getList());
					syncData();
				}
			}
		} catch (JsonSyntaxException e) {

		} catch (JsonParseException e) {

		} catch (Exception e) {

		}

	}

	/**
	 * Holds the views found at inflation; nickname1 and nickname2 are never assigned, so they stay
	 * null.
	 */
	private static class ViewHolder {
		TextView text1, text2, text3, nickname1, nickname2, nickname3;
		ImageView image1, image2, image3, imageButton1, imageButton2, imageButton3;
	}

}
