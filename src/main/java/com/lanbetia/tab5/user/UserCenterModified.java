/*
 * Activity for the user centre. It builds the screen from user_center_modified and hands rendering
 * and VIP dialogs to a UserCenterManager bound to itself. onResume draws from the cached owner at
 * once, then asks UsersManager for fresh data and redraws on success. Tapping the avatar starts
 * CameraManager's pick flow; its results come back through onActivityResult, and the cropped image
 * is shown, JPEG-encoded, uploaded, and followed by another redraw. Buttons and medal views open
 * other user-centre screens or promotions through AppGlobal.
 */
package com.lanbetia.tab5.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.BaseActivity;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.lanbetia.main.OnGetUserComplete;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.ModeUpdateActions.UpdateType;
import com.lanbetia.model.ModeUploadResult;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

public class UserCenterModified extends BaseActivity implements OnClickListener
{
	ScrollView _scrollview_main;
	boolean _menuVisibility = true;
	UserCenterManager manager;
	TextView textmonologue;
	CameraManager cameraManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_modified);
		// init and initAvatar run before manager and cameraManager exist. This is possible because
		// their listeners only read those fields when tapped.
		init();
		initAvatar();
		manager = new UserCenterManager(this);
		cameraManager = new CameraManager(this);

		initImageJump();
		topBanner();
		initWebPannel(Constants.getAd());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The first sync draws cached data right away; refresh redraws only if the network fetch
		// succeeds.
		manager._syncData();
		refresh();
		
		Constants.isAvateDialogShow = true;
	}

	public void refresh()
	{
		UsersManager.getInstance().getUserData(this, new OnGetUserComplete()
		{
			@Override
			public void onComplete(boolean isSuccess)
			{
				if (isSuccess)
					manager._syncData();
			}
		});
	}

	public void topBanner()
	{
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);
		TextView center = (TextView) findViewById(R.id.top_center);
		if (center != null)
			center.setText("用户中心");
		if (left != null)
			left.setVisibility(View.GONE);
		if (right != null)
		{
			right.setBackgroundResource(R.drawable.refresh_selector_bg);
			right.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					refresh();
				}
			});
		}
	}

	private void initAvatar()
	{
		ImageView _avatar = (ImageView) findViewById(R.id.usercenter_imageview_avatar);
		if (_avatar != null)
		{
			_avatar.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					cameraManager.doPickPhotoAction();
				}
			});
		}
	}

	/**
	 * Returns null for a null uri or when the content resolver cannot open it.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			if (uri != null)
			{
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)); // 通过uri，获取其uri代表的bitmap
			}

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			// Request codes used by the camera flow: 999 is a gallery pick, 1000 a camera capture,
			// and 100 the crop result. Failures from the pick and crop steps are caught and
			// ignored.
			case 999:
				try
				{
					cameraManager.selectPicResult(data);
				} catch (Exception e)
				{
				}
				break;
			case 1000:
				cameraManager.takePhotoResult();
				break;
			case 100:
				try
				{
					Bitmap bitmap = cameraManager.cropResult(data);
					// A null crop result closes this activity instead of uploading.
					if (bitmap == null)
					{
						finish();
						break;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// JPEG at quality 85; the same bitmap is shown in the avatar view at once,
					// before the upload ends.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					byte[] myByteArray = out.toByteArray();

					ImageView _avatar = (ImageView) findViewById(R.id.usercenter_imageview_avatar);
					if (_avatar != null)
						_avatar.setImageBitmap(bitmap);

					cameraManager.uploadAvatar(myByteArray, null, new OnUploadComplete()
					{
						@Override
						public void onComplete(ModeUploadResult result)
						{
							// The result's error reason is shown whatever the outcome, then the
							// screen is redrawn from the owner data.
							Show.showDialog(UserCenterModified.this, result.getError_reason());
							
							manager._syncData();
						}
					});
				} catch (Exception e)
				{

				}
				break;
			default:
				break;
			}
		}

	}

	private void init()
	{
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		// Scrolls the page to y=20 when it opens.
		_scrollview_main.smoothScrollTo(0, 20);

		ModeUpdateActions updateActions = new ModeUpdateActions();
		// Sets an UpdateType.ALL update-actions object on the UsersManager singleton when the
		// screen is created.
		updateActions.setUpdateType(UpdateType.ALL);
		UsersManager.getInstance().setUpdateActions(updateActions);

		Button buttoninformation = (Button) findViewById(R.id.buttoninformation);
		buttonClickEvent(buttoninformation, 998, UserCenterUpdateNew.class);

		Button buttonrequirement = (Button) findViewById(R.id.buttonrequirement);
		buttonClickEvent(buttonrequirement, 997, UserCenterRequirement.class);

		Button buttonsetting = (Button) findViewById(R.id.buttonsetting);
		buttonClickEvent(buttonsetting, 999, UserCenterSetting.class);

		Button buttonphoto = (Button) findViewById(R.id.buttonphotos);
		buttonClickEvent(buttonphoto, 996, UserCenterPhotos.class);

		Button buttonwealth = (Button) findViewById(R.id.usercenter_wealth);
		buttonwealth.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppGlobal.getInstance().jumpPromotions(UserCenterModified.this, 999);
			}
		});
	}

	/**
	 * Null buttons are skipped. Otherwise a tap jumps to the given screen with that request code.
	 */
	private void buttonClickEvent(Button _button, final int requestCode, final Class<?> _class)
	{
		if (_button != null)
		{
			_button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AppGlobal.getInstance().jump(UserCenterModified.this, requestCode, _class);
				}
			});
		}
	}

	void initImageJump()
	{
		ImageView _imageview_medal_credit, _imageview_medal_monthly, _imageview_medal_member;
		ImageView _image_medal_mobile, _image_medal_idcard;
		_imageview_medal_credit = (ImageView) findViewById(R.id.usercenter_imageview_medal_credit);
		_imageview_medal_monthly = (ImageView) findViewById(R.id.usercenter_imageview_medal_monthly);
		_imageview_medal_member = (ImageView) findViewById(R.id.usercenter_imageview_medal_member);
		_image_medal_mobile = (ImageView) findViewById(R.id.image_medal_mobile);
		_image_medal_idcard = (ImageView) findViewById(R.id.image_medal_idcard);

		// This activity is the shared listener for all five medals. _syncData, which runs in
		// onResume after this, sets earned medals non-clickable, so touches on them no longer
		// reach onClick.
		_imageview_medal_credit.setOnClickListener(this);
		_imageview_medal_monthly.setOnClickListener(this);
		_image_medal_mobile.setOnClickListener(this);
		_image_medal_idcard.setOnClickListener(this);
		_imageview_medal_member.setOnClickListener(this); // VIP充值

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.usercenter_imageview_medal_credit:
			// Credit, mobile and ID card medals open their screens with request code 99; monthly
			// and member medals open promotions with 999.
			AppGlobal.getInstance().jump(this, 99, UserCenterSettingCredit.class);
			break;
		case R.id.usercenter_imageview_medal_monthly:
			AppGlobal.getInstance().jumpPromotions(this, 999);
			break;
		case R.id.usercenter_imageview_medal_member:
			AppGlobal.getInstance().jumpPromotionsVip(this, 999);
			break;
		case R.id.image_medal_mobile:
			AppGlobal.getInstance().jump(this, 99, UserCenterUpdateMobileAuth.class);
			break;
		case R.id.image_medal_idcard:
			AppGlobal.getInstance().jump(this, 99, UserCenterUpdateIdCardAuth.class);
			break;

		default:
			break;
		}
	}

}
