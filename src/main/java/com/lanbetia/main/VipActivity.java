/*
 * Screen for choosing and uploading an avatar. The centre image, camera and gallery buttons each
 * hand off to CameraManager, and the picker results return in onActivityResult. Codes 999 and 1000
 * pass the picked or captured picture back to CameraManager, and code 100 returns the cropped
 * bitmap, which is JPEG-compressed, uploaded, and followed by a trip home. Back also goes home,
 * while the top-right button just finishes the screen.
 */
package com.lanbetia.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AActivity;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.lanbetia.model.ModeUploadResult;

import java.io.ByteArrayOutputStream;

public class VipActivity extends AActivity implements View.OnClickListener {

	private CameraManager cameraManager;
	private LinearLayout vip_camera,vip_photo;
	private ImageView _imageview_avatar;
	/**
	 * Read from the launching intent's extras; stays null when no extras are passed.
	 */
	String actionid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_avatar);
		AppGlobal.getInstance().topBannerLeft(this, "缘分", "xx");
		

		initView();
		// The click listeners from initView read cameraManager only when tapped, after onCreate
		// has assigned it.
		cameraManager = new CameraManager(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}
		topBaner();
	}
	
	private void initView() {
		
		ImageView iv_des = (ImageView) this.findViewById(R.id.update_avatar_des);
		if(UsersManager.getInstance().get_userOwner()!=null){
			// Sex 0 shows the girl description image and any other value the boy one; with no
			// owner, the layout's default stays.
			if(UsersManager.getInstance().get_userOwner().getSex() == 0)
				iv_des.setImageResource(R.drawable.update_avatar_des_girl);
			else
				iv_des.setImageResource(R.drawable.update_avatar_des_boy);
		}
		
		_imageview_avatar=(ImageView)findViewById(R.id.img_update_center);
		_imageview_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cameraManager.doPickPhotoAction();
			}
		});
		
		vip_camera = (LinearLayout)findViewById(R.id.linear_take_photo);
		vip_photo = (LinearLayout)findViewById(R.id.linear_select_photo);
		vip_camera.setOnClickListener(this);
		vip_photo.setOnClickListener(this);
	
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_select_photo:
			cameraManager.doSelectPicture(v);
			break;
		case R.id.linear_take_photo:
			cameraManager.doTakePicture(v);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 999:  // 从相册选择
				cameraManager.selectPicResult(data);
				break;
			case 1000:  // 拍照
				cameraManager.takePhotoResult();
				break;
			case 100:  // 裁剪结果
				
				try {

					Bitmap bitmap = cameraManager.cropResult(data);
					// A null crop result closes the screen without uploading.
					if(bitmap==null){
						finish();
					}else{

						ByteArrayOutputStream out =new ByteArrayOutputStream();
						//获得压缩后的图片数据
						bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
						// Quality 85 of 100 on the JPEG compression; the resulting bytes are what
						// uploadAvatar sends.
						byte[] myByteArray = out.toByteArray();
						cameraManager.uploadAvatar(myByteArray, null,new OnUploadComplete() {
							
							@Override
							public void onComplete(ModeUploadResult result) {

								// The result object is not inspected: completion always shows the
								// toast and goes home.
								Show.showSuccessToast(VipActivity.this, "您的头像审核通过后，VIP会员才会生效，请耐心等待");
								AppGlobal.getInstance().goHome(VipActivity.this);
							
							}
						});
					}

				} catch (Exception e) {
					// Any exception while cropping, compressing or starting the upload sends the
					// user home.
					AppGlobal.getInstance().goHome(VipActivity.this);
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes home without calling super, and Home is ignored; only other keys reach default
		// handling.
		boolean isopen = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppGlobal.getInstance().goHome(this);

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {

		} else {
			isopen = super.onKeyDown(keyCode, event);
		}
		return isopen;
	}

	/**
	 * Hides the left view, sets the title, and shows the right view as a "next" button that
	 * finishes the screen; each view is null-checked in case the layout lacks it.
	 */
	private void topBaner() {
		TextView left = (TextView) this.findViewById(R.id.top_left);
		TextView right = (TextView) this.findViewById(R.id.top_right);
		TextView center = (TextView) this.findViewById(R.id.top_center);

		if (left != null) {
			left.setVisibility(View.GONE);

		}
		if (center != null) {
			center.setText("上传头像");
		}
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			
			Drawable drawable = this.getResources().getDrawable(R.drawable.update_avatar_next_selector);  
			//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示  
			drawable.setBounds(0, 0, (int)dip2px(this, 50), (int)dip2px(this, 25));  
			right.setCompoundDrawables(drawable, null, null, null);  
		
			
			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	/**
	 * Multiplies by screen density and adds 0.5 so the int cast rounds, e.g. 25 dp at density 1.5
	 * gives 37.5 + 0.5 = 38 px, and 50 dp at 2.0 gives 100.5, cast to 100.
	 */
	private float dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (dpValue * scale + 0.5f);
	}

}
