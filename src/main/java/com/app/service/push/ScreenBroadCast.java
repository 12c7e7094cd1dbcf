/*
 * Shows a queued desktop push item when the screen turns on while a home launcher is in front.
 * onReceive checks four things: the ServicePushInfo queue is not empty, the "push_status"
 * preference flag is off, isHome finds a launcher package on top, and the application status flag
 * is unset. It then sets that flag and takes the head of the queue. createDesktopNotification
 * attaches a bitmap, either the downloaded image or the bundled icon, and createDesktopPushDialog
 * then places the item in ServicePushInfo.pushitem and starts PushDialog.
 */
package com.app.service.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.app.MainApplication;
import com.app.main.manager.Logg;
import com.app.util.Util;
import com.app.util.net.MyVolley;
import com.norravio.main.R;
import com.lanbetia.model.ModePushItem;

import java.util.ArrayList;
import java.util.List;

public class ScreenBroadCast extends BroadcastReceiver {

	/**
	 * Key passed to MainApplication getStatus/setStatus. Once it is set, later screen-on events
	 * skip the push branch until other code clears it.
	 */
	String _status = "_screen_dialog_status";

	@Override
	public void onReceive(final Context context, Intent intent) {

		// Only screen-on broadcasts are handled; any other action falls through and does nothing.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			boolean isStatus = MainApplication.getInstance().getStatus(_status);
			Logg.i("", " push流程 --- isHome(context)=" + isHome(context)
					+ " -- isStatus=" + isStatus);
			// The null and size checks come before removeFirst below, so an empty queue never
			// reaches it.
			if (ServicePushInfo.listDesktopPush != null
					&& ServicePushInfo.listDesktopPush.size() > 0
					&& !SPManager.getInstance(context,
							"push_status").getBoolean(
							"status")
					&& isHome(context)
					&& !isStatus) {// 开屏
				// The flag is set before the image is fetched, so another screen-on during a slow
				// download cannot start a second dialog.
				MainApplication.getInstance().setStatus(_status);
				// Removing the head means the same item is not offered again on the next
				// screen-on.
				ModePushItem item = ServicePushInfo.listDesktopPush
						.removeFirst();
				createDesktopNotification(context, item);
			}
		}
	}

	/**
	 * Gathers the package of every activity that resolves ACTION_MAIN with CATEGORY_HOME, which
	 * are the installed launchers. A package with several home activities appears more than once.
	 * The list is empty if nothing resolves.
	 */
	private List<String> getHomes(Context context) {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
			System.out.println(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 判断当前界面是否是桌面
	 */
	public boolean isHome(Context context) {
		// Reads the top activity of the first entry returned by getRunningTasks(1) and reports
		// true when its package is in the launcher list from getHomes.
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> rti = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return getHomes(context).contains(
				rti.get(0).topActivity.getPackageName());
	}

	public void createDesktopNotification(final Context context,
			final ModePushItem item) {

		// A null path from Util.getImagePath means there is no image to fetch. The bundled icon is
		// used and the dialog opens at once, with no network call.
		String url = Util.getImagePath(item.getImg());
		if (url == null) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable._icon_144);
			item.setBitmap(bmp);
			createDesktopPushDialog(context, item);
		} else {
			RequestQueue queue = MyVolley.getRequestQueue();
			// Every path ends in createDesktopPushDialog: a null response and a request error both
			// fall back to the bundled icon. Width and height of 0 ask Volley not to scale the
			// image, and RGB_565 decodes at two bytes per pixel.
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (response == null) {
								Bitmap bmp = BitmapFactory
										.decodeResource(
												context.getResources(),
												R.drawable._icon_144);
								item.setBitmap(bmp);
							} else {
								item.setBitmap(response);
							}
							Log.i("", "---  push流程 获取桌面消息图片成功 response---"
									+ response);
							createDesktopPushDialog(context, item);
						}
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("",
									"---  push流程 获取桌面消息图片失败 onErrorResponse---"
											+ error.getMessage());
							item.setBitmap(BitmapFactory.decodeResource(
									context.getResources(), R.drawable._icon_144));
							createDesktopPushDialog(context, item);
						}
					});
			queue.add(imageRequest);
		}

	}

	public void createDesktopPushDialog(final Context context,
			final ModePushItem item) {
		// The item goes into this static field rather than into the intent, so the field must be
		// set before the activity starts.
		ServicePushInfo.pushitem = item;
		Intent mIntent = new Intent();
		mIntent.setClass(context, PushDialog.class);
		// A receiver's context is not an activity, so Android needs NEW_TASK to start an activity
		// from it.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}

}
