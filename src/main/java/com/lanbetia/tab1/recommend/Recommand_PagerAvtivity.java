/*
 * Shows recommended users as photo cards in a centered ViewPager fed by RecommendPagerAdapter,
 * with like and dislike buttons that move the pager on and a top bar for picking a province
 * filter. onResume fetches and attaches the adapter while its list is empty, selecting the last
 * page asks for more, and picking a province clears the list and fetches again. The adapter calls
 * back into the progress, error and user-info methods here and reads the pager's current index
 * through getCurrentIndex. Two seconds after creation the owner's profile is loaded and its
 * province applied to the top bar. The activity also handles picked, captured and cropped avatar
 * photos and uploads them, and shows a guide popup once per install.
 */
package com.lanbetia.tab1.recommend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.data.AppDataManager;
import com.lanbetia.main.OnGetUserComplete;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeUploadResult;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab4.nearby.ShakeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * recommend pager activity
 */
public class Recommand_PagerAvtivity extends Activity implements View.OnClickListener
{

	private ViewPager viewPager;
	private RecommendPagerAdapter adapter;
	private RelativeLayout _islike_lay_;
	private LinearLayout _like_, _dislike_, user_baseInfo;
	private TextView user_name, userinfo, user_distance,right;

	/**
	 * Editor and preferences for the "login_state" file, which isFirstLogin uses so that the guide
	 * popup appears only once.
	 */
	private SharedPreferences.Editor login_editor;
	private SharedPreferences login_sp;
	private String uidOwner;

	private float downX;
	private float upX;
	/**
	 * Shake animation on the top-right button; onWindowFocusChanged sets it and a tap on that
	 * button stops it.
	 */
	private AnimationDrawable drawable;
	private CameraManager cameraManager;
	AppDataManager appdataManager;
	Handler handler;
	private LinearLayout parent_view;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up all of its views by id.
		setContentView(R.layout._andy_recomend_activity_pager);
		init();
		cameraManager = new CameraManager(this);
		// Also stores the top-right view in the field right, which onWindowFocusChanged later
		// animates.
		topBanner(this, "推荐");
		this.delayGetUserData();
		new AsyncHttpClient();

	}

	/**
	 * Looks up the views, sizes the pager, creates the adapter without attaching it (onResume
	 * attaches it) and wires the listeners.
	 */
	public void init()
	{
		handler = new Handler();
		parent_view = (LinearLayout) findViewById(R.id.parent_view);
		viewPager = (ViewPager) findViewById(R.id.recommend_pager);

		// Screens at most 480 px wide get a 240x300 dp card and wider ones 320x400 dp; at density
		// 1.5 that is 360x450 px or 480x600 px.
		if (this.getResources().getDisplayMetrics().widthPixels <= 480)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) dip2px(this, 240),
					(int) dip2px(this, 300));
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			viewPager.setLayoutParams(params);
		}
		else
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) dip2px(this, 320),
					(int) dip2px(this, 400));
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			viewPager.setLayoutParams(params);
		}
		_islike_lay_ = (RelativeLayout) findViewById(R.id._islike_layout_);
		_like_ = (LinearLayout) findViewById(R.id._like_);
		_dislike_ = (LinearLayout) findViewById(R.id._user_dislike_);
		user_baseInfo = (LinearLayout) findViewById(R.id.recommend_user_baseInfo);
		user_name = (TextView) findViewById(R.id.current_username);
		userinfo = (TextView) findViewById(R.id.current_user_baseinfo);
		user_distance = (TextView) findViewById(R.id.current_user_distance);
		adapter = new RecommendPagerAdapter(this);
		_like_.setOnClickListener(this);
		_dislike_.setOnClickListener(this);
		// The accordion effect squeezes each card toward its outer edge while it is swiped.
		viewPager.setPageTransformer(true, new AccordionTransformer());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// reached the last page: load more users
				if (position == adapter.getData().size() - 1)
				{
					// The request appends to the adapter's list, so with 5 cards, selecting index
					// 4 adds the new results after them.
					String province = UsersManager.getInstance().getProvince();
					adapter.getAllUserInfo(true, province);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Dislike moves one card forward and wraps: with 5 cards, index 4 goes to (4+1)%5 = 0. The
		// size check keeps the modulo from dividing by zero.
		case R.id._user_dislike_:
			if (adapter.getData().size() > 0)
			{

				int current = viewPager.getCurrentItem();
				viewPager.setCurrentItem((current + 1) % adapter.getData().size());
			}
			break;
		// Like rings the user on the current card, then moves on two seconds later.
		case R.id._like_:
			adapter.ringButtonClick();
			// The index is captured now so the delayed move is relative to the card that was
			// liked, not to wherever the pager is later.
			final int onclickItemIndex = viewPager.getCurrentItem();

			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (adapter.getData().size() > 0)
					{
						int current = viewPager.getCurrentItem();
						// Moves only if the user has not already swiped past the liked card during
						// the two seconds.
						if (current <= onclickItemIndex)
						{
							viewPager.setCurrentItem((onclickItemIndex + 1) % adapter.getData().size());
						}
					}
				}
			}, 2000);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the title and makes the top-left label a province picker. It also makes the top-right
	 * button open ShakeActivity.
	 */
	public void topBanner(Activity main, String title)
	{
		if (main == null || title == null)
		{
			return;
		}
		right = (TextView) main.findViewById(R.id.top_right);
		TextView center = (TextView) main.findViewById(R.id.top_center);
		if (center != null)
		{
			center.setText(title);
		}
		final TextView left = (TextView) main.findViewById(R.id.top_left);
		if (left != null)
		{
			String province = UsersManager.getInstance().getProvince();
			// A null or empty province shows the placeholder "省份", which getAllUserInfo treats as
			// no filter.
			if (province != null && !province.equals(""))
			{
				left.setText(province);
			}
			else
			{
				left.setText("省份");
			}
			left.setBackgroundColor(getResources().getColor(R.color.mainColor));
			left.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					selectProvince(left);
				}
			});
		}

		if (right != null)
		{
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					UsersManager.getInstance().getProvince();
					// Opens the shake screen and stops the button's animation, if it exists.
					AppGlobal.getInstance().jump(Recommand_PagerAvtivity.this, 1, ShakeActivity.class);
					if (drawable != null)
					{
						drawable.stop();
					}

				}
			});
		}

	}

	/**
	 * Runs getUserData two seconds later on a Handler created on the calling thread, which is the
	 * main thread when called from onCreate.
	 */
	public void delayGetUserData()
	{

		final Runnable r_update = new Runnable()
		{
			@Override
			public void run()
			{
				getUserData();
			}
		};
		new Handler().postDelayed(r_update, 2000);
	}

	public void getUserData()
	{

		UsersManager.getInstance().getUserData(this, new OnGetUserComplete()
		{
			@Override
			public void onComplete(boolean isSuccess)
			{

				// On success only the top-left label and the stored province change; the card list
				// is not fetched again here.
				if (isSuccess)
				{
					ModeUser _user = UsersManager.getInstance().get_userOwner();
					setProvince(_user.getProvince());
				}
			}
		});
	}

	private void selectProvince(final TextView text)
	{
		new AlertDialog.Builder(this).setTitle("选择省份").setItems(R.array.province, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which indexes the same R.array.province array that the dialog listed.
				String[] _values = getResources().getStringArray(R.array.province);
				text.setText(_values[which]);
				String province = _values[which];
				UsersManager.getInstance().setProvince(province);
				if (adapter.getData().size() > 1)
				{
					adapter.getData().clear();
				}
				// The fetch is asynchronous: notifyDataSetChanged here shows the cleared list at
				// once, and the adapter notifies again when results arrive.
				adapter.getAllUserInfo(true, province);
				adapter.notifyDataSetChanged();
			}
		}).show();
	}

	/**
	 * Applies the owner's province to the label and to UsersManager, and hooks the label up to the
	 * picker again.
	 */
	public void setProvince(final String province)
	{
		final TextView left = (TextView) findViewById(R.id.top_left);
		if (left != null)
		{
			left.setText(province);
			UsersManager.getInstance().setProvince(province);
			left.setBackgroundColor(getResources().getColor(R.color.mainColor));
			left.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					selectProvince(left);
				}
			});
		}

	}

	protected void onResume()
	{
		super.onResume();
		Constants.isAvateDialogShow = false;
		// Fetches and attaches only while the list is empty, so returning from another screen
		// keeps the current cards and position.
		if (adapter.getData().size() == 0)
		{
			String province = UsersManager.getInstance().getProvince();
			adapter.getAllUserInfo(true, province);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(0);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back shows the exit prompt through Show.showClose. The method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Show.showClose(this, "再按一次退出程序");
		}
		return false;
	}

	public void setProgressBarHide()
	{
		ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null)
		{
			progressBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter calls this and the three methods below. Showing the spinner hides the like
	 * buttons and the user info, and hiding the error panel shows both again.
	 */
	public void setProgressBarShow()
	{
		ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null)
		{
			progressBar1.setVisibility(View.VISIBLE);
			_islike_lay_.setVisibility(View.GONE);
			user_baseInfo.setVisibility(View.GONE);
		}
	}

	public void setErrorProgressBarHide()
	{
		LinearLayout progressBar1 = (LinearLayout) findViewById(R.id.progress_network_error);
		if (progressBar1 != null)
		{
			progressBar1.setVisibility(View.GONE);
			_islike_lay_.setVisibility(View.VISIBLE);
			user_baseInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The error panel hides the like buttons but leaves the user info as it was.
	 */
	public void setErrorProgressBarShow()
	{
		LinearLayout progressBar1 = (LinearLayout) findViewById(R.id.progress_network_error);
		if (progressBar1 != null)
		{
			progressBar1.setVisibility(View.VISIBLE);
			_islike_lay_.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns -1 while the pager has no page views yet; the adapter checks for this before ringing
	 * or reading the current user.
	 */
	public int getCurrentIndex()
	{
		return (viewPager.getChildCount() > 0) ? viewPager.getCurrentItem() : -1;
	}

	/**
	 * Builds a line such as "170cm|25岁|" followed by the income. The distance is set only when it
	 * is non-null, so otherwise the previous user's distance stays.
	 */
	public void initUserBaseInfo(ModeSearchItem modeSearchItem)
	{
		if (modeSearchItem != null)
		{
			user_name.setText(modeSearchItem.getNickname());
			userinfo.setText(modeSearchItem.getHeight() + "cm|" + modeSearchItem.getAge() + "岁|"
					+ modeSearchItem.getIncome());
			if (modeSearchItem.getDistance() != null)
			{
				user_distance.setText(modeSearchItem.getDistance());
			}
		}
	}

	/**
	 * Runs on every focus change. isFirstLogin shows the guide only on the first run. Setting
	 * isShaked to false stops later focus changes from starting the animation again.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		isFirstLogin(parent_view);
		if (right != null)
		{

			MainApplication.getInstance().getLastLogined();
			right.setBackgroundResource(R.anim.shake_anim);
			drawable = (AnimationDrawable) right.getBackground();
			if (Constants.isShaked && Constants.isRegister)
			{
				drawable.start();
			}
			Constants.isShaked = false;
		}
	}

	/**
	 * Reads the flag before writing it, so the very first call returns false and shows the guide,
	 * and every later call returns true.
	 */
	public boolean isFirstLogin(View parent)
	{
		login_sp = getSharedPreferences("login_state", MODE_PRIVATE);// 私有数据
		login_editor = login_sp.edit();
		boolean isfirst = login_sp.getBoolean("isfirst", false);

		if (!isfirst)
		{
			login_editor.putBoolean("isfirst", true);
			login_editor.commit();
			if (parent != null)
			{
				initLoginPop(parent);
			}
		}
		return isfirst;
	}

	public void initLoginPop(View parentView)
	{
		View view = View.inflate(this, R.layout._andy_user_guide, null);

		int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = this.getResources().getDisplayMetrics().heightPixels;

		// The guide covers the screen, so a tap anywhere dismisses it.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Called from onWindowFocusChanged, when the activity window exists to host the popup.
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Request code 3 is the one passed to cropImageUri, so crop results return in case 3. 999 uses
	 * a returned Uri, else the stored picture Uri, and 1000 uses the stored picture Uri.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 999:
				if (data.getData() != null || cameraManager.getPictureUri() != null)
				{
					if (data.getData() != null)
						cameraManager.setPictureUri(data.getData());
					cameraManager.setPathToPicture(cameraManager.getPathFromGallery(cameraManager.getPictureUri()));
					// Crops only when the owner's crop setting is on and photoIsCrop agrees;
					// otherwise the picture file path is uploaded directly.
					if (UsersManager.getInstance().get_userOwner().isCrop_photo()
							&& cameraManager.photoIsCrop(this, data))
					{
						cameraManager.cropImageUri(cameraManager.getPictureUri(), Constants._P_W, Constants._P_H,
								3);
					}
					else
					{
						String path = cameraManager.getPathToPicture();
						cameraManager.uploadAvatar(null, path, new OnUploadComplete()
						{
							@Override
							public void onComplete(ModeUploadResult result)
							{
								// The upload outcome is shown as a toast with the server's
								// error_reason.
								Show.ToastMakeText(Recommand_PagerAvtivity.this, result.getError_reason());
							}
						});
					}
				}
				break;
			case 1000:
				// For a camera capture the file path comes from the stored picture Uri before
				// cropping.
				cameraManager.setPathToPicture(cameraManager.getPictureUri().getPath());
				cameraManager.cropImageUri(cameraManager.getPictureUri(), Constants._P_W, Constants._P_H,
						3);
				break;
			case 3:
				// The cropped image is read back from the stored picture path.
				File f = new File(cameraManager.getPathToPicture());
				cameraManager.decodeFile(f);
				Bitmap imagetmp = cameraManager.decodeFile(f);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encodes as JPEG at quality 85 and uploads the bytes instead of a path; the
				// preview is set only if this layout has an avatar view.
				imagetmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				byte[] myByteArray = baos.toByteArray();

				final ImageView _avatar = (ImageView) findViewById(R.id.usercenter_imageview_avatar);
				if (null != _avatar)
				{
					_avatar.setImageBitmap(imagetmp);
				}

				cameraManager.uploadAvatar(myByteArray, null, new OnUploadComplete()
				{
					@Override
					public void onComplete(ModeUploadResult result)
					{
						Show.showDialog(Recommand_PagerAvtivity.this, result.getError_reason());
					}
				});
				break;
			}

		}
	}

	/**
	 * Adds 0.5 so that the int casts by callers round to the nearest pixel: 240 dp at density 2
	 * gives 480.5, which becomes 480.
	 */
	private float dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

	/**
	 * Returns the pager's raw index even when no pages exist, unlike getCurrentIndex.
	 */
	public int getCurrentItem()
	{
		return viewPager.getCurrentItem();
	}

}
