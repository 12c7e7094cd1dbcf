/*
 * Runs a shake-to-find-someone screen: a ShakeListener reports a shake, which plays a hand
 * animation, vibration and sound, then shows a search indicator and calls beginShake. beginShake
 * posts a "begin" status and, two seconds later, request posts to /api/users/shake and shows the
 * first returned user in a popup under the shake image. Tapping the popup opens a detail panel
 * with pass and ring buttons. The shared canShow flag lets only one search run at a time: a shake
 * clears it, and faild, a failed request, a popup tap or dismissing a visible popup on the next
 * shake set it again. Back and the top-left view both go through exit, which closes the detail
 * panel first and only on a second press tears down the sensor, sound pool and popup and finishes.
 */
package com.lanbetia.tab4.nearby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.constants.Constants;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanbetia.model.ModeRadar;
import com.lanbetia.model.ModeRadarUserItem;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class ShakeActivity extends Activity {

	/**
	 * Started in onResume and stopped in onPause, onDestroy and exit, so shakes are only detected
	 * while the screen is in the foreground.
	 */
	ShakeListener mShakeListener = null;
	private LinearLayout shake_search;
	private ImageView shake_down;
	private TextView shake_hint;
	private ImageView ring;

	private TextView shake_name;
	private TextView tv_distance;
	private ImageView img;
	private TextView age;
	private TextView distince;
	private Button feeling;
	private ImageView pass;
	private CircleImageView imgLargAvatar;//大图
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private RelativeLayout rl;
	/**
	 * Holds the list from the latest successful response; only its first element is ever shown.
	 */
	private LinkedList<ModeRadarUserItem> userList;
	private AsyncHttpClient client;
	Vibrator mVibrator;
	SoundPool pool;
	/**
	 * While this panel is visible, shakes are ignored and back closes the panel instead of leaving
	 * the screen.
	 */
	private LinearLayout viewDetail;
	private AnimationSet animationAvatar;
	/**
	 * The upper and lower halves of the shake image, moved apart and back together by startAnim.
	 */
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private LinearLayout layout;
	private PopupWindow poWindow;
	private View popView;

	private long time = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shakeing_activity);
		initView();
		initPopView();

		initTop();

		client = new AsyncHttpClient();
		// The same drawable is used while loading, for an empty URI and on failure, so a missing
		// avatar always shows the default. RGB_565 stores each pixel in two bytes instead of four,
		// and the displayer rounds corners with a 45 px radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable._avatar_girl_default)
				.showImageForEmptyUri(R.drawable._avatar_girl_default)
				.showImageOnFail(R.drawable._avatar_girl_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(45)).build();
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);

		pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5); // 创建音效池，设置好最大的流的数量和播放的方式
		pool.load(this, R.raw.shake_sound_male, 1); // 加载音效,load(Context,int resId, int priority);
		// The play calls elsewhere rely on these loads becoming sound IDs 1, 2 and 3 in this
		// order: shake, match, fail.
		pool.load(this, R.raw.shake_match, 2);
		pool.load(this, R.raw.faild_sound, 3);

		// Only created here; it begins listening when onResume calls start.
		mShakeListener = new ShakeListener(ShakeActivity.this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				if (viewDetail.getVisibility() != View.VISIBLE) {
					// A shake while a result popup is still up dismisses it and re-enables
					// searching, so that same shake starts a new search.
					if (poWindow != null && poWindow.isShowing()) {
						poWindow.dismiss();
						canShow = true;

					}
					// canShow is false from the start of a shake until the search ends, so shaking
					// during a search does not start an overlapping request.
					if (canShow) {
						startAnim(); // 开始 摇一摇手掌动画
						startVibrato();
						pool.play(1, 1, 1, 1, 0, 1);
						shake_hint.setVisibility(View.GONE);
						canShow = false;
						// 2000 ms matches startAnim: each half moves for 1000 ms and returns over
						// the next 1000 ms. The vibration pattern lasts 1400 ms, so it has ended
						// before this cancel.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								mVibrator.cancel(); // 抖动完后，强制停止震动
								if (shake_search != null) {
									shake_search.setVisibility(View.VISIBLE);

								}
								beginShake();
							}
						}, 2000);
					}

				}
			}
		});
	}

	private void initView() {
		rl = (RelativeLayout) findViewById(R.id.rl);
		shake_search = (LinearLayout) findViewById(R.id.shake_searche);
		shake_down = (ImageView) findViewById(R.id.shake_down);
		shake_hint = (TextView) findViewById(R.id.shake_hint);
		viewDetail = (LinearLayout) findViewById(R.id.nearby_linearlayout_userdetail);
		imgLargAvatar = (CircleImageView) this.findViewById(R.id.nearby_user_imageview_avatar1);
		age = (TextView) this.findViewById(R.id.nearby_user_textView_age);
		distince = (TextView) this.findViewById(R.id.nearby_user_textView_distance);
		pass = (ImageView) this.findViewById(R.id.nearby_user_imageview_pass);
		ring = (ImageView) this.findViewById(R.id.nearby_user_imageview_ring);

		// Pop-in effect for the large avatar: it grows from 10% to full size around its centre
		// while fading from 0.1 to full opacity over 500 ms. It is built once and replayed on each
		// showUserDetailed.
		animationAvatar = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);

		animationAvatar.addAnimation(alphaAnimation);
		animationAvatar.addAnimation(scaleAnimation);
		animationAvatar.setDuration(500);
	}

	/**
	 * Sets the title and makes the top-left view behave like the back key. Both views are
	 * null-checked, so a layout without them still works.
	 */
	private void initTop() {
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView center = (TextView) findViewById(R.id.top_center);

		if (center != null) {
			center.setText("摇一摇");
		}
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShakeActivity.this.exit();
				}
			});
		}
	}

	/**
	 * Paired with onResume, which restarts the listener.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/**
	 * Only back is consumed and routed to exit. Other keys return false, so they are not marked
	 * handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
			return true;
		}
		return false;

	}

	/**
	 * Two-stage back: with the detail panel open it only returns to the shake view. Otherwise it
	 * releases resources and finishes.
	 */
	private void exit() {
		if (viewDetail != null && viewDetail.getVisibility() == LinearLayout.VISIBLE) {
			imgLargAvatar.setVisibility(View.GONE);
			this.showUserDetailedPannel(false);
		} else {
			// Delayed runnables from onShake and beginShake may still fire after this. The request
			// callbacks stop at their isFinishing checks.
			mVibrator.cancel();
			if (mShakeListener != null) {
				mShakeListener.stop();
			}
			pool.release(); // 回收音频加载资源
			if (poWindow != null && poWindow.isShowing()) { // 弹出窗口(记录弹出的内容)
				poWindow.dismiss();

			}
			ShakeActivity.this.finish();
		}
	}

	/**
	 * The popup is created once and reused for every match. request fills its image and text views
	 * and shows it.
	 */
	private void initPopView() {
		poWindow = new PopupWindow(this);
		popView = View.inflate(this, R.layout.shake_popview, null);
		layout = (LinearLayout) popView.findViewById(R.id.shake_popview_linear);
		poWindow.setContentView(popView);
		poWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rb__button_default_gray));

		poWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		poWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		poWindow.setAnimationStyle(R.style.PopupAnimation);
		img = (ImageView) popView.findViewById(R.id.shake_img);
		shake_name = (TextView) popView.findViewById(R.id.shake_tv_username);
		tv_distance = (TextView) popView.findViewById(R.id.shake_distance);
	}

	/**
	 * The upper half moves up by half its own height over 1 s, then a second translation starting
	 * at 1 s moves it down by the same amount. The net offset is -0.5h + 0.5h = 0 at 2 s, so it
	 * ends where it began. The lower half mirrors this.
	 */
	public void startAnim() {

		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);

		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);

		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() {
		if (mVibrator != null) {
			// The pattern waits 500 ms, vibrates 200 ms, pauses 500 ms and vibrates 200 ms, 1400
			// ms in all. -1 means it plays once without repeating.
			mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 震动2次,每次震动200毫秒
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/**
	 * Multiplies by screen density and adds 0.5, so the caller's int cast rounds to the nearest
	 * pixel. For example, 100 dp at density 1.325 gives 132.5 + 0.5 = 133.0, which casts to 133.
	 */
	private float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

	/**
	 * Shows a fade placeholder with the pop-in animation at once; the image loader then replaces
	 * it with the big avatar when it arrives.
	 */
	private void showUserDetailed(final ModeRadarUserItem user) {
		
		this.imgLargAvatar.setImageResource(R.drawable.search_fade_item_img);
		this.imgLargAvatar.setVisibility(View.VISIBLE);
		this.imgLargAvatar.startAnimation(animationAvatar);

		String img = Util.getImagePath(user.getBig_avatar());
		imageLoader.displayImage(img, imgLargAvatar, options);
		this.imgLargAvatar.setTag("-1");
		this.showUserDetailedPannel(true);
		if (age != null) {
			this.age.setText(user.getAge() + " 岁");
		}
		if (distince != null) {
			distince.setText("相距" + user.getDistance());
		}
		// An empty distance overrides the text set just above with a fixed 50 km value.
		if(TextUtils.isEmpty(user.getDistance())){
			distince.setText("相距50公里");
		}

		if (pass != null) {
			// The listeners are replaced on every call, so pass and ring always act on the user
			// most recently shown.
			pass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imgLargAvatar.setVisibility(View.GONE);
					showUserDetailedPannel(false);
				}
			});
		}
		if (ring != null) {
			ring.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showUserDetailedPannel(false);
					imgLargAvatar.setVisibility(View.GONE);
					// Sends the shown user's uid with the "nearby" source to UsersManager.
					UsersManager.getInstance().Ring(user.getUid(), "nearby", ShakeActivity.this);
				}
			});
		}
	}

	/**
	 * Swaps between the shake area and the detail panel. In both directions a visible result popup
	 * is dismissed, but only when rl was found.
	 */
	private void showUserDetailedPannel(boolean flag) {
		if (flag) {
			if (rl != null) {
				rl.setVisibility(View.GONE);
				if (poWindow != null && poWindow.isShowing()) {
					poWindow.dismiss();
				}
			}
			if (viewDetail != null) {
				viewDetail.setVisibility(LinearLayout.VISIBLE);
			}

		} else {
			if (rl != null) {
				rl.setVisibility(View.VISIBLE);
				if (poWindow != null && poWindow.isShowing()) {
					poWindow.dismiss();
				}
			}
			if (viewDetail != null) {
				viewDetail.setVisibility(LinearLayout.GONE);
			}
		}
	}

	public void request(final long time1) {

		// The same client is reused for every search, so the headers are added to it again before
		// each post.
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		client.post(Constants.get_IP() + "/api/users/shake", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Responses that arrive after exit has begun are dropped, so no views are touched
				// and no sounds are played on a released pool.
				if (isFinishing()) return;
				Gson gson = new Gson();
				try {
					ModeRadar userSearch = gson.fromJson(responseString, ModeRadar.class);
					// A negative error code from the server counts as no match.
					if (userSearch.getError() < 0) {
						faild();
					} else {
						shake_search.setVisibility(View.INVISIBLE);
						// The screen width sets the popup's x offset: with w = 1080 and an anchor
						// 300 px wide, -(1080 - 300) / 3 = -260 px, shifting it left of the
						// anchor.
						int w = ShakeActivity.this.getResources().getDisplayMetrics().widthPixels;
						userList = userSearch.getList();
						if (userList.size() > 0) {
							final ModeRadarUserItem user = userList.get(0);
							PhotosManager.getInstance().getImageLoader().displayImage(user.getSmall_avatar(), img, options, new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String arg0,View arg1) {
										}
										@Override
										public void onLoadingFailed(String arg0,
												View arg1, FailReason arg2) {
										}
										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											// The loaded avatar is rescaled to 80 × 100 dp in
											// pixels before it is shown in the popup.
											Bitmap bmp = Bitmap.createScaledBitmap(loadedImage,(int)dip2px(ShakeActivity.this, 80),(int)dip2px(ShakeActivity.this, 100), true);
												img.setImageBitmap(bmp);
												}
										@Override
										public void onLoadingCancelled(String arg0,View arg1) {
										}});
							shake_name.setText(user.getNickname());
							// Without a distance, the popup shows height and age instead.
							if (!TextUtils.isEmpty(user.getDistance())) {
								tv_distance.setText("相距" + user.getDistance());
							} else {
								tv_distance
										.setText("身高" + user.getHeight() + "|年龄" + user.getAge());
							}
							// Dismissing first makes sure only one popup is shown when a new match
							// arrives.
							if (poWindow.isShowing()) {
								poWindow.dismiss();
							}
							poWindow.showAsDropDown(shake_down, -(w - shake_down.getWidth()) / 3, 0);
							pool.play(2, 1, 1, 2, 0, 1);
							if (layout != null) {
								// canShow stays false after a match until this tap or the next
								// shake, which dismisses the popup and sets it again.
								layout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (poWindow != null && poWindow.isShowing()) {
											poWindow.dismiss();
										}
										showUserDetailed(user);
										canShow = true;
									}
								});
							}
						} else {
							faild();
						}
					}
				} catch (JsonSyntaxException e) {
					faild();
				} catch (JsonParseException e) {
					faild();
				}
				catch (Exception e) {
					e.printStackTrace();
					faild();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On network failure it checks connectivity, clears the popup and spinner, and
				// reports no match. faild sets canShow again, so the assignment above it repeats
				// that.
				if (isFinishing()) return;
				NetworkUtils.networkCheck(ShakeActivity.this);
				if (poWindow != null && poWindow.isShowing()) {
					poWindow.dismiss();
				}
				shake_search.setVisibility(View.INVISIBLE);
				canShow = true;
				faild();
			}

		});
	}

	/**
	 * Whether the "begin" call succeeds or fails, request() runs 2000 ms later, unless the screen
	 * is finishing by then. A shake therefore reaches the server no sooner than 4 s after the
	 * gesture.
	 */
	public void beginShake() {
		RequestParams params = new RequestParams();
		// The "begin" status is sent before the shake request itself; the response body is ignored
		// either way.
		params.put("status", "begin");

		HttpClientUtil.shake(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!isFinishing()) request(System.currentTimeMillis());
					}
				}, 2000);

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!isFinishing()) request(System.currentTimeMillis());
					}
				}, 2000);

			}
		});
	}

	public void setTag(long time) {
		this.time = time;
	}

	public long gettag() {
		return time;
	}

	/**
	 * Re-registers shake detection each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private long firstTime = 0;
	private long lastTime = 10000;
	/**
	 * Read by the onShake callback in onCreate; true means the next shake may start a search.
	 */
	private boolean canShow = true;
	
	 /**
	  * Ends a search with no result: it re-enables shaking, shows a toast, hides the search
	  * indicator and plays the third loaded sound.
	  */
	 public void faild() {
		canShow = true;
		Toast mtoast = Toast.makeText(getApplicationContext(), "抱歉，暂时没有找到\n在同一时刻摇一摇的人。\n再试一次吧！", 10);
		mtoast.show();
		shake_search.setVisibility(View.INVISIBLE);
		pool.play(3, 1, 1, 3, 0, 1);
	}
}
