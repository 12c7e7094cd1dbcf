/*
 * Supplies ViewPager pages from a linked list of recommended users fetched from the search
 * endpoint. Each page loads one user's large avatar and opens the detail screen when tapped.
 * Fetched results are appended to the list, and clearing is left to the activity, which holds the
 * same list through getData. getItemPosition returning POSITION_NONE makes every
 * notifyDataSetChanged rebuild all pages. Network and parse outcomes are reported back through the
 * activity's progress, error and user-info methods.
 */
package com.lanbetia.tab1.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.MainApplication;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.SearchManager;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeSearchResult;
import com.lanbetia.tab2.search.UserDetails;

import java.util.LinkedList;

import org.apache.http.Header;

public class RecommendPagerAdapter extends PagerAdapter
{

	/**
	 * This single list backs the pages; the activity clears it through getData, and transfer hands
	 * it to SearchManager.
	 */
	LinkedList<ModeSearchItem> _itemListAll = new LinkedList<ModeSearchItem>();

	private Recommand_PagerAvtivity context;
	private ModeSearchItem cItem;

	public RecommendPagerAdapter(Recommand_PagerAvtivity context)
	{
		this.context = context;
	}

	float downX = 0;
	float upX = 0;

	@Override
	public int getCount()
	{
		return _itemListAll.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Reporting every page as gone makes the ViewPager destroy and rebuild all pages, so a
		// cleared or extended list always shows.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		// The inflated view itself is the page key returned below, which matches the identity
		// check in isViewFromObject.
		View view = View.inflate(context, R.layout._andy_recommend_img_item, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.recommend_item_image);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.image_load_pb);

		String imgPth = Util.getImagePath(_itemListAll.get(position).getBig_avatar());
		PhotosManager.getInstance().getImageLoader()
				.displayImage(imgPth, iv, PhotosManager.getInstance().getOptions(), new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{

						pb.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						pb.setVisibility(View.GONE);
						// Scales the loaded image to 320x400 dp whatever the pager size; at
						// density 2 that is 640x800 px.
						Bitmap img = Bitmap.createScaledBitmap(loadedImage,
								(int) dip2px(context, 320), (int) dip2px(context, 400), true);
						iv.setImageBitmap(img);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
					}
				});

		ModeSearchItem item = _itemListAll.get(position);
		// Refreshes the name and info from the pager's current item, not from this position,
		// because neighbouring pages are built ahead of being shown.
		context.initUserBaseInfo(getCurrentItem(context.getCurrentItem()));

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// position is fixed when the page is built; the uid is read from the list at tap
				// time.
				String uid = _itemListAll.get(position).getUid();
				transfer(uid, position);
			}
		});
		container.addView(view);
		return view;
	}

	/**
	 * Each call requests page 1 with up to 60 users; the province filter is sent only when it is
	 * non-null and not the placeholder "省份".
	 */
	public void getAllUserInfo(final boolean init, String province)
	{

		int page_current = 1;
		try
		{
			RequestParams params = new RequestParams();
			if (province != null && !province.equals("省份"))
			{
				params.add("province", province);
			}
			String _url = String.format("?page=%d&per_page=60", page_current);

			HttpClientUtil.search(_url, params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart()
				{
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					// A failure hides the spinner, shows the error panel and runs the network
					// check.
					context.setProgressBarHide();
					context.setErrorProgressBarShow();
					NetworkUtils.networkCheck(context);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
						throws JsonSyntaxException, JsonIOException
				{
					context.setProgressBarHide();
					context.setErrorProgressBarHide();
					String result = new String(responseBody);
					onGetFateSuccess(init, result);

				}
			});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * A negative error code goes to MainApplication.errorCode; otherwise the items are appended
	 * and the pages rebuilt. Parse exceptions are caught, leaving the list unchanged.
	 */
	private void onGetFateSuccess(boolean init, String result)
	{
		Gson gson = new Gson();
		MainApplication app = ((MainApplication) context.getApplicationContext());
		try
		{
			ModeSearchResult msr = gson.fromJson(result, ModeSearchResult.class);
			if (msr.getError() < 0)
			{
				app.errorCode(msr, context);
			}
			else
			{
				LinkedList<ModeSearchItem> data = msr.getList();
				_itemListAll.addAll(data);
				notifyDataSetChanged();
			}
		}
		catch (JsonSyntaxException e)
		{
		}
		catch (JsonParseException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rings the user at the pager's current index with the source "home"; it does nothing when the
	 * list is empty or no page views exist.
	 */
	public void ringButtonClick()
	{

		if (_itemListAll.size() > 0 && context.getCurrentIndex() != -1)
		{
			String uid = _itemListAll.get(context.getCurrentIndex()).getUid();// 获取所点击的用户
			UsersManager.getInstance().Ring(uid, "home", context);
		}

	}

	public ImageView getImageView()
	{
		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(Color.WHITE);
		iv.setPadding(15, 15, 15, 15);
		return iv;
	}

	public LinkedList<ModeSearchItem> getData()
	{
		return _itemListAll;
	}

	/**
	 * cItem is only what callers store here; currentModesItem instead reads the pager position.
	 */
	public void setcurrentModesItem(ModeSearchItem item)
	{
		cItem = item;
	}

	public ModeSearchItem getcurrentModesItem()
	{
		return cItem;
	}

	public ModeSearchItem currentModesItem()
	{
		return (_itemListAll.size() > 0 && context.getCurrentIndex() != -1) ? _itemListAll.get(context.getCurrentIndex())
				: null;
	}

	/**
	 * Passes the tapped index and the whole list through the SearchManager singleton; the intent's
	 * uid extra is set to null.
	 */
	private void transfer(String uid, int index)
	{
		try
		{

			SearchManager.getInstance().set__mListItemsIndex(index);
			SearchManager.getInstance().set__mListItems(_itemListAll);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("uid", null);
			intent.putExtras(bundle);
			intent.setClass(context, UserDetails.class);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			Log.i("", e.getMessage());
		}
	}

	/**
	 * Same rounding as the activity's helper: 320 dp at density 1.5 gives 480.5, which becomes
	 * 480.
	 */
	private float dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

	/**
	 * Returns null when position is at or past the end, for example any position on an empty list.
	 */
	public ModeSearchItem getCurrentItem(int position)
	{
		return (_itemListAll != null && _itemListAll.size() > position) ? _itemListAll.get(position) : null;
	}
}
