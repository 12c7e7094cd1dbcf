/*
 * Builds push UI from a ModePushItem: status-bar notifications through _createNotification and
 * createNotify, and floating cards added directly to the WindowManager through createDesktopPush
 * and createPush. When the item has an image path, the bitmap is fetched with a Volley
 * ImageRequest and the UI is built in the success callback. Without one, the bundled icon is used
 * and the UI is built at once. A failed image request only logs, so nothing is shown for that
 * item. createNotify also removes the shown item from ServicePushInfo.listNotification, so
 * PushService does not post it again.
 */
package com.app.service.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.app.util.Util;
import com.app.util.net.MyVolley;
import com.norravio.main.R;
import com.lanbetia.main.Splash;
import com.lanbetia.model.ModePushItem;

public class PushViewManager {


	
	/**
	 * 先取头像，再建立视图
	 */
	public void createDesktopNotification(final Context context ,final ModePushItem item) {
		// A null path means no image to fetch, so the bundled icon is used and the card is built
		// at once.
		String url = Util.getImagePath(item.getImg());// 获取图片
		if (url == null) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable._icon_144);
			item.setBitmap(bmp);
			createDesktopPush(context, item);
		} else {
			RequestQueue mRequestQueue = MyVolley.getRequestQueue(); 
			// RGB_565 decodes without alpha at two bytes per pixel, half the memory of ARGB_8888.
			ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() { 
								@Override
								public void onResponse(Bitmap response) {
											// A null response also falls back to the bundled icon,
											// so the item always carries a bitmap here.
											if (response == null) {
												Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable._icon_144);
												item.setBitmap(bmp);
											} else {
												item.setBitmap(response);
											}
											Log.i("", "---  push流程 获取桌面消息图片成功 response---" + response);
											createDesktopPushDialog(item);

							}
						}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() { // 0, 0 表示不限制图片的最大宽高
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.i("", "---  push流程 获取桌面消息图片失败 onErrorResponse---" + error.getMessage());
							}
						});
				mRequestQueue.add(imageRequest);

		}
	}
	
	public void createDesktopPushDialog(ModePushItem item){
		
	}
	

	/**
	 * push状态弹窗
	 */
	public void createDesktopPush(final Context context ,final ModePushItem item) {

		 // The application context's WindowManager holds the overlay, so it does not depend on any
		 // one activity window.
		 final WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		final View view = View.inflate(context, R.layout.push_service_tableview, null);

		ImageView closeView = (ImageView) view.findViewById(R.id.close);
		ImageView image = (ImageView) view.findViewById(R.id.friend_icon);
		if(image != null){
			image.setImageBitmap(item.getBitmap());
		}
		TextView title = (TextView) view.findViewById(R.id.tableview_title);
		TextView desc = (TextView) view.findViewById(R.id.tableview_content);
		if(title!=null){
			title.setText(item.getTitle());
		}
		if(desc!=null){
			desc.setText( item.getDesc());
		}
		
		FrameLayout startbtn = (FrameLayout) view.findViewById(R.id.touch);

		WindowManager.LayoutParams tableparams = new WindowManager.LayoutParams();
		// TYPE_PHONE draws above other apps, which needs the system overlay permission.
		tableparams.type = WindowManager.LayoutParams.TYPE_PHONE;
		tableparams.format = PixelFormat.RGBA_8888;// 支持透明
		 // The overlay never takes key focus, and touches outside it pass to the windows behind.
		 tableparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		view.setBackgroundColor(0);
		// setBackgroundColor(0) installs a ColorDrawable, so getBackground is non-null and its
		// alpha can be set to 1 of 255.
		view.getBackground().setAlpha(1);
		windowManager.addView(view, tableparams);
		
		if(startbtn!=null){
			startbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent it = new Intent(context, Splash.class);
					it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
					// The overlay is removed before starting Splash so it does not stay above the
					// new screen.
					windowManager.removeView(view);
					context.startActivity(it);
					
				}
			});
		}
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				windowManager.removeView(view);
				
			}
		});
		
	}
	
	public void _createNotification(final Context context, final ModePushItem item) {
		Log.i("", "---  流程 进入createNotification---" + item.getDesc());
		String url = Util.getImagePath(item.getImg());// 获取图片
		if (url == null) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable._icon_144);
			item.setBitmap(bmp);
			createNotify(context, item);
			Log.i("", "---  流程 直接。。。createNotification---" + item.getDesc());

		} else {
			Log.i("", "---  流程 获取图片 createNotification---" + item.getDesc());
			RequestQueue mRequestQueue = MyVolley.getRequestQueue(); 
			ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() { 
								@Override
								public void onResponse(Bitmap response) {
									// Unlike createDesktopNotification, the response is stored as
									// is, without the icon fallback.
									item.setBitmap(response);
									createNotify(context, item);
								}
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() { // 0, 0 表示不限制图片的最大宽高
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("", "---  流程 火土图片失败onErrorResponse---" + error.getMessage());
						}
					});
			mRequestQueue.add(imageRequest);
		}
	}
	
	/**
	 * 创建通知条
	 * 
	 */
	@SuppressLint("InlinedApi")
	public void createNotify(final Context context, final ModePushItem msg) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The custom layout is sent as RemoteViews because the status bar draws it in another
		// process.
		RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.push_service_push_notify);
		view_custom.setTextViewText(R.id.push_notigy_title, msg.getTitle());
		view_custom.setTextViewText(R.id.push_notigy_desc, msg.getDesc());
		view_custom.setImageViewBitmap(R.id.push_notigy_iv, msg.getBitmap());

		Intent resultIntent = new Intent(context, Splash.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent that is refreshed each time; with id 0 as well, each new push replaces the
		// previous one.
		PendingIntent resultPendingIntent =	PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder
						.setContent(view_custom)
						.setWhen(System.currentTimeMillis())
						.setTicker(msg.getTitle())
						.setOngoing(false)	//false 时可以清除
						.setSmallIcon(R.drawable._icon_144);

		mBuilder.setContentIntent(resultPendingIntent);

		Notification notify = mBuilder.build();
		notify.contentView = view_custom;
		// Assigning replaces any other flags from the builder; tapping dismisses the entry.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		// Posted only when the top activity name differs from the package name; the cache removal
		// below runs either way.
		if (!context.getPackageName().equals(Util.getTopActivityName(context))) {
			manager.notify(0, notify);
		}

		// 将已展示的消息从缓存中移除
		if (ServicePushInfo.listNotification.size() > 0
				&& ServicePushInfo.listNotification.contains(msg)) {
			ServicePushInfo.listNotification.remove(msg);
		}

	}
	
	public void createNotify2(final Context context, final ModePushItem msg) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = new Notification();
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("测试标题")
						.setContentText("测试内容").setTicker("测试通知来啦")
						.setWhen(System.currentTimeMillis()).setAutoCancel(true)
						.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
						.setSmallIcon(R.drawable._icon_144);
	}
	
	
	public void createPush(final Context context ,final ModePushItem pushMsg){
		final WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		View view = View.inflate(context, R.layout.push_service_tableview, null);

		ImageView closeView = (ImageView) view.findViewById(R.id.close);
		ImageView iconView = (ImageView) view.findViewById(R.id.friend_icon);
		
		TextView title = (TextView) view.findViewById(R.id.tableview_title);
		TextView desc = (TextView) view.findViewById(R.id.tableview_content); 
		title.setText(pushMsg.getTitle()); 
		desc.setText(pushMsg.getDesc());
		
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;// 背景透明
		
		
		// The card is sized to two thirds of the screen width and one third of its height:
		// 1080x1920 gives 720x640.
		params.width = context.getResources().getDisplayMetrics().widthPixels*2/3;
		params.height = context.getResources().getDisplayMetrics().heightPixels/3;
		
		 // The overlay never takes key focus, and touches outside it reach the windows behind.
		 params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		view.setBackgroundColor(0); 
		view.getBackground().setAlpha(1); 
		windowManager.addView(view, params);
	}


}
