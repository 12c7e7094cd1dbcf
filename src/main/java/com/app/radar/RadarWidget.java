/*
 * A radar screen places nearby users' avatars at random, non-overlapping points on rings around
 * the screen centre, opens a detail card when one is tapped, and forwards messages to a host view.
 * Each user passed to showNearbyUser takes an image view from a pool of up to ten, gets a slot
 * from placeAvatar, and becomes visible only once its image loads. The pool, occupiedRects and
 * avatarsByUid are shared state: a placed view sits in avatarsByUid under its uid, and a tap, a
 * load failure or the end of a slide animation returns it to the pool. onShown fills the pool,
 * starts location updates and clears the board unless markDetailPending was called first.
 * setDetailVisible switches between radar and detail, pausing scanning and location while the
 * detail card is open.
 */
package com.app.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.presenter.BasePresenter;
import com.app.model.AppContextHolder;
import com.app.model.LocationHelper;
import com.app.model.protocol.bean.RadarUserB;
import com.app.res.R;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.app.util.DebugLog;
import com.app.util.DisplayUtil;
import com.app.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class RadarWidget extends BaseWidget implements Animation.AnimationListener,
		LocationHelper.LocationListener, RadarDataView {

	private ImageView mapImage, followImage;
	private CircleImageView detailAvatar;
	private ProgressBar loadingBar;
	/**
	 * Static-map request centred on the configured location; its two %d placeholders are filled
	 * once in initData with half the screen width and height.
	 */
	private String mapUrl = "http://api.map.baidu.com/staticimage?center="
			+ AppContextHolder.getInstance().getAppConfig().location
			+ "&width=%d&height=%d&zoom=11&dpiType=ph&scale=1";
	private RadarPresenter presenter = null;
	private RadarMessageView viewCallback = null;
	private RadarView radarScanView;
	public boolean mapEnabled = true;

	LinkedList<CircleImageView> avatarPool; // Available avatar controls.
	/**
	 * Screen rectangle of each placed avatar, keyed by uid, which placeAvatar tests new candidates
	 * against so avatars do not overlap.
	 */
	HashMap<String, Rect> occupiedRects = new HashMap<String, Rect>();
	/**
	 * Avatar view currently showing each uid; onAnimationEnd walks it to hide every view and
	 * return it to the pool.
	 */
	HashMap<String, CircleImageView> avatarsByUid = new HashMap<String, CircleImageView>();

	private int avatarWidthDp = 60;
	private int avatarHeightDp = 60;
	private int scanWidthDp = 60;
	private int scanHeightDp = 60;
	/**
	 * Holds the dp value until initData overwrites it with the pixel size, so it is only a pixel
	 * size after initData.
	 */
	private int avatarWidth = avatarWidthDp;
	private int avatarHeight = avatarHeightDp;
	private int scanWidth = 90;
	private int scanHeight = 90;
	private int topBarHeight = 0;
	private int bottomBarHeight = 0;
	private int statusBarHeight = 0;
	private int avatarCount = 0;
	/**
	 * Pixel distance between avatar rings; it keeps this placeholder value until recalcRingStep
	 * runs after the pool is filled.
	 */
	private int radiusStep = avatarWidth;
	private TextView ageText;
	private TextView heightText;
	private TextView placeText;
	private TextView nameText;

	DisplayImageOptions imageOptions;
	int screenWidth;
	int screenHeight;

	private AnimationSet showAnimation = null;
	private AnimationSet leftSlideAnimation = null;
	private AnimationSet rightSlideAnimation = null;
	private ImageLoadingListener imageLoadingListener = null;

	/**
	 * Makes the loading indicator be dismissed only once, on whichever comes first: the first tap
	 * or the first user that finds no free view.
	 */
	private boolean firstClick = true;
	/**
	 * After any tap, ring numbers no longer follow placement order, so computeAvatarPosition picks
	 * rings at random while this is set.
	 */
	private boolean avatarClicked = false;
	/**
	 * Set by markDetailPending so the next onShown keeps the current avatars instead of clearing
	 * them.
	 */
	private boolean pendingAnimEnd = false;

	private View userDetailLayout = null;
	private RelativeLayout radarLayout = null;
	private LocationHelper locationHelper = null;
	private CircleImageView myAvatar = null;
	private CircleImageView currentAvatar = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Bitmap defaultBitmap = null;

	public RadarWidget(Context context) {
		super(context);
	}

	public RadarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The cast requires the host to implement RadarMessageView; any other BaseView throws
	 * ClassCastException here.
	 */
	@Override
	public void setWidgetView(BaseView iview) {
		this.viewCallback = (RadarMessageView) iview;
	}

	@Override
	protected void initView() {
		setContentLayout(R.layout.radar_widget);
		loadingBar = (ProgressBar) findViewById(R.id.pb_load);
		mapImage = (ImageView) findViewById(R.id.iv_map);
	}

	/**
	 * Dereferences presenter, so getPresenter must already have run. Bar heights and avatar sizes
	 * are converted from dp to pixels, and these feed recalcRingStep and isInRadarBounds.
	 */
	@Override
	protected void initData() {
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default_round)
				.showImageForEmptyUri(R.drawable.avatar_default_round)
				.showImageOnFail(R.drawable.avatar_default_round).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// The extra 5 px keeps placed avatars a little clear of the top bar.
		topBarHeight = (int) DisplayUtil.dipToPx(getContext(), 44) + 5;
		bottomBarHeight = (int) DisplayUtil.dipToPx(getContext(), 44);
		statusBarHeight = getStatusBarHeight(getContext());

		avatarWidth = (int) DisplayUtil.dipToPx(getContext(), avatarWidthDp);
		avatarHeight = (int) DisplayUtil.dipToPx(getContext(), avatarHeightDp);
		scanWidth = (int) DisplayUtil.dipToPx(getContext(), scanWidthDp);
		scanHeight = (int) DisplayUtil.dipToPx(getContext(), scanHeightDp);
		mapUrl = String.format(mapUrl, screenWidth / 2, screenHeight / 2);
		radarScanView = (RadarView) findViewById(R.id.view_radar_scan);
		radarScanView.setScan(true);
		if (DebugLog.enabled) {
			DebugLog.log(getClass().getSimpleName(), mapUrl);
		}

		myAvatar = (CircleImageView) findViewById(R.id.cimg_nearby_avatar_mine);
		myAvatar.setBorder(getResources().getColor(R.color.mainColor), 2);

		userDetailLayout = findViewById(R.id.nearby_linearlayout_userdetail);
		radarLayout = (RelativeLayout) findViewById(R.id.nearby_relativelayout_radar);

		// Avatars fade in and grow from 10% to full size around their own centre over 500 ms.
		showAnimation = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.addAnimation(aa);
		showAnimation.addAnimation(sa);
		showAnimation.setDuration(500);
		Interpolator accelerator = new AccelerateInterpolator();
		leftSlideAnimation = new AnimationSet(true);
		// Each slide moves the radar layout a full screen width off one side; the listener is this
		// widget, so onAnimationEnd clears the board when the slide finishes.
		TranslateAnimation tranAnimationLeft = new TranslateAnimation(0.0f,
				-screenWidth, 0.0f, 0.0f);
		leftSlideAnimation.setInterpolator(accelerator);
		leftSlideAnimation.setDuration(500);
		leftSlideAnimation.addAnimation(tranAnimationLeft);
		leftSlideAnimation.setAnimationListener(this);
		rightSlideAnimation = new AnimationSet(true);
		TranslateAnimation tranAnimationRight = new TranslateAnimation(0.0f,
				screenWidth, 0.0f, 0.0f);
		rightSlideAnimation.setInterpolator(accelerator);
		rightSlideAnimation.setDuration(500);
		rightSlideAnimation.addAnimation(tranAnimationRight);
		rightSlideAnimation.setAnimationListener(this);
		locationHelper = new LocationHelper(getContext(), this);
		defaultBitmap = DisplayUtil.getBitmap(getContext(), R.drawable.avatar_default);
		// Guests get no avatar shown in the centre.
		if (presenter.isLoggedIn()) {// 登陆用户
			imageLoader.displayImage(presenter.getMyAvatarUrl(), myAvatar, imageOptions);
		} else {
			myAvatar.setVisibility(View.GONE);
		}
		if (mapEnabled) {
			imageLoader.displayImage(mapUrl, mapImage);
		}
	}

	/**
	 * Creates a new presenter each time it is called; the widget keeps only the latest one in the
	 * presenter field.
	 */
	@Override
	public BasePresenter getPresenter() {
		presenter = new RadarPresenter(this);
		return presenter;
	}

	@Override
	protected void initListeners() {
		// Created once and shared by every radar avatar load, so a view becomes visible only after
		// its image arrives.
		if (imageLoadingListener == null) {
			imageLoadingListener = new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					onAvatarLoadFailed(arg0, arg1);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					// Avatar views wait hidden until loaded; this reveals them with the
					// grow-and-fade animation.
					arg1.setVisibility(View.VISIBLE);
					arg1.startAnimation(showAnimation);
					DebugLog.log("RadarWidget", "onLoadingComplete");
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					onAvatarLoadFailed(arg0, arg1);
				}

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

			};
		}
	}

	@Override
	public void resetMyAvatar() {
		showMyAvatar(true);
	}

	/**
	 * true loads the user's own avatar for logged-in users; false shows the view with the round
	 * default image.
	 */
	private void showMyAvatar(boolean isShow) {
		if (isShow) {
			if (presenter.isLoggedIn()) {// 登陆用户
				imageLoader.displayImage(presenter.getMyAvatarUrl(), myAvatar, imageOptions);
				if (isShow) {
					myAvatar.setVisibility(View.VISIBLE);
				}
			} else {
				myAvatar.setVisibility(View.VISIBLE);
			}
		} else {
			myAvatar.setVisibility(View.VISIBLE);
			myAvatar.setImageResource(R.drawable.avatar_default_round);
		}
	}

	@Override
	public void showNearbyUser(final RadarUserB user) {
		// Pool views not free are in use, so this counts placed avatars: with 10 views and 7 free,
		// currIndex is 3 and the user goes to ring 4.
		int currIndex = avatarCount - avatarPool.size();
		// With no free view the user is not shown at all.
		if (avatarPool.size() <= 0) {
			if (firstClick) {
				firstClick = false;
				dismissLoading();
			}
			return;
		}
		Point point = placeAvatar(currIndex + 1, user.getUid());
		// A (0,0) result is treated as "no slot", and the pooled view is left untouched.
		if (point.x == 0 && point.y == 0) {
			DebugLog.log("RadarWidget", "No display position");
		} else {
			currentAvatar = avatarPool.removeFirst();
			String img = presenter.getAvatarUrl(user.getBig_avatar());

			imageLoader.displayImage(img, currentAvatar, imageOptions,
					imageLoadingListener);

			// Placed by top-left margins within the parent, so point must already be the avatar's
			// top-left corner.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(avatarWidth, avatarHeight);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.leftMargin = point.x;
			lp.topMargin = point.y;

			DebugLog.log("RadarWidget", "lp.leftMargin==" + point.x
					+ "lp.topMargin =" + point.y);

			currentAvatar.setLayoutParams(lp);

			// The uid tag lets click and failure handlers find this view's entries in
			// occupiedRects and avatarsByUid.
			currentAvatar.setTag(user.getUid());
			currentAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (firstClick) {
						firstClick = false;
						dismissLoading();
					}
					CircleImageView cimgView = (CircleImageView) v;
					avatarClicked = true;
					// Frees the slot and returns the view to the pool before the detail card
					// opens, so the same view can be reused for another user later.
					occupiedRects.remove(cimgView.getTag());
					avatarsByUid.remove(cimgView.getTag());
					avatarPool.add(cimgView);
					cimgView.setVisibility(View.GONE);
					cimgView.setImageResource(R.drawable.avatar_default_round);

					showUserDetail(user);
					myAvatar.setVisibility(View.GONE);
				}
			});

			avatarsByUid.put(user.getUid(), currentAvatar);
		}
	}

	/**
	 * The ring step is the larger of the half-width and half-height spaces divided by the free
	 * views. For example, on a 1080×1920 screen with 180 px avatars, 137/132 px bars, a 72 px
	 * status bar and 10 views: width gives 270, height gives 663, so the step is 66.
	 */
	private void recalcRingStep() {
		if (avatarPool.size() == 0)
			return;
		int widthSpace = (screenWidth - avatarWidth) / 2 - avatarWidth;
		int heightSpace = (screenHeight - topBarHeight - bottomBarHeight - avatarHeight)
				/ 2 - statusBarHeight;
		if (widthSpace <= heightSpace) {
			radiusStep = heightSpace / avatarPool.size();
		} else {
			radiusStep = widthSpace / avatarPool.size();
		}
	}

	/**
	 * Reads the platform's internal status-bar dimension by reflection; if any step throws, the
	 * height falls back to 20 px.
	 */
	private int getStatusBarHeight(Context context) {
		int result = 20;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Tries up to 3000 random points on ring scaleStep. It skips points outside the bounds and
	 * points whose avatar box hits any box in occupiedRects. On success it shifts the centre to a
	 * top-left corner and records the box under cacheKey. If a collision is the last result, it
	 * calls itself again with a random ring.
	 */
	private Point placeAvatar(int scaleStep, String cacheKey) {
		final int maxTrial = 3000;
		boolean isCanUse = true;
		Point point = new Point();
		Rect rt = new Rect();

		for (int i = 0; i < maxTrial; ++i) {
			computeAvatarPosition(point, scaleStep);
			if (!isInRadarBounds(point)) {
				continue;
			} else {
				isCanUse = true;
			}

			// With nothing placed the loop below never runs, so the box must be built here.
			if (occupiedRects.size() == 0) {
				rt.set(point.x, point.y, point.x + avatarWidth, point.y
						+ avatarHeight);
			}
			Iterator<Map.Entry<String, Rect>> iter = occupiedRects.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Rect> entry = iter.next();
				Rect rect = entry.getValue();
				rt.set(point.x, point.y, point.x + avatarWidth, point.y
						+ avatarHeight);

				if (Rect.intersects(rt, rect)) {
					// Zeroing marks the point as rejected for this trial.
					point.set(0, 0);// invalid point. recalc.
					isCanUse = false;
					break;
				}
			}

			if (isCanUse) {
				point.x -= (avatarWidth / 2);
				point.y -= (avatarHeight / 2);
				occupiedRects.put(cacheKey, rt);
				break;
			}
		} // end of maxtrial for
		// The recursive retry draws a new ring in [1, avatarCount) rather than repeating
		// scaleStep.
		if (!isCanUse) {// 重新分配位置
			point = placeAvatar(randomInt(1, avatarCount), cacheKey);
		}
		return point;
	}

	/**
	 * Keeps the point at least half an avatar from the left, an avatar width from the right, below
	 * the top bar and status bar, and above the bottom bar with room for one avatar plus twice the
	 * status bar.
	 */
	private boolean isInRadarBounds(Point point) {
		boolean result = false;
		if (point.x >= avatarWidth / 2
				&& point.x <= screenWidth - avatarWidth
				&& point.y >= topBarHeight + statusBarHeight
				&& point.y <= screenHeight - bottomBarHeight - avatarHeight
						- statusBarHeight * 2) {
			result = true;
		}
		return result;
	}

	/**
	 * Radius is ring × radiusStep plus one avatar width, centred on the screen. For example, ring
	 * 4 with a step of 66 and a 180 px avatar gives 444 px from (540, 960) on a 1080×1920 screen.
	 */
	private void computeAvatarPosition(Point p, int scaleStep) {

		int i = avatarClicked ? randomInt(1, avatarCount) : scaleStep;

		int radius = radiusStep * i + avatarWidth;
		int X0 = screenWidth / 2;
		int Y0 = screenHeight / 2;

		// The integer from randomInt is passed directly to Math.cos and Math.sin, which read it as
		// radians.
		double angle = randomInt(0, 359);
		p.x = (int) (Math.cos(angle) * (radius)) + X0;
		p.y = (int) (Math.sin(angle) * (radius)) + Y0;
	}

	/**
	 * Truncation makes the result range from min up to but not including max, so randomInt(1, 10)
	 * yields 1 to 9.
	 */
	private int randomInt(int min, int max) {
		return (int) (Math.random() * (max - min) + min);
	}

	/**
	 * Runs its body only once, while avatarPool is null. Missing view ids are skipped, so
	 * avatarCount is the number of views the layout actually has.
	 */
	void loadAvatarPool() {
		if (avatarPool == null) {
			avatarPool = new LinkedList<CircleImageView>();

			CircleImageView rimage1 = (CircleImageView) findViewById(R.id.cimg_nearby1);
			CircleImageView rimage2 = (CircleImageView) findViewById(R.id.cimg_nearby2);
			CircleImageView rimage3 = (CircleImageView) findViewById(R.id.cimg_nearby3);
			CircleImageView rimage4 = (CircleImageView) findViewById(R.id.cimg_nearby4);
			CircleImageView rimage5 = (CircleImageView) findViewById(R.id.cimg_nearby5);
			CircleImageView rimage6 = (CircleImageView) findViewById(R.id.cimg_nearby6);
			CircleImageView rimage7 = (CircleImageView) findViewById(R.id.cimg_nearby7);
			CircleImageView rimage8 = (CircleImageView) findViewById(R.id.cimg_nearby8);
			CircleImageView rimage9 = (CircleImageView) findViewById(R.id.cimg_nearby9);
			CircleImageView rimage10 = (CircleImageView) findViewById(R.id.cimg_nearby10);
			detailAvatar = (CircleImageView) findViewById(R.id.cimg_nearby_avatar_detail);

			// For this app name only, the detail avatar becomes a square 65% of the screen width
			// with 30 dp margins and rounded corners.
			if (AppContextHolder.getInstance().getAppConfig().appName.equals("xiangl")) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) (DisplayUtil.getScreenWidth(getContext()) * 0.65),
						(int) (DisplayUtil.getScreenWidth(getContext()) * 0.65));
				layoutParams.setMargins(dpToPx(30), dpToPx(30), dpToPx(30),
						dpToPx(30));
				detailAvatar.setLayoutParams(layoutParams);
				detailAvatar.setCornerRadius(10, 10);
			}

			if (rimage1 != null)
				avatarPool.add(rimage1);
			if (rimage2 != null)
				avatarPool.add(rimage2);
			if (rimage3 != null)
				avatarPool.add(rimage3);
			if (rimage4 != null)
				avatarPool.add(rimage4);
			if (rimage5 != null)
				avatarPool.add(rimage5);
			if (rimage6 != null)
				avatarPool.add(rimage6);
			if (rimage7 != null)
				avatarPool.add(rimage7);
			if (rimage8 != null)
				avatarPool.add(rimage8);
			if (rimage9 != null)
				avatarPool.add(rimage9);
			if (rimage10 != null)
				avatarPool.add(rimage10);

			avatarCount = avatarPool.size();
			for (CircleImageView img : avatarPool) {
				// Every radar avatar gets the same fixed border colour and a width of 2.
				img.setBorder(-1250068, 2);
			}
			// Must follow filling the pool, since the ring step divides by the pool size.
			recalcRingStep();
		}
	}

	private int dpToPx(int x) {
		return (int) DisplayUtil.dipToPx(getContext(), x);
	}

	@Override
	public void stopLocationUpdates() {
		if (locationHelper != null) {
			locationHelper.stop();
		}
	}

	/**
	 * Stops location updates whenever the widget is hidden, mirroring the start in onShown.
	 */
	@Override
	public void onHidden() {
		presenter.onHide();
		if (locationHelper != null) {
			locationHelper.stop();
		}
	}

	/**
	 * The pool must exist before onAnimationEnd pushes views back into it.
	 */
	@Override
	public void onShown() {
		ensureAvatarPool();

		if (locationHelper != null) {
			locationHelper.start();
		}
		avatarClicked = false;

		// Unless a detail return was flagged, every placed avatar is cleared and scanning
		// re-enabled; the flag is consumed either way.
		if (!this.pendingAnimEnd) {
			onAnimationEnd(null);
		}
		pendingAnimEnd = false;

		presenter.onShow();

		if (presenter.isLoggedIn()) {// 登陆用户
			imageLoader.displayImage(presenter.getMyAvatarUrl(), myAvatar, imageOptions);
		} else {
			myAvatar.setVisibility(View.VISIBLE);
			myAvatar.setImageResource(R.drawable.avatar_default_round);
		}
	}

	/**
	 * Call before leaving the widget to make the next onShown keep the placed avatars.
	 */
	@Override
	public void markDetailPending() {
		pendingAnimEnd = true;
	}

	void ensureAvatarPool() {
		loadAvatarPool();
	}

	/**
	 * True while a free avatar view remains. It needs the pool loaded, since avatarPool is null
	 * before that.
	 */
	@Override
	public boolean hasNearbyUsers() {
		return this.avatarPool.size() != 0;
	}

	@Override
	public void onDestroyWidget() {
		super.onDestroyWidget();
		DebugLog.log("RadarWidget", "onDestroy");
		presenter.onDestroy();
	}

	/**
	 * Opens the detail card, which stops scanning and location, and fills it from user. Pass and
	 * ring both close the card; ring and follow also send the action to the presenter and switch
	 * their icon to the active state.
	 */
	private void showUserDetail(final RadarUserB user) {
		setDetailVisible(true);
		detailAvatar.setVisibility(View.VISIBLE);
		// The default bitmap shows at once while the real image loads over it.
		detailAvatar.setImageBitmap(defaultBitmap);
		detailAvatar.startAnimation(showAnimation);

		String img = presenter.getAvatarUrl(user.getBig_avatar());
		imageLoader.displayImage(img, detailAvatar, imageOptions);

		TextView age = (TextView) findViewById(R.id.txt_nearby_age);
		if (age != null) {
			String strAge = getStringById(R.string.nearby_age);
			age.setText(new StringBuilder(String.valueOf(user.getAge()))
					.append(" ").append(strAge).toString());

		}
		TextView distince = (TextView) findViewById(R.id.txt_nearby_user_distance);
		if (distince != null) {
			distince.setText(user.getDistance());
		}

		ImageView pass = (ImageView) findViewById(R.id.img_nearby_user_pass);
		if (pass != null) {
			pass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					detailAvatar.setVisibility(View.GONE);
					setDetailVisible(false);
				}
			});
		}

		ImageView iv_ring = (ImageView) findViewById(R.id.img_nearby_user_ring);
		if (iv_ring != null) {

			iv_ring.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					setDetailVisible(false);
					detailAvatar.setVisibility(View.GONE);
					presenter.ring(user.getUid());
					updateActionIcon(true, view);

				}
			});
		}

		// Icon reflects whether the presenter already holds a ring for this uid.
		iv_ring.setImageResource(presenter.isRinged(user.getUid()) ? R.drawable.nearby_ring
				: R.drawable.nearby_ring_false);
		followImage = (ImageView) findViewById(R.id.iv_nearby_follow);
		followImage
				.setImageResource(!user.isFollowed() ? R.drawable.nearby_follow_false
						: R.drawable.nearby_follow_true);
		followImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				presenter.follow(user.getUid());
				updateActionIcon(true, view);
			}
		});

		ageText = (TextView) findViewById(R.id.txt_user_age);
		heightText = (TextView) findViewById(R.id.txt_user_height);
		placeText = (TextView) findViewById(R.id.txt_user_place);
		nameText = (TextView) findViewById(R.id.txt_user_name);

		// Non-positive age or height show as empty text; otherwise the value gets its unit suffix.
		ageText.setText(user.getAge() > 0 ? String.valueOf(new StringBuilder(
				String.valueOf(user.getAge())).append("岁")) : "");
		heightText
				.setText(user.getHeight() > 0 ? new StringBuilder(String
						.valueOf(String.valueOf(user.getHeight()))).append(
						"cm").toString() : "");
		placeText.setText(user.getProvince() != null ? user.getProvince() : "");
		nameText.setText(user.getNickname() != null ? user.getNickname() : "");

	}

	/**
	 * Only ever switches to the active icon. The follow view is recognised by identity, and any
	 * other view gets the ring icon.
	 */
	protected void updateActionIcon(boolean isShow, View view) {
		ImageView img = (ImageView) view;
		if (isShow) {
			if (view == followImage) {
				img.setImageResource(R.drawable.nearby_follow_true);
			} else {
				img.setImageResource(R.drawable.nearby_ring);
			}
		}

	}

	/**
	 * true hides the radar, stops location and scanning, and shows the detail card; false reverses
	 * each step, restarting location and scanning.
	 */
	private void setDetailVisible(boolean showUser) {
		if (showUser) {
			locationHelper.stop();
			presenter.setScanEnabled(false);
			if (userDetailLayout != null)
				userDetailLayout.setVisibility(View.VISIBLE);

			if (radarLayout != null)
				radarLayout.setVisibility(View.GONE);

			showMyAvatar(false);

			if (radarScanView != null)
				radarScanView.setScan(false);

		} else {
			locationHelper.start();
			presenter.setScanEnabled(true);
			if (userDetailLayout != null)
				userDetailLayout.setVisibility(View.GONE);

			if (radarLayout != null)
				radarLayout.setVisibility(View.VISIBLE);

			showMyAvatar(true);
			if (radarScanView != null)
				radarScanView.setScan(true);
		}

	}

	/**
	 * While the radar is visible, the failed avatar returns to the pool without ever being shown,
	 * unless it is already back in the pool or now loads another user's avatar. Otherwise the
	 * failure is taken as the detail image's.
	 */
	private void onAvatarLoadFailed(String uri, View v) {
		DebugLog.log("RadarWidget", "imgLoadFail");
		CircleImageView imgView = (CircleImageView) v;

		if (radarLayout.getVisibility() == View.VISIBLE) {
			// The failure is ignored when the view is already free or is now loading a different
			// uri, so a late failure cannot free a view that was reused. String.valueOf turns a
			// null loading uri into the text "null".
			if (avatarPool.contains(imgView)
					|| !String.valueOf(imageLoader.getLoadingUriForView(imgView)).startsWith(uri))
				return;
			occupiedRects.remove(imgView.getTag());
			avatarsByUid.remove(imgView.getTag());
			imgView.setTag(null);
			avatarPool.add(imgView);
		} else {
			// If loading detail image failed, show default one.
			imgView.setImageResource(R.drawable.avatar_default_round);
			imgView.startAnimation(showAnimation);
		}
	}

	/**
	 * Scanning is paused for the slide and resumes in onAnimationEnd; 3 slides left, any other
	 * value slides right.
	 */
	@Override
	public void startSlideAnimation(int direction) {
		presenter.setScanEnabled(false);
		showAnimation.cancel();
		if (direction == 3) {// Left direction slide.
			radarLayout.startAnimation(leftSlideAnimation);
		} else {
			radarLayout.startAnimation(rightSlideAnimation);
		}

	}

	/**
	 * Also called directly from onShown with null. All placed avatars are hidden, untagged and
	 * returned to the pool, and both maps are emptied.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// The avatars should be hidden.
		Iterator<Map.Entry<String, CircleImageView>> iter = avatarsByUid.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CircleImageView> entry = iter.next();
			CircleImageView img = entry.getValue();
			img.setVisibility(View.GONE);
			img.setTag(null);
			avatarPool.add(img);
		}
		avatarsByUid.clear();
		occupiedRects.clear();
		avatarClicked = false;
		presenter.setScanEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void showError(String msg) {
		viewCallback.showError(msg);
	}

	@Override
	public void showWarning(String msg) {
		viewCallback.showToast(msg);
	}

	@Override
	public void showToast(String msg) {
		viewCallback.showToast(msg);
	}

	protected String getStringById(int resId) {
		return getResources().getString(resId);
	}

	@Override
	public void showLoading() {
		viewCallback.showLoading();
	}

	@Override
	public void hideLoading() {
		viewCallback.hideLoading();
	}

	@Override
	public void showEmpty() {
		viewCallback.showEmpty();
	}

	/**
	 * Closes an open detail card first, then slides left, and the slide's end clears all avatars.
	 */
	public void resetRadar() {
		if (userDetailLayout != null
				&& userDetailLayout.getVisibility() == View.VISIBLE) {
			this.setDetailVisible(false);
		}
		startSlideAnimation(3);
		dismissLoading();
	}

	@Override
	public void dismissLoading() {
		viewCallback.dismissLoading();
	}

	@Override
	public void showInfo(String info) {
		viewCallback.showInfo(info);
	}

	@Override
	public void onLoginRequired() {
		viewCallback.onLoginRequired();
	}

	// key back 监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open detail card and consumes the event; otherwise false lets the key
		// pass on.
		boolean ret = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (userDetailLayout != null
					&& userDetailLayout.getVisibility() == View.VISIBLE) {
				this.setDetailVisible(false);
				ret = true;
			}
		}
		return ret;
	}

}
