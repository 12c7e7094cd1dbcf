/*
 * A grid adapter that shows at most five visitor avatars, loaded through ImageLoader with a
 * progress bar per cell. The constructor's count is the total number of visitors, separate from
 * the list size. When that total exceeds five, the fifth cell shows a "more" drawable instead of a
 * visitor.
 */
package com.lanbetia.tab5.user;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.main.manager.Logg;
import com.app.util.Util;
import com.norravio.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeGuest;

import java.util.LinkedList;

/**
 * 访客
 */
public class UserCenterGuestAdapter extends BaseAdapter {

	private LinkedList<ModeGuest> _mListItems;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used only to decide whether the fifth cell becomes the "more" tile.
	 */
	int count = 0;

	public UserCenterGuestAdapter(LinkedList<ModeGuest> mListItems,
			LayoutInflater inflater, int count) {
		this._mListItems = mListItems;
		this.inflater = inflater;
		this.count = count;

	}

	/**
	 * Replaces the list and redraws; count is left unchanged.
	 */
	public void setItemData(LinkedList<ModeGuest> mListItems) {
		this._mListItems = mListItems;
		notifyDataSetChanged();
	}

	/**
	 * Stub, empty and error drawables stand in while loading or on failure; images are cached in
	 * memory and on disk and decoded as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	LayoutInflater inflater;

	@Override
	public int getCount() {
		// Caps the grid at five cells: 3 visitors give 3, and 8 give 5.
		return _mListItems.size() <= 5 ? _mListItems.size() : 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; items are read only from _mListItems by index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		// A new row inflates the layout and caches its views in a ViewHolder; recycled rows reuse
		// the holder from the tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.user_center_guestitem_grid,
					parent, false);
			holder = new ViewHolder();
			assert view != null;
			
			holder.imageView = (ImageView) view
					.findViewById(R.id.usercenter_guestitem_image);

			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.usercenter_guestitem_progress);
			
			holder.image_vip = (ImageView) view
					.findViewById(R.id.search_image_vip);
			// The VIP badge is hidden in every cell.
			if(holder.image_vip != null){
				holder.image_vip.setVisibility(View.GONE);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// position is below getCount, so it never passes the list size and get is always in range.
		String img = Util.getImagePath(_mListItems.get(position).getAvatar());
		// 第五格在访客更多时显示"更多"图片
		if (position == 4 && count > 5)
			img = "drawable://" + R.drawable._guest_more;

		// For example, count 12 with five items makes cell 4 the "more" tile, while count 5 shows
		// the fifth avatar.
		Logg.i("", " ...图片... position=" + position + ",size="
				+ _mListItems.size() + " -img =" + img);

		imageLoader.displayImage(img, holder.imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressBar.setProgress(0);
						holder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Converts bytes to a percentage: 512 of 2048 gives 25.
						holder.progressBar.setProgress(Math.round(100.0f
								* current / total));
					}
				});

		return view;
	}

	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
		ImageView image_vip;
	}
}
