/*
 * Lists fate entries from FateItemAdapter in a pull-to-refresh list, filtered by the user's
 * province. A top banner holds a province picker on the left and a shake entry on the right.
 * Pulling down restarts at page 1; pulling up fetches more until page_current passes pages_total;
 * choosing a province stores it in UsersManager and refetches from page 1. The shake icons animate
 * when the window gains focus if the shake and register flags are both set, and image results come
 * back through onActivityResult to be cropped or uploaded as the avatar through CameraManager.
 */
package com.lanbetia.tab1.fate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.BaseListActivity;
import com.app.MainApplication;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpClient;
import com.lanbetia.model.ModeUploadResult;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.tab4.nearby.ShakeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Fate extends BaseListActivity {
	static boolean isGetUserData = false;
	public PullToRefreshListView mPullRefreshListView;
	ListView listView;
	FateItemAdapter adapter;
	int W, H; 
	CameraManager cameraManager;
	private String uidOwner;
	private AnimationDrawable drawable;
	private AnimationDrawable starDrawable;
	private TextView right;
	private TextView right_right;
	private LinearLayout top_linear;
	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_fade);
		new AsyncHttpClient();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		W = mDisplayMetrics.widthPixels;
		H = mDisplayMetrics.heightPixels;
		// Starts as the signed-in user's uid and can be swapped through setUidOwner.
		uidOwner = UsersManager.getInstance().getUid();
		
		//引用PullToRefreshBase控件
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		//设置刷新监听接口及方法
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新标题
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		//设置滑动监听接口及方法
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String pro = UsersManager.getInstance().getProvince();
				// Pull-down clears the rows and resets page_current to 1, so the fetch starts over
				// for the current province.
				adapter.clear();
				adapter.page_current = 1;
				adapter._getFate(true, pro);
			}

			//点击脚部刷新脚步刷新的时候
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String pro = UsersManager.getInstance().getProvince();
				// Past the last page, for example page_current 4 with pages_total 3, no request is
				// made and NoDataTask ends the refresh with a toast. Otherwise the fetch runs with
				// the current page_current.
				if(adapter.page_current>adapter.pages_total){
					new NoDataTask().execute();
				}else{
					adapter._getFate(true, pro);
				}
				
			}
		});
		adapter = new FateItemAdapter(this);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		cameraManager = new CameraManager(this);
		
		topBanner(this, "缘分");
		initWebPannel(Constants.getAd());
	}
	
	public String getUidOwner(){
		return uidOwner;
	}
	
	public void setUidOwner(String uid){
		uidOwner = uid;
	}
	
	@Override
	protected
	void onResume() {
		super.onResume();
		String pro = UsersManager.getInstance().getProvince();
		// Refreshes the left label from the stored province. Unlike topBanner it has no fallback
		// text, so an empty province leaves the label blank.
		setProvince(pro);
		Log.i("", " --访问记录--Fate onResume ");
		// Fetches on resume only when the adapter holds no items, so coming back to the screen
		// keeps rows that are already loaded.
		if(adapter.getItemCount() <= 0)
			adapter._getFate(true,pro);

		String sk = Util.getStatusFlag("_show_avatar_dialog");
		//判断是否向用户提示上传头像的信息
		boolean _achance = MainApplication.getInstance().getMessagesStatus(sk);
		// When the flag for this key reads false, a status record with that key is stored, so
		// later resumes read it as set.
		if(!_achance){
			UserMessagesStatus msgs = new UserMessagesStatus();
			msgs.setStatus(sk);
			MainApplication.getInstance().setMessagesStatus(msgs);
		}
		UsersManager.getInstance().getUserOwner();

	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Each focus change resets the avatar dialog flag and reapplies both animation
	    // backgrounds. The animations start only when isShaked and isRegister are both true, and
	    // isShaked is then cleared so the next focus change does not start them again.
	    Constants.isAvateDialogShow = false;
	    if(right != null){
	    	MainApplication.getInstance().getLastLogined();
		    right .setBackgroundResource(R.anim.shake_anim);
		    right_right.setBackgroundResource(R.anim.star_anim);
		    drawable = (AnimationDrawable) right.getBackground();
		    starDrawable = (AnimationDrawable) right_right.getBackground();
		    if(Constants.isShaked&&Constants.isRegister){
		    	right_right.setVisibility(View.VISIBLE);
		    	starDrawable.start();
		    	drawable.start();
		    	Constants.isShaked=false;
		    }
		}
	    
	}


	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			adapter.syncData();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			final String pro = UsersManager.getInstance().getProvince();
			adapter._getFate(true, pro);
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sleeps 5 ms off the main thread, so onRefreshComplete and the toast run on the UI thread
	 * after the pull callback has returned.
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
			Show.ToastMakeText(Fate.this, "没有数据了!",false);
			super.onPostExecute(result);
		}
	}
	
	private
	void selectProvince(final TextView text) {
		// The same province array feeds both the dialog items and the lookup, so which indexes the
		// tapped name. The choice is saved, the list is cleared, and page 1 is fetched again.
		new AlertDialog.Builder(context).setTitle("选择省份").setItems(R.array.province, new DialogInterface.OnClickListener() {
			@Override
			public
			void onClick(DialogInterface dialog, int which) {
				String[] _values = context.getResources().getStringArray(R.array.province);
				text.setText(_values[which]);
				String pro = _values[which];
				UsersManager.getInstance().setProvince(pro);
				adapter.clear();
				adapter.page_current = 1;
				adapter._getFate(true, pro);
			}
		}).show();
	}
	
	//左上角城市选择
	public 
	void setProvince(final String pro) {
		final TextView left = (TextView) findViewById(R.id.top_left);
		if(left != null){
			left.setText(pro);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectProvince(left);
				}
			});
		}
	}
	
	//右上角按钮 摇一摇
	public 
	void topBanner(final Activity main, String title) {
		// Returns early on a null activity or title. The left label is hidden for an owner whose
		// sex is 0, and it shows the stored province or a fallback text. Tapping the right area
		// stops both animations, hides the star and opens ShakeActivity through AppGlobal.jump
		// with 1.
		if(main == null || title == null) return;
		right= (TextView) main.findViewById(R.id.top_right);
		right_right= (TextView) main.findViewById(R.id.top_right_right);
		// top_linear is looked up on this activity, not on main, and its click listener is set
		// only when the right view exists.
		top_linear =(LinearLayout) findViewById(R.id.top_linear);
		TextView center = (TextView) main.findViewById(R.id.top_center);
		if(center != null) center.setText(title);
		final TextView left = (TextView) main.findViewById(R.id.top_left);
		if(left != null){
			if(UsersManager.getInstance().get_userOwner() != null
					&& UsersManager.getInstance().get_userOwner().getSex() == 0) left.setVisibility(View.GONE);
			String pro = UsersManager.getInstance().getProvince();
			if(pro != null && !pro.equals(""))
				left.setText(pro);
			else
				left.setText("省份");
			left.setBackgroundColor(getResources().getColor(R.color.mainColor));
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public
				void onClick(View v) {
					selectProvince(left);
				}
			});
			
			
		}
		if(right != null){
			right.setVisibility(View.VISIBLE);
			top_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public
				void onClick(View v) {
					if(right_right!=null){
						right_right.setVisibility(View.GONE);
					}
					if(drawable!=null){
						drawable.stop();
					}
					if(starDrawable!=null){
						starDrawable.stop();
					}
					UsersManager.getInstance().getProvince();
					AppGlobal.getInstance().jump(Fate.this, 1, ShakeActivity.class);
				}
			});
		}

	}
	
	@Override
	protected
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, as are request codes other than 999, 3 and
		// 1000.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 999 is a gallery pick. Skip if neither the result nor the camera manager holds a
			// URI; a result without one keeps the stored URI. When cropping is on, crop to _P_W
			// by _P_H and come back as 3; otherwise upload the file path directly.
			case 999:
				if (data.getData() == null && cameraManager.getPictureUri() == null)
					break;
				if (data.getData() != null)
					cameraManager.setPictureUri(data.getData());
				cameraManager.setPathToPicture(cameraManager.getPathFromGallery(cameraManager.getPictureUri()));
				if (UsersManager.getInstance().get_userOwner().isCrop_photo() && cameraManager.photoIsCrop(this, data))
					cameraManager.cropImageUri(cameraManager.getPictureUri(), Constants._P_W, Constants._P_H, 3);
				else
					cameraManager.uploadAvatar(null,cameraManager.getPathToPicture(),new OnUploadComplete() {
						@Override
						public void onComplete(ModeUploadResult result) {
							Show.ToastMakeText(Fate.this, result.getError_reason());
						}
					});
				break;
			// Case 3 is the crop result requested by 999 and 1000, and it reads the path whichever
			// of them stored. It recompresses the image as JPEG at quality 85, shows it in the
			// avatar view when that view exists here, and uploads the bytes, showing the result's
			// error reason in a dialog.
			case 3:
				cameraManager.decodeFile(new File(cameraManager.getPathToPicture()));
				Bitmap bmreply = cameraManager.decodeFile(new File(cameraManager.getPathToPicture()));
				ByteArrayOutputStream baosreply = new ByteArrayOutputStream();
				bmreply.compress(Bitmap.CompressFormat.JPEG, 85, baosreply);
				byte[] myByteArray = baosreply.toByteArray();
				ImageView _avatar = (ImageView) findViewById(R.id.usercenter_imageview_avatar);
				if (_avatar != null)
					_avatar.setImageBitmap(bmreply);
				cameraManager.uploadAvatar(myByteArray,null,new OnUploadComplete() {
					@Override
					public void onComplete(ModeUploadResult result) {
						Show.showDialog(Fate.this,result.getError_reason());
					}
				});
				break;
			// A camera shot: the path comes from the URI CameraManager already holds, and the
			// image always goes to cropping and comes back as 3.
			case 1000:
				cameraManager.setPathToPicture(cameraManager.getPictureUri().getPath());
				cameraManager.cropImageUri(cameraManager.getPictureUri(), Constants._P_W, Constants._P_H, 3);				
				break;
			}
		}
	}


}
