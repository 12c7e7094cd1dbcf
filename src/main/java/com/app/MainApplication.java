/*
 * Application subclass that holds process-wide state, reached through getInstance, which returns
 * null until onCreate runs. That state is the current foreground activity reported by the base
 * activities, the AppDataManager for stored records, and a login status. onCreate sets up
 * networking, the data manager, image loading, downloads and map startup, loads face-emoji text on
 * a background thread, and starts analytics with the channel. Login records and status flags keyed
 * by user, name and Util.getShortTime() are written through the data manager.
 */
package com.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.app.constants.Constants;
import com.app.download.IDCreator;
import com.app.download.util.DownloadConfig;
import com.app.download.util.DownloadManager;
import com.app.faceemoji.ChatFaceConversionUtil;
import com.app.main.manager.BaiduMapManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.MyVolley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.data.AppDataManager;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.UserMessagesStatus;

import java.io.File;

/**
 * application
 */
public class MainApplication extends com.norravio.main.app.MAApplication  {

	/**
	 * Holds whichever activity last ran onResume. The base activities clear it on pause or destroy
	 * only while it still points at them.
	 */
	private Activity mCurrentActivity = null;
	public Activity getCurrentActivity(){
		return mCurrentActivity;
		
	}
	public void setCurrentActivity(Activity mCurrentActivity){
		this.mCurrentActivity = mCurrentActivity;
	}
	static MainApplication  instance;
	
	public static MainApplication getInstance() {
		return instance;
	}

	protected void onResume() {
	}
	
	/**
	 * 
	 * 
	 * @Description:  跳转是否没跳转选项
	 * @param status
	 * @return: boolean
	 */
	public boolean getStatus(String status){
		// The key is the uid, the status name and Util.getShortTime() joined as text. For example,
		// uid "7", status "tip" and time string T give "7tipT". setStatus builds the same key, so
		// the two match only while getShortTime returns the same value.
		String _status=UsersManager.getInstance().getUid()+status+Util.getShortTime();
		return getDataMagager().getMessagesStatus(_status);
	}
	
	/**
	 * 
	 * 
	 * @Function: MainApplication.java
	 * @Description:  设置
	 * @param status
	 */
	public void setStatus(String status){
		String _status=UsersManager.getInstance().getUid()+status+Util.getShortTime();
		UserMessagesStatus ums= new UserMessagesStatus();
		ums.setUid(UsersManager.getInstance().getUid());
		ums.setStatus(_status);
		getDataMagager().createMessagesStatus(ums);
	}
	/**
	 * @where 未读消息
	 * @how 获取当前用户和消息类型判断
	 */
	public boolean getMessagesStatus(String status){
		return getDataMagager().getMessagesStatus(status);
	}
	/**
	 * @where 未读消息
	 * @how 获取当前用户和消息类型插入数据库
	 */
	public void setMessagesStatus(UserMessagesStatus status){
		getDataMagager().createMessagesStatus(status);
	}
	public void createMessagesStatus(UserMessagesStatus status){
		getDataMagager().createMessagesStatus(status);
	}
	/**
	 * @Title: MainApplication.java
	 * @where 发现code 异常处理
	 * @how 错误码 -100 时重新获取请求头
	 * @param error
	 * @param context
	 * void
	 */
	public void errorCode(ModeError error,Context context){
		// Only error code -100 triggers a new header fetch. A null error or any other code does
		// nothing.
		if(error!=null&&error.getError()==-100){
			HeaderManager.getInstance().getHeaders();
		}
	}
	
	/**
	 * @Title: MainApplication.java
	 * @where 插入登陆的数据库
	 * @how 如果程序已经登录成功了，就不执行
	 * @param _user
	 * void
	 */
	public void createUserLogin(ModeUser _user) {
		// Runs only when not already logged in, so a repeat call after success writes nothing. The
		// status becomes logined even when _user is null.
		if (getLoginStatus() != LoginStatus.logined) {
			if (_user != null) {
				ModeUserLogined loginuser = new ModeUserLogined();
				loginuser.setLogin_name(_user.getLogin_name());
				loginuser.setPassword(_user.getPassword());
				loginuser.setSid(_user.getSid());
				loginuser.setUid(_user.getUid());
				loginuser.setNickname(_user.getNickname());
				loginuser.setSex(_user.getSex());
				loginuser.setClient_version(Constants._X_CODE);
				getDataMagager().createLogined(loginuser);

				// An existing owner is kept here, whereas createUserLoginByChangePassword always
				// replaces it.
				if (UsersManager.getInstance().getUserOwner() == null) {
					UsersManager.getInstance().setUserOwner(_user);
				}
				HeaderManager.getInstance().setHeadersData(_user.getSid());
			}
			setLoginStatus(LoginStatus.logined);
		}
	}
	public void createUserLoginByChangePassword(ModeUser _user) {
		if (_user != null) {
			try {
				ModeUserLogined loginuser = new ModeUserLogined();
				loginuser.setLogin_name(_user.getLogin_name());
				loginuser.setPassword(_user.getPassword());
				loginuser.setSid(_user.getSid());
				loginuser.setUid(_user.getUid());
				loginuser.setNickname(_user.getNickname());
				loginuser.setSex(_user.getSex());
				loginuser.setClient_version(Constants._X_CODE);
				getDataMagager().createLogined(loginuser);
				UsersManager.getInstance().setUserOwner(_user);
				HeaderManager.getInstance().setHeadersData(_user.getSid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();
		// Assigned before the setup below, so getInstance already works for anything those steps
		// call.
		instance = this;

		initVolley();

		// A data manager is created only if setDataMagager has not already supplied one.
		if (getDataMagager() == null) {
			dataManager = new AppDataManager(MainApplication.this);
		}
		Log.d("universalimageloader", "---------------------------------------------");
		initImageLoader(getApplicationContext());

		initDownload();
		BaiduMapManager.getInstance().startMap();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatFaceConversionUtil.getInstance().getFileText(MainApplication.this);
			}
		}).start();
		
		
		// A non-empty channel replaces Constants._X_FR before the analytics config reads it, so
		// these steps must stay in this order.
		String chanel= Util.getChannel();
		if(!TextUtils.isEmpty(chanel)){
			Constants._X_FR=chanel;
		}
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, Constants.UmengKey, Constants._X_FR));
	}

	private void initDownload() {
		DownloadManager downloadMgr = DownloadManager.getInstance();
		DownloadConfig.Builder builder = new DownloadConfig.Builder(this);
		String downloadPath;
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download";
		}else{
			// Without mounted external storage, downloads go to data/<package>/download under the
			// data directory.
			downloadPath = Environment.getDataDirectory().getAbsolutePath() + File.separator +"data"+ File.separator +getPackageName()
					+ File.separator + "download";
		}
		
		File downloadFile = new File(downloadPath);
		if (!downloadFile.isDirectory() && !downloadFile.mkdirs()) {
			// Runs inside onCreate, so failing to find or create the folder aborts application
			// startup.
			throw new IllegalAccessError(" cannot create download folder");
		}
		builder.setDownloadSavePath(downloadPath);
		// At most 3 downloads run at once, and IDCreator supplies the task ids.
		builder.setMaxDownloadThread(3);
		builder.setDownloadTaskIDCreator(new IDCreator());
		downloadMgr.init(builder.build());
	}
	
	/**
	 * @Title: MainApplication.java
	 * @where 自动检查版本更新
	 * @how 
	 * void
	 */
	public void updateCheckLatestVersionStart() {
		Runnable r_update = new Runnable() {
			@Override
			public void run() {
				updateCheckLatestVersion(false);
				Log.i("", " __updateCheckLatestVersion ..........................");
			}
		};
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread. The check runs about 6000 ms later.
		Handler handler = new Handler();
		handler.postDelayed(r_update, 6000);
	}
	
	/**
	 * @Title: MainApplication.java
	 * @where 初始化网络通讯
	 * @how 
	 * void
	 */
	private void initVolley() {
		MyVolley.init(this);
	}

	public void updateCheckLatestVersion(boolean show) {
	}

	public void updateCheckAndUpdateDirectly(boolean show) {
	}

	public void updatessCallOnResume() {
	}

	public void updatessCallOnPause() {
	}

	public void appUpdateCallOnPause() {
	}

	public static void initImageLoader(Context context) {
		// Uses thread priority 3, keeps one cached size per image in memory, and stores MD5-named
		// files in a 50 MB disk cache (50 * 1024 * 1024 bytes). The newest tasks run first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public void loginout() {
		Log.i("", "流程 loginStatus = LoginStatus.loginout ;");
		// Only the status changes; stored login records and the user owner stay as they are.
		loginStatus = LoginStatus.loginout;
	}

	private AppDataManager dataManager;

	public AppDataManager getDataMagager() {
		return dataManager;
	}

	public ModeUserLogined getLastLogined() {
		return getDataMagager().getLastLogined();
	}

	public void setDataMagager(AppDataManager dataMagager) {
		this.dataManager = dataMagager;
	}

	private UsersManager usersManager;

	public UsersManager getUsersManager() {
		return usersManager;
	}

	public void setUsersManager(UsersManager usersManager) {
		this.usersManager = usersManager;
	}

	public enum LoginStatus {
		idle, logining, logined, loginout;
	}

	/**
	 * Starts as null, not idle, until set. createUserLogin treats null as not logged in.
	 */
	private LoginStatus loginStatus;

	public LoginStatus getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(LoginStatus loginStatus) {
		this.loginStatus = loginStatus;
	}

}
