/*
 * Feeds a grid of a user's album thumbnails from a list of ModeAlbumPhoto. Each cell loads the
 * photo's small image through the shared PhotosManager image loader and shows a progress bar that
 * is filled in by percentage during the download and hidden on success or failure. When there are
 * more than five photos, the fifth cell shows a fixed "more" drawable instead of its photo.
 * setItemData swaps in a new list and redraws the grid.
 */
package com.lanbetia.tab2.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.main.manager.PhotosManager;
import com.app.util.Util;
import com.norravio.main.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeAlbumPhoto;

import java.util.LinkedList;

public class UserDetailPhotoAdapter extends BaseAdapter {

	/**
	 * Must not be null: getCount and getView call it directly.
	 */
	private  LinkedList<ModeAlbumPhoto> listItems ; 
	LayoutInflater inflater;  
	Context context;  
	 
	public UserDetailPhotoAdapter(LinkedList<ModeAlbumPhoto> listItems,LayoutInflater inflater,Context context) {
		super();  
		this.listItems = listItems; 
		this.inflater = inflater;
		this.context = context;
	}

	public void setItemData(LinkedList<ModeAlbumPhoto> listItems){
		this.listItems = listItems; 
		notifyDataSetChanged();
	} 

	@Override
	public int getCount() { 
		return listItems.size();
	} 
	
	@Override
	public Object getItem(int position) { 
		// Always null. Rows are built from listItems by position.
		return null;
	}

	@Override
	public long getItemId(int position) { 
		return position;
	} 
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A recycled cell keeps its ViewHolder in the view tag, so lookups by id happen only when
		// a cell is first inflated.
		if (view == null){
			view = inflater.inflate(R.layout.user_center_guestitem_grid, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.imageView = (ImageView) view.findViewById(R.id.usercenter_guestitem_image);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.usercenter_guestitem_progress);
			view.setTag(holder);
			 
		}else{
			holder = (ViewHolder) view.getTag();
		}
		String imgs = Util.getImagePath(listItems.get(position).getSmall());
		// the fifth cell shows a fixed drawable when there are more photos
		if(position == 4 && listItems.size() >5)
			imgs = "drawable://" + R.drawable._guest_more;
		 
		// A final copy is needed so the anonymous listeners can reach the holder.
		final ViewHolder finalHolder = holder;
		PhotosManager.getInstance().getImageLoader().displayImage(imgs, holder.imageView, PhotosManager.getInstance().getOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						finalHolder.progressBar.setProgress(0);
						finalHolder.progressBar.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String  imageUri, View view, FailReason failReason) {
						finalHolder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String  imageUri, View view, Bitmap loadedImage) {
						finalHolder.progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String  imageUri, View view, int current, int total) {
						// Converts bytes to a percentage, e.g. 512 of 2048 gives 25.
						finalHolder.progressBar.setProgress(Math.round(100.0f * current / total));
					}
				}
		);
		 
		return view;
		
	}



	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}
 
}
