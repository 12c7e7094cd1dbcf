/*
 * Shows the push item stored in ServicePushInfo.pushitem as a card whose tap action depends on the
 * item's type. onCreate reads that static field without a null check, so it must be set before
 * this activity starts. The AppDownloadService taken in onCreate handles type-2 downloads and has
 * its receiver unregistered in onDestroy. Volley requests tagged with this activity are cancelled
 * in onStop.
 */
package com.app.service.push;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.AActivity;
import com.app.BaseWebActivity;
import com.app.download.auto.AppDownloadService;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.util.net.MyVolley;
import com.norravio.main.R;
import com.lanbetia.model.ModeDownload;
import com.lanbetia.model.ModePushItem;
import com.lanbetia.model.ModeWebParam;
import com.lanbetia.tab3.messages.MessagesWeb;

public class PushDialog extends AActivity{
	
	
	Spinner spinner;
	ProgressDialog dialog;
	AppDownloadService appDownload;
	
	@Override
	public void onStop() {
		RequestQueue mRequestQueue = MyVolley.getRequestQueue();
		// cancelAll(this) drops only queued requests whose tag is this activity.
		mRequestQueue.cancelAll(this);
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		appDownload = AppDownloadService._getAppDownload(this);
		
		this.setContentView(R.layout.push_service_tableview);
		
		AppManager.getAppManager().addActivity(this);
		
		TextView _tipmessage = (TextView) findViewById(R.id.register_tip_messages);
		if(_tipmessage != null){
			_tipmessage.setText("");
			String event = "请选择您的<b><font color='red'>年龄</font></b> ：";
			_tipmessage.setText(Html.fromHtml(event));
		}
		
		final ModePushItem item = ServicePushInfo.pushitem; 


		ImageView closeView = (ImageView) findViewById(R.id.close);
		ImageView image = (ImageView) findViewById(R.id.friend_icon);
		if(image != null){
			image.setImageBitmap(item.getBitmap());
		}
		TextView title = (TextView) findViewById(R.id.tableview_title);
		TextView desc = (TextView) findViewById(R.id.tableview_content);
		
		if(title!=null){
			// The title is parsed as HTML so markup renders; an empty or null title hides the view
			// with GONE so the layout collapses.
			if(item.getTitle()!=null && !item.getTitle().equals("")){
				title.setText(Html.fromHtml(item.getTitle()));
				title.setVisibility(View.VISIBLE);
			}else{
				title.setVisibility(View.GONE);
			}
			
		}
		
		
		if(desc!=null && item.getDesc()!=null){
			desc.setText( Html.fromHtml(item.getDesc()));
		}
		
		FrameLayout framelayout = (FrameLayout) findViewById(R.id.framelayout);
		if(framelayout!=null){
			// Color.parseColor throws IllegalArgumentException on a malformed value; the catch
			// leaves the layout's default background.
			try{
				if(item.getColor()!=null && !item.getColor().equals("")){
					framelayout.setBackgroundColor(Color.parseColor(item.getColor()));
				}
			}catch (Exception e) {
			}
			
		}
		
		FrameLayout startbtn = (FrameLayout) findViewById(R.id.touch);
		if(startbtn!=null){
			startbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Type 1 and any unknown type go to the splash screen; type 2 downloads the
					// item's URL and moves the task to the back; type 3 opens the URL in
					// MessagesWeb with request code 1003.
					if(item.getType()==1){
						AppGlobal.getInstance().goSplash(PushDialog.this);
					}else if(item.getType()==2){
						ModeDownload download = new ModeDownload();
						download.setSoft(item.getUrl());
						download.setTitle(item.getTitle());
						download.setFeature(item.getDesc());
						downloadAndInstall(download);
						AppManager.getAppManager().AppMoveTaskToBack();
					}else if(item.getType()==3){
						ModeWebParam _web = new ModeWebParam();
						_web.setTitle(item.getTitle());
						_web.setUrl(item.getUrl());
						// The web parameters are handed over through a static field, assigned
						// before the jump.
						BaseWebActivity.web = _web;
						AppGlobal.getInstance().jump(PushDialog.this, 1003, MessagesWeb.class);
					}else{
						AppGlobal.getInstance().goSplash(PushDialog.this);
					}
					
				}
			});
		}
		
		// Closing only finishes this activity; nothing is downloaded or opened.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button man = (Button) findViewById(R.id.register_man);
		if(man!=null){
			man.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
				}
			});
		}
		Button woman = (Button) findViewById(R.id.register_woman);
		if(woman!=null){
			woman.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					
				}
			});
		}
		
	
	}
	
	public void downloadAndInstall(ModeDownload _mode) {
		appDownload.downloadAndInstall(_mode);
	}
	
	
	@Override
	protected void onDestroy() {
		// Pairs with AppDownloadService._getAppDownload(this) in onCreate.
		appDownload.unRegisterReceiver();
		super.onDestroy();
	}


}
