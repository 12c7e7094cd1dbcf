/*
 * Runs the avatar picture flow across activity results. The camera is started with request code
 * 1000 and the gallery with 999. takePhotoResult or selectPicResult then writes a downscaled,
 * upright JPEG to a temp file and opens CropActivity with code 100. cropResult decodes the cropped
 * file, and uploadAvatar posts the picture. pictureUri and pathToPicture carry state between these
 * steps, so the same instance has to live through the whole flow.
 */
package com.app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.lanbetia.model.ModeUploadResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 从相册选图，经 CropActivity 裁剪后上传头像。
 * 请求码：999 相册，1000 拍照，100 裁剪（cropImageUri 可指定其他请求码）。
 */
public class CameraManager {

	private static final int REQUEST_SELECT = 999;
	private static final int REQUEST_TAKE = 1000;
	private static final int REQUEST_CROP = 100;
	/**
	 * Default decode limit; decodeFile keeps halving the image while one more halving would still
	 * leave its longest side at or above this.
	 */
	private static final int MAX_SIDE = 1024;

	private final Activity activity;
	/**
	 * Set to the camera's output file before capture, or to the picked item after a gallery
	 * selection.
	 */
	private Uri pictureUri;
	/**
	 * Local path of the current picture; after cropImageUri it points at the temp file handed to
	 * CropActivity.
	 */
	private String pathToPicture;

	public CameraManager(Activity activity) {
		this.activity = activity;
	}

	public Uri getPictureUri() {
		return pictureUri;
	}

	public void setPictureUri(Uri pictureUri) {
		this.pictureUri = pictureUri;
	}

	public String getPathToPicture() {
		return pathToPicture;
	}

	public void setPathToPicture(String pathToPicture) {
		this.pathToPicture = pathToPicture;
	}

	/** 弹出选择：拍照 或 从相册选择 */
	public void doPickPhotoAction() {
		new AlertDialog.Builder(activity).setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							doTakePicture(null);
						} else {
							doSelectPicture(null);
						}
					}
				}).show();
	}

	/** 拍照，照片存到 pictureUri，返回请求码 1000 */
	public void doTakePicture(View v) {
		// A timestamped name keeps captures from overwriting each other. The camera writes into
		// this file through EXTRA_OUTPUT, which is why pictureUri must still be set when
		// takePhotoResult runs.
		File file = new File(imageDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		pictureUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		try {
			activity.startActivityForResult(intent, REQUEST_TAKE);
		} catch (ActivityNotFoundException e) {
			Show.showFailToast(activity, "没有可用的相机");
		}
	}

	/** 从相册选图，返回请求码 999 */
	public void doSelectPicture(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_SELECT);
		} catch (ActivityNotFoundException e) {
			Show.showFailToast(activity, "没有可用的相册");
		}
	}

	/** 相册返回：裁剪所选图片，裁剪结果返回请求码 100 */
	public void selectPicResult(Intent data) {
		// A cancelled pick gives no Intent or no Uri, and then no state changes.
		if (data == null || data.getData() == null) {
			return;
		}
		pictureUri = data.getData();
		// Resolved here so cropImageUri can reuse this file instead of resolving the Uri again.
		pathToPicture = getPathFromGallery(pictureUri);
		cropImageUri(pictureUri, Constants._P_W, Constants._P_H, REQUEST_CROP);
	}

	/** 拍照返回：裁剪照片，裁剪结果返回请求码 100 */
	public void takePhotoResult() {
		if (pictureUri == null) {
			return;
		}
		// For the file Uri built in doTakePicture, the path is the camera's output file itself.
		pathToPicture = pictureUri.getPath();
		cropImageUri(pictureUri, Constants._P_W, Constants._P_H, REQUEST_CROP);
	}

	/** 裁剪返回：读出裁剪后的图片，失败时为 null */
	public Bitmap cropResult(Intent data) {
		Uri uri = data == null ? null : data.getData();
		// Falls back to pathToPicture, the temp file handed to CropActivity, when the result
		// carries no Uri.
		String path = uri != null ? uri.getPath() : pathToPicture;
		return path == null ? null : decodeFile(new File(path));
	}

	/**
	 * 把图片复制到临时文件（按输出尺寸缩小）后打开 CropActivity 裁剪，裁剪结果写回该临时文件，
	 * pathToPicture 指向它。
	 */
	public void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Prefers the already-known local file; otherwise it resolves the Uri, which may copy the
		// content into a new file.
		String source = pathToPicture != null && new File(pathToPicture).isFile() ? pathToPicture
				: getPathFromGallery(uri);
		if (source == null) {
			Show.showFailToast(activity, "图片读取失败");
			return;
		}
		// The limit is the larger of 1024 and twice the bigger output side. With a 300×300 output
		// it is max(1024, 600) = 1024.
		Bitmap bmp = decodeFile(new File(source), Math.max(MAX_SIDE, 2 * Math.max(outputX, outputY)));
		if (bmp == null) {
			Show.showFailToast(activity, "图片读取失败");
			return;
		}
		// A fixed name, so each crop overwrites the previous temp file.
		File temp = new File(imageDir(), "crop_temp.jpg");
		try {
			OutputStream out = new FileOutputStream(temp);
			// The bitmap saved here already has the EXIF rotation applied by decodeFile, so the
			// crop screen gets an upright image.
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (Exception e) {
			Show.showFailToast(activity, "图片保存失败");
			return;
		}
		pathToPicture = temp.getAbsolutePath();
		Intent intent = new Intent(activity, CropActivity.class);
		intent.putExtra("img", pathToPicture);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 所选图片能读出且不是目标尺寸时需要裁剪 */
	public boolean photoIsCrop(Context context, Intent data) {
		String path = pathToPicture;
		if (path == null && data != null && data.getData() != null) {
			path = getPathFromGallery(data.getData());
		}
		if (path == null) {
			return false;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// Only bounds are decoded, so the size is read without loading pixels. A 300×300 file
		// gives false, 640×480 gives true, and an unreadable file (size 0 or less) gives false.
		return o.outWidth > 0 && o.outHeight > 0 && (o.outWidth != Constants._P_W || o.outHeight != Constants._P_H);
	}

	/** 相册 Uri 对应的文件路径；取不到时把内容复制到临时文件 */
	public String getPathFromGallery(Uri uri) {
		if (uri == null) {
			return null;
		}
		// File Uris and Uris without a scheme are taken as plain paths.
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Tries the media store's DATA column first; the path is used only if that file can be
			// read.
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			// 继续尝试复制内容
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Otherwise the content is streamed into a new timestamped file in 8 KB chunks, so a path
		// can be returned even when the provider exposes no file.
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File copy = new File(imageDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return copy.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/** 按较小的采样读出图片并按 EXIF 方向摆正，读不出时为 null */
	public Bitmap decodeFile(File f) {
		return decodeFile(f, MAX_SIDE);
	}

	private Bitmap decodeFile(File f, int maxSide) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while one more halving would still leave the longest side at least
		// maxSide. Example: 4000 px with maxSide 1024. 4000/2 = 2000 sets sample to 2, then 4000/4
		// = 1000 is below 1024 and stops, so the decode is about 2000 px.
		while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
		if (bmp == null) {
			return null;
		}
		// Only the three rotation orientations are applied; any other value, or a file whose EXIF
		// cannot be read, leaves the bitmap as decoded.
		int degrees = 0;
		try {
			int orientation = new ExifInterface(f.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (Exception e) {
			// 无 EXIF 信息
		}
		if (degrees != 0) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			// Rotating by 90 or 270 degrees swaps width and height.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
		return bmp;
	}

	/**
	 * 上传头像到 API_AVATAR：有 filePath 时上传该文件，否则上传 bytes（JPEG）。
	 * 服务器应答后回调 complete。
	 */
	public void uploadAvatar(byte[] bytes, String filePath, final OnUploadComplete complete) {
		RequestParams params = new RequestParams();
		// The owner's uid is sent as the "sid" parameter.
		params.put("sid", UsersManager.getInstance().getUserOwner().getUid());
		// A file path takes precedence over bytes. A missing file shows a toast and returns before
		// any dialog is shown.
		if (filePath != null) {
			try {
				params.put("file", new File(filePath));
			} catch (FileNotFoundException e) {
				Show.showFailToast(activity, "图片不存在");
				return;
			}
		} else {
			// Bytes are sent as a stream with the file name image.jpeg.
			params.put("file", new ByteArrayInputStream(bytes), "image.jpeg");
		}
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage("正在上传中...");
		// The dialog cannot be cancelled by the user and is dismissed in both callbacks.
		pd.setCancelable(false);
		pd.show();
		HttpClientUtil.post(Constants.FixIP(Constants.API_AVATAR), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.dismiss();
				if (!deliver(responseBody, complete)) {
					Show.showFailToast(activity, "上传失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.dismiss();
				// A failure response is still parsed; if its body decodes into a result, that
				// result goes to complete and no toast is shown.
				if (!deliver(responseBody, complete)) {
					Show.showFailToast(activity, "上传失败，请检查网络");
				}
			}
		});
	}

	/**
	 * Returns true only when the body decodes as UTF-8 JSON into a non-null ModeUploadResult. A
	 * null complete still returns true.
	 */
	private boolean deliver(byte[] body, OnUploadComplete complete) {
		if (body == null) {
			return false;
		}
		ModeUploadResult result;
		try {
			result = new Gson().fromJson(new String(body, "UTF-8"), ModeUploadResult.class);
		} catch (Exception e) {
			return false;
		}
		if (result == null) {
			return false;
		}
		if (complete != null) {
			complete.onComplete(result);
		}
		return true;
	}

	private File imageDir() {
		// App-specific pictures directory on external storage, or the internal cache directory
		// when that is unavailable; mkdirs has no effect when the directory exists.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
