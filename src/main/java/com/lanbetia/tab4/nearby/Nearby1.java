/*
 * Shows nearby users as avatars scattered over a radar screen, and lets the user open one or shake
 * for a new batch. On resume, initImages builds a pool of up to ten avatar views and sizes the
 * radar rings. initTime then starts a self-rescheduling timer that, every two or three seconds,
 * places the next queued user in a free view at a random non-overlapping spot, or fetches a fresh
 * list through getRadar when the queue is empty. The pool imgUnusedList, the uid-keyed maps
 * mapImgUsed and mapRect, and the flags isRadarScan and isClick are shared by the timer, click
 * handlers, image callbacks and the slide animation. A shake or the refresh button slides the
 * radar away, and onAnimationEnd returns every placed view to the pool.
 */
package com.lanbetia.tab4.nearby;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.BaseActivity;
import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.CircleImageView;
import com.app.widget.expansion.RadarView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanbetia.model.ModeRadar;
import com.lanbetia.model.ModeRadarUserItem;
import com.lanbetia.tab2.search.UserDetails;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * Acts as its own shake observer and as listener for both slide animations, so shake() followed by
 * onAnimationEnd forms the reset cycle of the radar.
 */
public class Nearby1 extends BaseActivity implements IShakeObserver,Animation.AnimationListener{
	/**
	 * Timer driving the radar; created once in initTime and cancelled in onPause by removing
	 * runnable.
	 */
	public Handler handler=null;
	public Runnable runnable=null;	
	/**
	 * Occupied screen rectangle per placed user uid, checked by getRandomPosition so avatars do
	 * not overlap; entries are dropped on reset, on click and on load failure.
	 */
	HashMap<String, Rect> mapRect=new HashMap<String, Rect>();
	/**
	 * Views currently showing a user, keyed by uid; every entry goes back to imgUnusedList in
	 * onAnimationEnd.
	 */
	HashMap<String, CircleImageView> mapImgUsed=new HashMap<String, CircleImageView>();
	/**
	 * Queue of users from the last radar response; the timer takes one from the front per tick.
	 */
	LinkedList<ModeRadarUserItem> userList;
	ImageView _image;
	/**
	 * Pool of free avatar views; pageItemCount minus its size gives the number of views in use.
	 */
	LinkedList<CircleImageView>imgUnusedList;
	ProgressDialog dialog;
	DisplayImageOptions options;
	
	/**
	 * Sizes in dp; onCreate turns them into pixels in itemW, itemH, myAvatarW and myAvatarH.
	 */
	private int itemWDIP=60;
	private int itemHDIP=60;
	
	private int myAvatarHDIP=60;
	private int myAvatarWDIP=60;	
	
	/**
	 * These hold the dp numbers only until onCreate overwrites them with pixel values.
	 */
	private int itemW=itemWDIP;
	private int itemH=itemHDIP; 
	private int myAvatarH=90;
	private int myAvatarW=90;
	int W,H;
	private int topH=0,bottomH=0,statusBarH=0;
	/**
	 * Number of avatar views found by initImages, at most ten.
	 */
	private int pageItemCount=0;
	/**
	 * Pixel gap between successive rings on which avatars are placed, set by initRadarScale.
	 */
	private int radarScale=itemW;
	
	private AnimationSet animationAvatar=null;
	private AnimationSet animationShakeLeft=null;
	private AnimationSet animationShakeRight=null;	
	private ImageLoadingListener imgLoadingListener=null;
	 

	/**
	 * While false the timer stops taking users from the queue: during a shake slide and while the
	 * detail panel is shown.
	 */
	private boolean isRadarScan=true;
	/**
	 * Lets showUser or an avatar click show the shake hint only once; the refresh button shows it
	 * every time.
	 */
	private boolean isShowShakeHelp=true;
	/**
	 * Set by onRestart so the next onResume keeps the avatars already on the radar instead of
	 * resetting them.
	 */
	private boolean isOnRestart=false;
	
	private LinearLayout viewDetail=null;
	private RelativeLayout viewRadar=null;
	private ShakeMonitor shakeMonitor=null;
	private CircleImageView imgLargAvatar;
	private CircleImageView imgMine=null;	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * After a click, getRandomPoint picks a random ring instead of the next one outward; reset by
	 * onAnimationEnd and onResume.
	 */
	private boolean isClick=false;
	private RadarView radarView=null;
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle onSavedInstanceState) {
    	super.onCreate(onSavedInstanceState);
    	setContentView(R.layout.__nearby1);
    	// Every avatar load shows the round default picture while loading, for an empty URI and on
    	// failure.
    	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar_default_round)
		.showImageForEmptyUri(R.drawable.avatar_default_round)
		.showImageOnFail(R.drawable.avatar_default_round)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    	topBanner();
    	// Screen size in pixels; placement math uses W/2, H/2 as the radar centre.
    	W=getResources().getDisplayMetrics().widthPixels;
    	H=getResources().getDisplayMetrics().heightPixels;
    	// Top bar is 44dp plus 5px: at density 3, 44*3+0.5 truncates to 132, so topH is 137.
    	topH=(int)dip2px(this,44)+5;
    	bottomH=(int)dip2px(this,44);
    	statusBarH=getStatusBarHeight(this);
    	itemW=(int)dip2px(this,itemWDIP);
    	itemH=(int)dip2px(this,itemHDIP);
    	myAvatarH=(int)dip2px(this,myAvatarHDIP);
    	myAvatarW=(int)dip2px(this,myAvatarWDIP);
    	radarView=(RadarView)findViewById(R.id.view_radar_scan);
    	//自己
    	imgMine=(CircleImageView)findViewById(R.id.nearby_user_imageview_avatar_mine);
    	imgMine.setBorderColor(getResources().getColor(R.color.mainColor));
    	
    	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(myAvatarW, myAvatarH);

    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	// Margins centre the own avatar: W=1080 and myAvatarW=180 give leftMargin 450.
    	lp.leftMargin=(W-myAvatarW)/2;
    	lp.topMargin=(H-myAvatarH)/2;
    	imgMine.setLayoutParams(lp);
    	
    	//用户详细资料
    	viewDetail=(LinearLayout)findViewById(R.id.nearby_linearlayout_userdetail);
    	viewRadar=(RelativeLayout)findViewById(R.id.nearby_relativelayout_radar);
    	    	
    	// Pop-in for a loaded avatar: fades from 10% opacity and grows from 10% size about its own
    	// centre over 500 ms.
    	animationAvatar=new AnimationSet(true);
    	ScaleAnimation scaleAnimation=new ScaleAnimation(0.1f, 1f, 0.1f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f );
    	AlphaAnimation alphaAnimation=new AlphaAnimation(0.1f, 1.0f);
    	animationAvatar.addAnimation(alphaAnimation);
    	animationAvatar.addAnimation(scaleAnimation);
    	animationAvatar.setDuration(500);
    	
    	Interpolator interpolator=new AccelerateInterpolator();
    	animationShakeLeft=new AnimationSet(true);
    	// Slides the radar a full screen width to the left; the listener makes onAnimationEnd
    	// clear the radar when it finishes.
    	TranslateAnimation tranAnimationLeft=new TranslateAnimation(0, -W, 0, 0);
    	animationShakeLeft.setInterpolator(interpolator);
    	animationShakeLeft.setDuration(500);
    	animationShakeLeft.addAnimation(tranAnimationLeft);
    	animationShakeLeft.setAnimationListener(this);
    	
    	animationShakeRight=new AnimationSet(true);
    	TranslateAnimation tranAnimationRight=new TranslateAnimation(0, W, 0, 0);
    	animationShakeRight.setInterpolator(interpolator);
    	animationShakeRight.setDuration(500);
    	animationShakeRight.addAnimation(tranAnimationRight);
    	animationShakeRight.setAnimationListener(this);
    	
    	shakeMonitor=new ShakeMonitor(this,this);  
    	
    	// Shared by every radar avatar load in showUser.
    	imgLoadingListener=new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Failure and cancellation both route to imgLoadFail.
				imgLoadFail(view);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				imgLoadFail(view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only views tagged with a uid are revealed and animated; recycled views have
				// their tag set to null.
				if(view.getTag() !=null)
				{
					view.setVisibility(View.VISIBLE);
					view.startAnimation(animationAvatar);
				}
			}
		}; 
    }
    
	@SuppressLint("HandlerLeak")
	private void initTime()
	{
		// Handler and runnable are created once and reused, so the removeCallbacks in onPause
		// cancels the same runnable that was posted.
		if(handler==null)
		{
			handler=new Handler();
		}
		if(runnable==null)
		{
			runnable=new Runnable() {
	
				@Override
				public void run() {
					// Retried each tick, since showMyAvatarInRadar only reveals the own avatar
					// when the owner's avatar_auth is 1.
					if(imgMine.getVisibility()==View.GONE&&viewRadar.getVisibility()==View.VISIBLE)
					{
						showMyAvatarInRadar(true);
					}
					if(userList!=null&&userList.size()>0)
					{
						if(isRadarScan)
						{
							if(imgUnusedList.size()<0)return;
							// The user leaves the queue here even if showUser then finds no slot
							// or position, and users without a small avatar are dropped.
							ModeRadarUserItem user=userList.removeFirst();
							if(user.getSmall_avatar()!=null)showUser(user);
						}
					}else{
						// A null or empty queue triggers a fetch on every tick, including while
						// the detail panel is open; the new list is used on a later tick.
						getRadar();
					}
					Random random=new Random();
					// nextInt(2) is 0 or 1, so the next tick comes after 2 or 3 seconds.
					int delayMillis=random.nextInt(2)+2;
					handler.postDelayed(this, delayMillis*1000);
				}
			};
		}
		// Posted on every resume; since onPause removes it, the chain restarts 2 seconds after
		// each resume.
		handler.postDelayed(runnable, 2*1000);

	}
	
	@SuppressWarnings("deprecation")
	private void showMyAvatarInRadar(boolean isShow)
	{
			
		if(isShow)
		{
			// Loaded and shown only when the owner's avatar_auth is 1; otherwise the visibility is
			// left unchanged.
			if(UsersManager.getInstance().get_userOwner().getAvatar_auth()==1)
			{    			
				String strImgUrl=Util.getImagePath(UsersManager.getInstance().get_userOwner().getAvatar());
				imageLoader.displayImage(strImgUrl,imgMine,options);
				if(isShow) {
					imgMine.setVisibility(View.VISIBLE);
				}				
			}
		}else{			
	    	imgMine.setVisibility(View.GONE);				
		}
	}
	
	
	private void showUser(ModeRadarUserItem user)
	{
		// Counts views in use: with 10 views and 3 free, currIndex is 7 and the user goes on ring
		// 8.
		int currIndex=pageItemCount-imgUnusedList.size();
		// With no free view the user is discarded and the shake hint shows once.
		if(imgUnusedList.size()<=0)
		{
			if(isShowShakeHelp)
			{
				isShowShakeHelp=false;
				showShakeHelp();
			}
			
		}else{
			Point point=getRandomPosition(currIndex+1,user.getUid());
			// A (0,0) result is taken as no position, so the user is skipped without taking a
			// view.
			if(point.x==0&&point.y==0)return;
		    
			CircleImageView imgCurrent=imgUnusedList.removeFirst();
			// Placeholder stays until the loader replaces it; onLoadingComplete then reveals the
			// view.
			imgCurrent.setImageResource(R.drawable.search_fade_item_img);

		    String img=Util.getImagePath(user.getSmall_avatar());
			imageLoader.displayImage(img,imgCurrent,options,imgLoadingListener);
			
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(itemW, itemH);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);			
			lp.leftMargin=point.x;
			lp.topMargin=point.y;
			imgCurrent.setLayoutParams(lp);
			
			// The uid tag is the key into mapRect and mapImgUsed and marks the view as live for
			// the loading listener.
			imgCurrent.setTag(user.getUid());
			
			imgCurrent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				    if(isShowShakeHelp)
					{
						isShowShakeHelp=false;
						showShakeHelp();
					}
					
					CircleImageView cimgView=(CircleImageView)v;
					
					// Freeing the view and its rect lets later users reuse this spot; isClick
					// sends following placements to random rings.
					isClick=true;
					mapRect.remove(cimgView.getTag());
					mapImgUsed.remove(cimgView.getTag());
					imgUnusedList.add(cimgView);
					cimgView.setVisibility(View.GONE);
					
					cimgView.setImageResource(R.drawable.search_fade_item_img);
					showUserDetailed(user);
					
				}
			});
			mapImgUsed.put(user.getUid(), imgCurrent);
		}
	}
	
	private void initRadarScale()
	{
		// Prevents dividing by zero when no avatar views were found.
		if(imgUnusedList.size()==0)return;
		// w is the free radius beside the centre, h the free radius above or below it, and the
		// larger is split into one ring per view: W=1080, H=1920, itemW=itemH=180, topH=137,
		// bottomH=132, statusBarH=72 give w=270, h=663, so radarScale is 663/10=66.
		int w=(W-itemW)/2-itemW*1;
		int h=(H-topH-bottomH-itemH)/2-statusBarH;
		if(w<=h)
		{
			radarScale=h/imgUnusedList.size();
		}else{
			radarScale=w/imgUnusedList.size();
		}
		
	}
	
	
	private int getStatusBarHeight(Context context)
	{
		// 20 px is returned if the reflective lookup of the platform status_bar_height dimension
		// throws for any reason.
		int statusBarHeight=20;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	
	private float dip2px(Context context, float dpValue) {   
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 makes the callers' int cast round to nearest: 60dp at density 1.5 gives
			// 90.5, cast to 90.
			return dpValue * scale + 0.5f;   
	}  
	
	
	/**
	 * 获取随机的不重合的位置
	 */
	private Point getRandomPosition(int scaleStep,String cacheKey)
	{
		Point point=new Point();
		Rect rt=new Rect();
		boolean isCanUse=true;
		// Tries up to 3000 random centres on the ring for scaleStep; a candidate is accepted when
		// it lies in the visible band and its itemW by itemH rectangle meets no stored rectangle.
		for(int i=0;i<3000;i++)
		{	    		
			getRandomPoint(point,scaleStep);
			if(isInShowScreen(point))
			{
				isCanUse=true;
				// With no stored rects the loop below does not run, so rt must be filled here.
				if(mapRect.size()==0)
				{
					rt.set(point.x, point.y, point.x+itemW, point.y+itemH);
				}
			    Iterator<Map.Entry<String, Rect>>iter=mapRect.entrySet().iterator();
			    while(iter.hasNext())
			    {
			    	Map.Entry<String, Rect> entry=iter.next();
			    	Rect rect=entry.getValue();
			    	rt.set(point.x, point.y, point.x+itemW, point.y+itemH);
			        if(Rect.intersects(rt, rect))
			        {
			        	// The point is zeroed on a clash; the next attempt overwrites it.
			        	point.set(0, 0);
				        isCanUse=false;
			        	break;
			        }			    	
			    }
			    
			    if(isCanUse)
			    {
			    	// The stored rect is built from the unshifted centre and only the returned
			    	// point is moved half an item up and left to serve as a top-left margin; every
			    	// stored rect uses that same convention, so overlap tests stay consistent.
			    	point.x-=(itemW/2);
			    	point.y-=(itemH/2);
			    	mapRect.put(cacheKey, rt);
			    	break;
			    }
			}
		}
		// isCanUse is false only if the last on-screen candidate clashed, and the search then
		// restarts on a random ring; if no candidate ever landed on screen it stays true and the
		// last raw point is returned without being stored.
		if(!isCanUse)
		{
			point=getRandomPosition(getRandomNum(1, pageItemCount),cacheKey);//重复情况下,加大搜索范围,重新搜索 
		}
		return point;
	}
	
	private boolean isInShowScreen(Point point)
	{
		boolean result=false;
		// Tests the unshifted centre: x from itemW/2 to W-itemW, y from the bottom of the top bar
		// to H-bottomH-itemH.
		if(point.x>=itemW/2 && point.x<=W-itemW&&point.y>=topH+statusBarH&&point.y<=H-bottomH-itemH)
		{
			result=true;
		}
		return result;
	}
	
	private void getRandomPoint(Point p,int scaleStep)
	{

		int i=scaleStep;
		// After a click the ring index is random in 1 to pageItemCount-1 rather than the one
		// passed in.
		if(isClick)
		{
			i=getRandomNum(1, pageItemCount);
		}
		// Ring radius: scaleStep 8 with radarScale 66 and itemW 180 gives 8*66+180=708 px from the
		// centre.
		int r=i*radarScale+itemW;
		// The point lies on a circle of radius r around the screen centre (X0, Y0).
		int X0=W/2;
		int Y0=H/2;
		
		double angle=getRandomNum(0, 359);
		p.x=(int)(Math.cos(angle)*r)+X0;
		p.y=(int)(Math.sin(angle)*r)+Y0;	    	
	}
	
	private int getRandomNum(int min,int max)
	{
		// The upper bound is exclusive: getRandomNum(1, 10) returns 1 to 9.
		return (int) (Math.random() * (max - min) + min);		        
	}
	
	/**
	 * Opens UserDetails with the uid in the extras under the key uid.
	 */
	void transfer(String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(this, UserDetails.class);
		startActivity(intent);
	}

	void initImages()
	{			
		// Builds the pool once per activity, so later resumes keep the existing pool and
		// radarScale; missing views are skipped, so pageItemCount counts only views found.
		if(imgUnusedList==null)
		{			
			imgUnusedList=new LinkedList<CircleImageView>();
			CircleImageView rimage1 = (CircleImageView) findViewById(R.id.nearby_imageview1);
			CircleImageView rimage2 = (CircleImageView) findViewById(R.id.nearby_imageview2);
			CircleImageView rimage3 = (CircleImageView) findViewById(R.id.nearby_imageview3);
			CircleImageView rimage4 = (CircleImageView) findViewById(R.id.nearby_imageview4);
			CircleImageView rimage5 = (CircleImageView) findViewById(R.id.nearby_imageview5);
			CircleImageView rimage6 = (CircleImageView) findViewById(R.id.nearby_imageview6);
			CircleImageView rimage7 = (CircleImageView) findViewById(R.id.nearby_imageview7);
			CircleImageView rimage8 = (CircleImageView) findViewById(R.id.nearby_imageview8);
			CircleImageView rimage9 = (CircleImageView) findViewById(R.id.nearby_imageview9);
			CircleImageView rimage10 = (CircleImageView) findViewById(R.id.nearby_imageview10);
			
			  imgLargAvatar=(CircleImageView)findViewById(R.id.nearby_user_imageview_avatar1);
			
			if (rimage1 != null)imgUnusedList.add(rimage1);
			if (rimage2 != null)imgUnusedList.add(rimage2);
			if (rimage3 != null)imgUnusedList.add(rimage3);
			if (rimage4 != null)imgUnusedList.add(rimage4);
			if (rimage5 != null)imgUnusedList.add(rimage5);
			if (rimage6 != null)imgUnusedList.add(rimage6);
			if (rimage7 != null)imgUnusedList.add(rimage7);
			if (rimage8 != null)imgUnusedList.add(rimage8);
			if (rimage9 != null)imgUnusedList.add(rimage9);
			if (rimage10 != null)imgUnusedList.add(rimage10);
			pageItemCount=imgUnusedList.size();
			initRadarScale();
		    			
			
		}
	}

	
	private void getRadar()
	{
		try {
			HttpClientUtil.radar( new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int i, Header[] headers, byte[] result) {
					String strResult=new String(result);					
					Gson gson = new Gson();
					try {
						ModeRadar radar = gson.fromJson(strResult, ModeRadar.class);
						// A non-negative error code replaces the queue; a negative one or any
						// parse failure leaves userList unchanged, so the timer asks again on its
						// next tick if the queue is empty.
						if(radar.getError()>=0)
						{	
							userList=radar.getList();	
						}
					}catch (JsonSyntaxException e) {
					} catch (JsonParseException e) {
					} catch (Exception e) {  
					}  					
				}
				
				@Override
				public void onFailure(int i, Header[] headers, byte[] result,
						Throwable error) {
					// On request failure only the network check runs; the next tick with an empty
					// queue requests again.
					NetworkUtils.networkCheck(Nearby1.this); 					
				}
			});
		} catch (Exception e) {
		}
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if(shakeMonitor!=null)
		{
			shakeMonitor.stop();
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Timer and shake monitor stay off while paused; onResume restarts both.
		if(handler!=null)
		{
			handler.removeCallbacks(runnable);
		}
		if(shakeMonitor!=null)
		{
			shakeMonitor.stop();
		}		
	}
    
    
	@Override
	protected void onResume() {
		super.onResume();
		Constants.isAvateDialogShow=true;
		// Creates the pool on first resume and restarts the timer.
		initviewInfo();
		

		if(shakeMonitor!=null)
		{
			shakeMonitor.start();
		}
		isClick=false;
		// Except when coming back from onStop, the radar is reset: shake(-1) starts the right
		// slide and the direct onAnimationEnd(null) clears all avatars at once, before the slide's
		// own end repeats the clearing.
		if(!isOnRestart)
		{
			shake(-1);
			onAnimationEnd(null);
		}
		
	   
		
		isOnRestart=false;
	}
		
    @Override
    protected void onRestart() {
    	super.onRestart();
    	isOnRestart=true;
    }
    
    
    
    void initviewInfo()
    {
    	initImages();
    	initTime();

    }   
    

    private void topBanner()
    {
        TextView left=(TextView)findViewById(R.id.top_left);
        TextView right=(TextView)findViewById(R.id.top_right);
        TextView center=(TextView)findViewById(R.id.top_center);
        if(left!=null) left.setVisibility(View.GONE);
       
        if(center!=null) center.setText("附近");
       
        if(right!=null) 
        {
        	right.setBackgroundResource(R.drawable.refresh_selector_bg);
        	// Refresh acts as a shake to the left and shows the hint each time, if shaking is
        	// available.
        	right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shake(Gravity.LEFT);
					showShakeHelp();
				}
			}); 
        }
    }

	private void showShakeHelp()
	{
		// The toast appears only when shakeMonitor reports that shaking can be used.
		if(shakeMonitor.isCanShake())
		{
			Show.ToastMakeText(this, "摇一摇,换一波"); 
		}		
	}
	private void showUserDetailed(final ModeRadarUserItem user)
	{
		// The large avatar pops in with the placeholder first, then the big picture is loaded into
		// it.
		imgLargAvatar.setImageResource(R.drawable.search_fade_item_img);
		imgLargAvatar.setVisibility(View.VISIBLE);
		imgLargAvatar.startAnimation(animationAvatar);

		String img=Util.getImagePath(user.getBig_avatar());
		imageLoader.displayImage(img,imgLargAvatar,options);
		imgLargAvatar.setTag("-1");//详细图大图不隐藏
		showUserDetailedPannel(true);
			
		TextView age=(TextView)findViewById(R.id.nearby_user_textView_age);
		if(age!=null) age.setText(user.getAge()+" 岁");
		
		TextView distince=(TextView)findViewById(R.id.nearby_user_textView_distance);
		if(distince!=null)distince.setText(user.getDistance());

		ImageView pass=(ImageView)findViewById(R.id.nearby_user_imageview_pass);
		// Listeners are set again on each opening so they act on the user just chosen.
		if(pass!=null)pass.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				imgLargAvatar.setVisibility(View.GONE);
				showUserDetailedPannel(false);
			}
		});

		ImageView ring=(ImageView)findViewById(R.id.nearby_user_imageview_ring);
		if(ring!=null)ring.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showUserDetailedPannel(false);
				imgLargAvatar.setVisibility(View.GONE);
				// The panel closes before the ring request, so scanning resumes at once.
				UsersManager.getInstance().Ring(user.getUid(),"nearby",Nearby1.this);
			}
        });
	}
		
	private void showUserDetailedPannel(boolean showUser)
	{
		// Opening stops the shake monitor, pauses queue use, hides the radar and own avatar and
		// stops the sweep; closing reverses each step.
		if(showUser)
		{
			shakeMonitor.stop();
			isRadarScan=false;
			if(viewDetail!=null)viewDetail.setVisibility(View.VISIBLE);
			if(viewRadar!=null)viewRadar.setVisibility(View.GONE);
			showMyAvatarInRadar(false);
			if(radarView!=null)radarView.setScan(false);
		}else{
			shakeMonitor.start();
			isRadarScan=true;
			if(viewDetail!=null)viewDetail.setVisibility(View.GONE);
			if(viewRadar!=null)viewRadar.setVisibility(View.VISIBLE);
			showMyAvatarInRadar(true);
			if(radarView!=null)radarView.setScan(true);
		}
	 
	}
	
	private void imgLoadFail(View v)
	{	
		Log.e("LoadFail", "ImageLoadFail");
		CircleImageView imgView=(CircleImageView)v;
		// While the radar is shown, a failed view goes back to the pool with its rect, map entry
		// and tag cleared; while it is hidden, the view keeps its slot and shows the default
		// avatar with the pop-in.
		if(viewRadar.getVisibility()==View.VISIBLE)
		{
			mapRect.remove(imgView.getTag());
			mapImgUsed.remove(imgView.getTag());
			imgView.setTag(null);
		    imgUnusedList.add(imgView);
		}else
		{
			imgView.setImageResource(R.drawable.avatar_default_round);
			imgView.startAnimation(animationAvatar);
		}
	}
	
	@Override
	public void shake(int direction) {
		// Stops queue use until onAnimationEnd; any direction other than Gravity.LEFT, including
		// -1 from onResume, slides right.
		isRadarScan=false;
		animationAvatar.cancel();
		if(direction==Gravity.LEFT)
		{			
			// The slide does not keep its end position, so the radar reappears in place once the
			// animation ends and is cleared.
			viewRadar.startAnimation(animationShakeLeft);
		}else
		{
			viewRadar.startAnimation(animationShakeRight);
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides every placed view, clears its tag and returns it to the pool, then empties both
		// maps so the next placement starts again on ring 1 of an empty screen.
		Iterator<Map.Entry<String, CircleImageView>>iter=mapImgUsed.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CircleImageView> entry=iter.next();
			CircleImageView img=entry.getValue();
			img.setVisibility(View.GONE);
			img.setTag(null);
			imgUnusedList.add(img);
		}
		mapImgUsed.clear();
        mapRect.clear();
        isClick=false;
        isRadarScan=true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
