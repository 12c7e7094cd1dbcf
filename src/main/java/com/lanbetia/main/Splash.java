/*
 * Startup screen that uses the last stored login to choose where the user goes after a two-second
 * delay. onCreate first runs device activation: initActive fills the shared activation header, and
 * userActive then sends it if the device is not yet active. After that, onCreate checks the stored
 * credentials. With complete credentials, a marker keyed by uid and time is checked: the first
 * launch for a key records it and heads to the PK screen, while later launches go home or to
 * avatar update. Without complete credentials, registration opens; the islogin flag lets loginHome
 * and loginPK navigate at most once.
 */
package com.lanbetia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.Logg;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.util.Util;
import com.app.util.net.NetworkUtils;
import com.norravio.main.R;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.UserMessagesStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 启动页
 */
public class Splash extends AActivity {


	/**
	 * Credentials of the most recent login, read in onCreate; loginLog copies from it when the
	 * delayed runnables fire.
	 */
	ModeUserLogined lastLogin;
	
	protected AlertDialog progress;
	int timerCount=0;
    Timer timer=null;
    
    String uid="";
	String password ="";
	  
   
	ModeUser user=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._splash_activity);
		addShortcut();  // 添加快捷方式
		
		lastLogin= MainApplication.getInstance().getLastLogined();
		/* 启动激活 */
		userActive();
		
	
		   // Sid, uid and password must all be non-null, and uid and password non-empty;
		   // otherwise, including when no login is stored, the registration path runs.
		   if(lastLogin!=null&&lastLogin.getSid()!=null&&lastLogin.getUid()!=null
					 &&lastLogin.getPassword()!=null&&!lastLogin.getUid().equals("")
					 &&!lastLogin.getPassword().equals("")){
				try{   
					
				String uid=lastLogin.getUid();
				password = lastLogin.getPassword();
					   // The marker key joins the uid with Util's short time string, so with uid
					   // "42" it is "42_daily_recommended" followed by that string, and a new key
					   // appears whenever the string changes.
					   String command = uid+"_daily_recommended"+Util.getShortTime();
						boolean _achance = MainApplication.getInstance()
								.getDataMagager().getMessagesStatus(command);
						Logg.i("", "...推荐...STATUS_DAILYRECOMMENDED=" + _achance);
						if (!_achance) {
							// Storing the marker before navigating means this branch runs only
							// once for each key value; later launches with the same key take the
							// else branch.
							UserMessagesStatus status = new UserMessagesStatus();
							status.setUid(uid);
							status.setStatus(command);
							MainApplication.getInstance().getDataMagager()
									.createMessagesStatus(status);

							
							UsersManager.getInstance().getWelcomePk();  // 欢迎页
							
							UsersManager.getInstance().getUserData(null);
							
							
							Runnable r = new Runnable() {
								public void run() {
									
									loginLog(null);
									
									loginPK();
								}
							};
							// A Handler created in onCreate is bound to the main thread's looper,
							// so the runnable runs on the UI thread after 2000 ms.
							Handler handler = new Handler();
							handler.postDelayed(r, 2000);
						
						} else {
						
						UsersManager.getInstance().getUserData(context);
						
						  Runnable r = new Runnable() {
							  public void run() { 
								
								  loginLog(Splash.this);
								  // Avatar auth values -1 and 2 route to avatar update; every
								  // other value goes home.
								  if(UsersManager.getInstance().getAvatarAuth()==-1||
										  UsersManager.getInstance().getAvatarAuth()==2){
									  
									  AppGlobal.getInstance().goUpdateAvatar(Splash.this);
								  }else{
									  loginHome();
								  }
							  }
						  };
						  Handler handler = new Handler();
						  handler.postDelayed(r, 2000);
						
						}
				 }catch(Exception e){
					 // Any exception in the marker check or scheduling falls back to the home
					 // screen.
					 e.printStackTrace();
						loginHome();
				 }
			}else{
				
				delayRegister();  // 注册
				
			}
	}
	
	
	/**
	 * 获取手机上所有的桌面apk
	 */
	private List<String> getHomes(){
	    String _msg="";
	    List<String> names = new ArrayList<String>();
	    PackageManager packageManager = this.getPackageManager();
	    //查看属性是否配置了categroy 为home
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, so the list
	    // holds launchers that can answer a plain home intent.
	    List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    
	    
	    for(ResolveInfo ri : resolveInfo){
	       _msg+= ri.activityInfo.packageName;
	        names.add(ri.activityInfo.packageName);
	        System.out.println(ri.activityInfo.packageName);
	    }
	    return names;
	}
	  
	/**
	 * 判断当前前台是否为桌面
	 */
	public boolean isHome(){
	     ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	     List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
	     // Compares the top task's package with the launcher packages from getHomes; get(0)
	     // requires getRunningTasks to return at least one task.
	     return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}
	
	/**
	 * 获取当前前台应用的包名
	 */
	public String Home(){
	    ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);
	   return info.topActivity.getPackageName();
	}

	
	/**
	 * Guards loginHome and loginPK so at most one of them opens a screen; delayRegister also sets
	 * it before opening registration.
	 */
	boolean islogin=false;

	private void loginHome() {
		if(!islogin){
			islogin=true;
			AppGlobal.getInstance().goHome(this);
		}
	}
	
	private void loginPK() {
		if(!islogin){
			islogin=true;
			AppGlobal.getInstance().goPk(this);
			
		}
	}
	
	  /**
	   * Copies uid, sid, password and sex from lastLogin into a new ModeUser and passes it to the
	   * application; any exception, such as a null lastLogin, is swallowed.
	   */
	  private void loginLog(Activity main){
			try{
				ModeUser _user= new ModeUser();
				_user.setUid(lastLogin.getUid());
			   _user.setSid(lastLogin.getSid());
					_user.setPassword(lastLogin.getPassword());
					_user.setSex(lastLogin.getSex());
				MainApplication.getInstance().createUserLogin(_user);
				
			}catch(Exception e){}
		}
	
	  /**
	   * After 2000 ms opens registration and finishes the splash, so Back from registration does
	   * not return here.
	   */
	  public void delayRegister() {
			Runnable r_update = new Runnable() {
				public void run() {

					  islogin=true;
					  AppManager.getAppManager().transferRegister(Splash.this);
					  finish();
						Log.i("", " __updateCheckLatestVersion ..........................");
				}
			};
			Handler handler_update = new Handler();
			handler_update.postDelayed(r_update, 2000);
		}
	  
	  private void initActive() {
			try {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Resolution is stored as width*height, e.g. "1080*1920".
				String strPM = dm.widthPixels + "*" + dm.heightPixels;
				ModeDeviceActive active = HeaderManager.getInstance().getActive();
				active.setResolution(strPM);
				TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Any exception here, including from the telephony calls, is swallowed, leaving
				// the header with only the fields set before it.
				String imsi = mTelephonyMgr.getSubscriberId();
				String imei = mTelephonyMgr.getDeviceId();
				boolean iswifi = NetworkUtils.isWifiEnabled(context);
				active.setWifi(iswifi + "");
				active.setImei(imei);
				active.setImsi(imsi);
				HeaderManager.getInstance().setActive(active);
			} catch (Exception e) {
			}

		}
	  
	  
	  /**
	   * initActive runs first so resolution, Wi-Fi and ids are in the header before they are
	   * copied into the request params; the request goes out only when the data manager reports
	   * the device inactive.
	   */
	  private void userActive() {
			initActive();
			try {
				boolean isactive = MainApplication.getInstance().getDataMagager()
						.isActive();
				if (!isactive) {
					Log.i("", "启动激活设备......");
					ModeDeviceActive active = HeaderManager.getInstance().getActive();
					RequestParams params = new RequestParams();

					params.put("fr", active.getFr());
					params.put("platform", active.getPlatform());
					params.put("platform_version", active.getPlatform_version());
					params.put("code", active.getCode());

					params.put("version_code", active.getVersion_code());
					params.put("version_name", active.getVersion_name());
					params.put("resolution", active.getResolution());

					params.put("imei", active.getImei());
					params.put("imsi", active.getImsi());
					params.put("ua", active.getUa());
					params.put("wifi", active.getWifi());
					AppGlobal.getInstance().userActive(active, params);
				} else {
					Log.i("", "......设备已激活......");
				}
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
	  
	 
		/**
		 * 添加到桌面快捷方式
		 */
		private void addShortcut() {
			//判断是否已经创建了快捷方式
			if(SPManager.getInstance(Splash.this, "yf").getBoolean("shortcut"))
				return;
			//设置已经创建快捷方式的标志
			SPManager.getInstance(Splash.this, "yf").putBoolean("shortcut", true);
			// The "shortcut" flag in preference file "yf" is set before broadcasting, so the
			// broadcast is sent at most once even if no launcher handles it.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			//快捷方式的名字
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			//false表示不允许多次添加快捷方式
			shortcut.putExtra("duplicate", false);
			//点击快捷方式的操作
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			// Tapping the shortcut relaunches this Splash activity by its class name.
			shortcutIntent.setClassName(Splash.this, getClass().getName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			//快捷方式的图标
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(Splash.this, R.drawable._icon_144);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			sendBroadcast(shortcut);
		}
	 

	}
