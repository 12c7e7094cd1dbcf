/*
 * Adapter for a grid of welcome users' small avatars. It holds one list that syncData clears and
 * refills, and it draws each cell with the imageLoader and options fields of the RegisterWoman_PK
 * screen it was built with.
 */
package com.lanbetia.userregister;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.util.Util;
import com.norravio.main.R;
import com.lanbetia.model.ModeWelcomePkUser;

import java.util.LinkedList;

/**
 * Grid of the welcome users' avatars on RegisterWoman_PK, drawn with that screen's ImageLoader
 * and its rounded-corner options.
 */
public class WelcomeGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private RegisterWoman_PK main;
	private LinkedList<ModeWelcomePkUser> mList;

	/**
	 * The passed list becomes the adapter's own and is cleared by syncData, so it must not be
	 * null.
	 */
	public WelcomeGridAdapter(RegisterWoman_PK main, LinkedList<ModeWelcomePkUser> list) {
		mInflater = LayoutInflater.from(main);
		this.main = main;
		mList = list;
	}

	/**
	 * Copies the given users into the adapter's own list, so later changes to the caller's list
	 * (Register_PK takes users off UsersManager's list) do not change the grid.
	 */
	public void syncData(LinkedList<ModeWelcomePkUser> list) {
		// Passing mList itself would leave the grid empty, because clear runs before addAll.
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_center_guestitem_grid, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.usercenter_guestitem_image);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.usercenter_guestitem_progress);
			// The progress bar is hidden once, when the cell is inflated, and recycled cells keep
			// it hidden.
			if (holder.progress != null) {
				holder.progress.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cells are reused, so the avatar is set again on every call.
		String img = Util.getImagePath(mList.get(position).getSmall_avatar());
		main.imageLoader.displayImage(img, holder.image, main.options);
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		ProgressBar progress;
	}
}
