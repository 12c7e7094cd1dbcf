/*
 * Full-size viewer for an album placed in UsersManager before launch. onCreate reads the photos,
 * start position and nickname, clamps the position, and shows one ImageView page per photo. The
 * title follows the selected page through showTitle, both at start and on every page change.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.norravio.main.R;
import com.lanbetia.model.ModeAlbum;
import com.lanbetia.model.ModeAlbumPhoto;

import java.util.LinkedList;

/**
 * 照片大图：相册（照片、起始位置、昵称）由打开者先放进 UsersManager，左右翻页查看。
 */
public class UserCenterPhotosPager extends AActivity {
	/**
	 * Stays an empty list when no album or no photo list was passed, which gives zero pages.
	 */
	LinkedList<ModeAlbumPhoto> _photos = new LinkedList<ModeAlbumPhoto>();
	String _nickname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_photos_pager);

		int position = 0;
		ModeAlbum album = UsersManager.getInstance().get_userAlbum();
		if (album != null) {
			if (album.getAlbums() != null) {
				_photos = album.getAlbums();
			}
			position = album.getPosition();
			_nickname = album.getNickname();
		}
		// An out-of-range start, such as position 5 with 3 photos or any position with none, falls
		// back to page 0.
		if (position < 0 || position >= _photos.size()) {
			position = 0;
		}
		AppGlobal.getInstance().topBannerLeft(this, "", null);
		showTitle(position);

		ViewPager _viewpager = (ViewPager) findViewById(R.id.user_center_photos_pager_viewpager);
		_viewpager.setAdapter(new PhotosPagerAdapter());
		_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// The title for the start page was already set above, so starting at page 0, which fires
		// no page change, still has a title.
		_viewpager.setCurrentItem(position);
	}

	/**
	 * 标题如 "小美 2/5"；没有昵称时只显示页码。
	 */
	private void showTitle(int position) {
		TextView center = (TextView) findViewById(R.id.top_center);
		if (center != null) {
			// For example, position 1 of 5 photos gives "2/5", with the nickname and a space in
			// front when present; with no photos the count part is empty.
			String title = _photos.size() == 0 ? "" : (position + 1) + "/" + _photos.size();
			if (_nickname != null) {
				title = _nickname + " " + title;
			}
			center.setText(title);
		}
	}

	private class PhotosPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return _photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returned for it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(UserCenterPhotosPager.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ModeAlbumPhoto photo = _photos.get(position);
			// 头像只有大图；相册照片优先大图，没有时用小图。
			String src = photo.getBig() != null ? photo.getBig() : photo.getSmall();
			PhotosManager.getInstance().displayImage(Util.getImagePath(src), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so only pages the ViewPager keeps near
			// the current one stay in the container.
			container.removeView((View) object);
		}
	}
}
