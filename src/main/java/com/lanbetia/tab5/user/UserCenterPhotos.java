/*
 * Runs the owner's album screen. onCreate wires the grid and the upload button and then calls
 * getAlbum(), whose reply replaces _photos through syncData. Uploads come back from
 * CameraManager's pick, shoot and crop steps in onActivityResult and go to uploadPhoto. Deletes go
 * through confirmDelete and deletePhoto. Uploads and deletes share ResultHandler, so the grid is
 * reloaded from the server after each change. Tapping a photo hands a copy of the list to the
 * pager activity through UsersManager.
 */
package com.lanbetia.tab5.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.camera.CameraManager;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norravio.main.R;
import com.lanbetia.model.ModeAlbum;
import com.lanbetia.model.ModeAlbumPhoto;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 我的相册：读取自己的照片（API_ALBUMS），选图裁切后上传到相册，长按删除一张。
 * 点击照片用 UserCenterPhotosPager 看大图。
 */
public class UserCenterPhotos extends AActivity {
	/**
	 * Read from the "actionid" extra and null when it is absent; it is only passed on to the top
	 * banner.
	 */
	String actionid;
	CameraManager cameraManager;
	GridView _gridview;
	TextView _textempty;
	PhotosAdapter _adapter;
	/**
	 * syncData replaces this list rather than changing it, and the adapter reads this field on
	 * every call, so reassigning it and calling notifyDataSetChanged is enough.
	 */
	LinkedList<ModeAlbumPhoto> _photos = new LinkedList<ModeAlbumPhoto>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_photos);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}
		AppGlobal.getInstance().topBannerLeft(this, "我的相册", actionid);
		// Must exist before the upload button is used; the results of its pick, shoot and crop
		// steps return in onActivityResult.
		cameraManager = new CameraManager(this);

		_textempty = (TextView) findViewById(R.id.user_center_photos_textview_empty);
		_gridview = (GridView) findViewById(R.id.user_center_photos_gridview);
		_adapter = new PhotosAdapter();
		_gridview.setAdapter(_adapter);
		_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position equals the index in _photos, because the adapter maps
				// positions straight onto that list.
				startPagerActivity(position);
			}
		});
		_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				confirmDelete(_photos.get(position));
				return true;
			}
		});

		Button _upload = (Button) findViewById(R.id.user_center_photos_button_upload);
		_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen image does not come back here; it returns later through
				// onActivityResult.
				cameraManager.doPickPhotoAction();
			}
		});

		getAlbum();
	}

	/**
	 * 相册的回答与用户资料同形：error、error_reason 和 albums（照片列表）。
	 */
	public void getAlbum() {
		ModeUser _owner = UsersManager.getInstance().getUserOwner();
		// With no logged-in owner, the request is sent with an empty uid.
		String uid = _owner == null ? "" : _owner.getUid();
		// The dialog is dismissed in both callbacks before anything else runs.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在加载相册...", true);
		HttpClientUtil.getAlbum(uid, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				try {
					ModeUser result = new Gson().fromJson(new String(responseBody), ModeUser.class);
					// A null parse, such as from an empty body, leaves the grid unchanged.
					if (result == null) {
						return;
					}
					// A negative error means the server refused the request; zero or more carries
					// the album list.
					if (result.getError() < 0) {
						Show.showFailToast(UserCenterPhotos.this, result.getError_reason());
					} else {
						syncData(result.getAlbums());
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Show.showFailToast(UserCenterPhotos.this, "网络不给力，请稍后重试");
			}
		});
	}

	private void syncData(LinkedList<ModeAlbumPhoto> list) {
		// A null album becomes an empty list, so getCount never sees null, and an empty list shows
		// the empty-text view.
		_photos = list == null ? new LinkedList<ModeAlbumPhoto>() : list;
		_adapter.notifyDataSetChanged();
		_textempty.setVisibility(_photos.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 与 UserDetailsManager 一样，相册经 UsersManager 交给看大图的页面。
	 */
	private void startPagerActivity(int position) {
		ModeAlbum album = new ModeAlbum();
		// The pager gets a copy, so the next syncData here does not change what it shows.
		album.setAlbums(new LinkedList<ModeAlbumPhoto>(_photos));
		album.setPosition(position);
		ModeUser _owner = UsersManager.getInstance().getUserOwner();
		if (_owner != null) {
			album.setNickname(_owner.getNickname());
		}
		// Must be set before startActivity, because the pager reads it in its onCreate.
		UsersManager.getInstance().set_userAlbum(album);
		startActivity(new Intent(this, UserCenterPhotosPager.class));
	}

	private void confirmDelete(final ModeAlbumPhoto photo) {
		new AlertDialog.Builder(this).setMessage("确定删除这张照片吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the photo captured at long-press time, even if the grid has
						// reloaded since then.
						deletePhoto(photo);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void deletePhoto(ModeAlbumPhoto photo) {
		// Deletes by the photo's server id; on success the handler shows its "删除成功" message.
		HttpClientUtil.deleteAumbyid(photo.getId(), new ResultHandler("删除成功"));
	}

	/**
	 * 照片放在 "file" 里上传到 API_ALBUMS，与上传头像相同。
	 */
	private void uploadPhoto(byte[] myByteArray) {
		RequestParams params = new RequestParams();
		// The file name's JPEG type matches the compression done in onActivityResult.
		params.put("file", new ByteArrayInputStream(myByteArray), "image.jpeg");
		HttpClientUtil.post(Constants.API_ALBUMS, params, new ResultHandler("上传成功"));
	}

	/**
	 * 上传与删除的回答：error 小于 0 提示 error_reason，否则提示成功并重新读取相册。
	 */
	private class ResultHandler extends AsyncHttpResponseHandler {
		String success;
		ProgressDialog dialog;

		ResultHandler(String success) {
			this.success = success;
			// The dialog opens when the handler is built, which is when the request is made, so
			// each request gets its own dialog.
			dialog = ProgressDialog.show(UserCenterPhotos.this, null, "请稍候...", true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			dialog.dismiss();
			try {
				// A body that does not parse falls through to the success path; only a parsed
				// negative error stops it.
				ModeError result = new Gson().fromJson(new String(responseBody), ModeError.class);
				if (result != null && result.getError() < 0) {
					Show.showFailToast(UserCenterPhotos.this, result.getError_reason());
					return;
				}
			} catch (Exception e) {
			}
			Show.showSuccessToast(UserCenterPhotos.this, success);
			// The calling screen receives RESULT_OK when this one finishes, so it can tell the
			// photos changed.
			setResult(Activity.RESULT_OK);
			getAlbum();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dialog.dismiss();
			Show.showFailToast(UserCenterPhotos.this, "网络不给力，请稍后重试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 与 UserCenterModified 换头像相同：999 选图，1000 拍照，100 裁切完成后上传。
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 999:
				try {
					// Any exception from the pick result ends handling for this result without a
					// message, and no upload follows.
					cameraManager.selectPicResult(data);
				} catch (Exception e) {
				}
				break;
			case 1000:
				cameraManager.takePhotoResult();
				break;
			case 100:
				try {
					// A null bitmap means the crop returned nothing, so nothing is uploaded.
					Bitmap bitmap = cameraManager.cropResult(data);
					if (bitmap == null) {
						break;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// JPEG quality 85 out of 100; the bytes go straight to uploadPhoto.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					uploadPhoto(out.toByteArray());
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Thumbnail grid read directly from the _photos field; each item id is its position.
	 */
	private class PhotosAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return _photos.size();
		}

		@Override
		public Object getItem(int position) {
			return _photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(UserCenterPhotos.this);
				// Cells are 100 dp tall, which is 200 px at density 2.0; the width fills the
				// column.
				int size = (int) (getResources().getDisplayMetrics().density * 100);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Recycled views are given the current photo's small image on every call.
			PhotosManager.getInstance().displayImage(Util.getImagePath(_photos.get(position).getSmall()), imageView);
			return imageView;
		}
	}
}
