/*
 * An activity that lets the owner user take, pick or crop a photo and upload it as the avatar.
 * onCreate reads the owner and the optional "actionid" extra, wires the image and button handlers,
 * and records an "_update_avatar" messages status for the owner. Results come back through
 * onActivityResult, which hands each request code to CameraManager; a cropped bitmap is compressed
 * and uploaded. Both upload completion and the top-right button run updateAvatarComplete, which
 * uses actionid and the static isRegister flag to choose the next screen, and then finish.
 */
package com.lanbetia.tab5.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Logg;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeUploadResult;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.userregister.Register_PK;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

public class UpdateAvatar extends AActivity {

	/**
	 * When true, updateAvatarComplete opens Register_PK and resets it to false, so it affects only
	 * one completion. It does not apply when actionid is "105".
	 */
	public static boolean isRegister = false;
	/**
	 * Static, so it is shared by every instance of this screen; imageProfile reassigns it to the
	 * current layout's center image each time it runs.
	 */
	public static ImageView _imageview_avatar = null;

	LinearLayout _menu;
	ScrollView _scrollview_main;
	ModeUser _user;
	String actionid;
	CameraManager cameraManager;
	private ImageView iv_mm;
	Timer timer;
	boolean _menuVisibility = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateavatar);

		// The owner may be null; then no status is recorded and the top banner is never wired.
		_user = UsersManager.getInstance().getUserOwner();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}

		// The click handlers set up here read cameraManager only when tapped, after the next line
		// has assigned it.
		imageProfile();
		cameraManager = new CameraManager(this);

		if (_user != null) {
			String uid = _user.getUid();

			// The before and after values are only logged; they do not change the flow.
			boolean statusBefore = MainApplication
					.getInstance()
					.getMessagesStatus(uid + "_update_avatar");

			UserMessagesStatus status = new UserMessagesStatus();
			status.setUid(uid);
			status.setStatus(uid + "_update_avatar");
			MainApplication.getInstance().setMessagesStatus(status);

			boolean statusAfter = MainApplication
					.getInstance()
					.getMessagesStatus(uid + "_update_avatar");
			Logg.i("", " --- 私信 头像 ---_avatar=" + statusBefore + "__avatar="
					+ statusAfter);

			topBanner();
		}

	}

	private void topBanner() {
		TextView left = (TextView) findViewById(R.id.top_left);
		Button right = (Button) findViewById(R.id.top_right);
		TextView center = (TextView) findViewById(R.id.top_center);

		if(left!= null) {
			left.setVisibility(View.GONE);
		}
		
		if(center!=null) {
			center.setText("上传头像");
		}
		
		if(right!= null) {
			right.setVisibility(View.VISIBLE);
			
			// Routes and closes without uploading anything, so it acts as a skip or done button.
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateAvatarComplete();
					
					finish();
				}
			});
		}
	}

	/**
	 * Back goes to the home screen through AppGlobal instead of closing this screen.
	 * Returning true consumes the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppGlobal.getInstance().goHome(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 用户头像设置事件处理
	 */
	private void imageProfile() {
		ImageView iv_des = (ImageView) findViewById(R.id.update_avatar_des);
		if(UsersManager.getInstance().get_userOwner() != null){
			// Sex 0 shows the girl hint image and any other value the boy one; without an owner
			// the hint keeps its layout default.
			if(UsersManager.getInstance().get_userOwner().getSex() == 0){
				iv_des.setImageResource(R.drawable.update_avatar_des_girl);
			}else{
				iv_des.setImageResource(R.drawable.update_avatar_des_boy);
			}
		}
		
		iv_mm = (ImageView) findViewById(R.id.img_update_mm);
		
		// 头像
		UpdateAvatar._imageview_avatar = (ImageView) findViewById(R.id.img_update_center);
		UpdateAvatar._imageview_avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cameraManager.doPickPhotoAction();
			}
		});
		
		LinearLayout linear_take = (LinearLayout) findViewById(R.id.linear_take_photo);
		if (linear_take != null) {
			linear_take.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraManager.doTakePicture(v);
				}
			});
		}

		LinearLayout linear_select_album = (LinearLayout) findViewById(R.id.linear_select_photo);
		if (linear_select_album != null) {
			linear_select_album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraManager.doSelectPicture(v);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Non-OK results, such as a cancelled camera, are ignored and the screen stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			// Codes 1000 and 999 go to the camera and album result handlers; 100 carries the crop
			// output to upload.
			case 1000:
				cameraManager.takePhotoResult();				break;
			case 999:
				cameraManager.selectPicResult(data);
				break;
			case 100:
				Bitmap bitmap = null;
				try {
					bitmap = cameraManager.cropResult(data);
					// A null crop closes the screen and nothing is uploaded.
					if (bitmap == null) {
						finish(); // 裁切异常，不上传
						break;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// JPEG at quality 85 into memory; the bytes go to uploadAvatar with null as
					// its second argument.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					byte[] myByteArray = out.toByteArray();
					cameraManager.uploadAvatar(myByteArray, null,
							new OnUploadComplete() {
								// The result object is not inspected; any completion routes onward
								// and closes the screen.
								public void onComplete(ModeUploadResult result) {
									updateAvatarComplete();
									finish();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					finish(); // 裁切异常，不上传
					break;
				}
				break;
			}

		}
	}

	/**
	 * Checks run in order: "105" goes back through transferBack, then isRegister opens
	 * Register_PK, then "pk" opens MainFrame; any other case does nothing here. For example,
	 * actionid "pk" with isRegister true opens Register_PK, because the flag is checked first.
	 */
	private void updateAvatarComplete() {
		if (actionid != null && actionid.equals("105")) {
			AppGlobal.getInstance().transferBack(this, actionid);
		}
		// 是否注册完
		else if (isRegister) {
			isRegister = false;
			startActivity(new Intent(UpdateAvatar.this, Register_PK.class));
			finish();
		} else {
			if (actionid != null && actionid.equals("pk")) {
				startActivity(new Intent(UpdateAvatar.this, MainFrame.class));
				finish();
			}
		}
	}

	private float dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 for rounding but returns the float unrounded; density 1.5 and 10 dp give 15.5.
		return (dpValue * scale + 0.5f);
	}
}
