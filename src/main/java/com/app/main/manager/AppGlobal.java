/*
 * Process-wide singleton that gathers the app's screen navigation, top-bar setup, a small
 * key-value store and a few network calls. Navigation helpers build an Intent with a Bundle
 * holding an "actionid", "uid" or "title" extra, then start the target either directly or for a
 * result; the home, pk and splash jumps then close every tracked activity through AppManager. The
 * promotion jumps store a ModeProductOrders with a URL and title on the singleton before opening
 * PaymentWeb, which can read it back through get_product_order. Device activation posts the given
 * params, parses the JSON reply with Gson and saves the activation record when the reply's error
 * value is non-negative. The top-bar methods look up the fixed view ids top_left, top_right and
 * top_center in the activity they are given.
 */
package com.app.main.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.service.push.NetUtil;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.Splash;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeProductOrders;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.userregister.Register_PK;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;

public class AppGlobal {
	/**
	 * Request codes for the camera, crop and gallery flows; the six values 1 to 6 are distinct, so
	 * an onActivityResult handler can tell the flows apart.
	 */
	final public static int TAKE_BIG_PICTURE = 1; // 相机(大图)
	final public static int TAKE_SMALL_PICTURE = 2; // 相机(小图)
	final public static int CROP_BIG_PICTURE = 3; // 裁剪(大图)
	final public static int CROP_SMALL_PICTURE = 4; // 裁剪(小图)
	final public static int CHOOSE_BIG_PICTURE = 5; // 选择(大图)
	final public static int CHOOSE_SMALL_PICTURE = 6; // 选择(小图)
	/**
	 * Computed once when the class loads: a temp.jpg file at the root of external storage.
	 */
	final public static String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";
	/**
	 * Untyped shared store behind put and get; it is a plain HashMap with no locking, and get
	 * returns null for a key never stored.
	 */
	final HashMap<String, Object> mMap = new HashMap<String, Object>();// 数据
	/**
	 * Created on first use by the synchronized getInstance.
	 */
	private static AppGlobal instance = null;
	/**
	 * Order handed from the promotion jumps to the screen they open; each call replaces the one
	 * stored before.
	 */
	private ModeProductOrders _product_order;
	
	public ModeUpdateActions updateActions;

	/**
	 * 跳转主页
	 * 
	 * @param main
	 */
	public void goHome(final Activity main) {
		// Starts MainFrame and closes all tracked activities only when a network is available;
		// otherwise the activity is passed to NetworkUtils.networkCheck and the user stays on the
		// current screen. Any exception is swallowed, and a null activity does nothing.
		try {
			if (main != null) {
				if (NetUtil.isNetworkAvailable(main)) {
					main.startActivity(new Intent(main, MainFrame.class));
					AppManager.getAppManager().finishAllActivity();
				} else {
					NetworkUtils.networkCheck(main);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 跳转更新用户信息
	 * 
	 * @param main
	 */
	public void goUpdateAvatar(final Activity main) {
		if (main != null) {
			try {
				// Opens UpdateAvatar with actionid "pk"; unlike goPk, the current activities stay
				// on the stack.
				Intent loginIntent = new Intent(main, UpdateAvatar.class);
				Bundle mBundle = new Bundle();// 封装返回值
				mBundle.putString("actionid", "pk");
				loginIntent.putExtras(mBundle);
				main.startActivity(loginIntent);
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * 跳转pk
	 * 
	 * @param main
	 */
	public void goPk(final Activity main) {
		if (main != null) {
			try {
				// Same pattern as goHome but with no network check: Register_PK is started, then
				// every tracked activity is closed.
				main.startActivity(new Intent(main, Register_PK.class));
				AppManager.getAppManager().finishAllActivity();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 程序首登
	 * 
	 * @param main
	 */
	public void goSplash(final Activity main) {
		if (main != null) {
			try {
				// Same start-then-close-all pattern, targeting Splash.
				main.startActivity(new Intent(main, Splash.class));
				AppManager.getAppManager().finishAllActivity();
			} catch (Exception e) {
			}
		}
	}

	
	/**
	 * 跳转到详情
	 * 
	 * @param main
	 * @param uid
	 */
	public void transfer(Activity main, String uid) {
		// Opens UserDetails for the given uid without expecting a result; there is no null check
		// here, so main must be non-null.
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();// 封装返回值
		mBundle.putString("uid", uid);
		intent.putExtras(mBundle);
		intent.setClass(main, UserDetails.class);
		main.startActivity(intent);
	}

	/**
	 * 同步支付结果
	 */
	public void syncPaymentResult(String sresultUrl, String _result) {
		// Posts the result text under the key "result" to the given URL; nothing is sent when the
		// URL is null, and neither callback changes any app state.
		RequestParams params = new RequestParams();
		params.put("result", _result);
		if (sresultUrl != null) {
			HttpClientUtil.postData(sresultUrl, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}

	/**
	 * Like transfer, but started for a result with request code 100, so the caller's
	 * onActivityResult receives 100 when UserDetails finishes.
	 */
	public void jumpUser(Activity activity, String uid) {
		Intent intent = new Intent();
		intent.setClass(activity, UserDetails.class);
		Bundle mBundle = new Bundle();// 封装返回值
		mBundle.putString("uid", uid);
		intent.putExtras(mBundle);
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * Opens the content URI through the ContentResolver and decodes it. Returns null when the URI
	 * cannot be opened, and BitmapFactory also yields null when the data is not a decodable image.
	 */
	public Bitmap decodeUriAsBitmap(Activity context, Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(context.getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * 跳转方法
	 * 
	 * @param _button
	 * @param requestCode
	 * @param _thisClass
	 * @param _toClass
	 */
	public void transfer2(Button _button, final int requestCode,
			final Context _thisClass, final Class<?> _toClass) {
		// Installs a click listener that starts _toClass for a result on every click, with
		// actionid set to _thisClass.toString(). The cast runs at click time, so _thisClass must
		// be an Activity. A null button leaves nothing installed.
		if (_button != null) {
			_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(_thisClass, _toClass);
					Bundle mBundle = new Bundle();// 封装返回值
					mBundle.putString("actionid", _thisClass.toString());
					intent.putExtras(mBundle);
					((Activity) _thisClass).startActivityForResult(intent,
							requestCode);
				}
			});
		}
	}
	
	public void transfer2(Context _thisClass, Class<?> _toClass, int requestCode) {
		// Stores an order pointing at the replay-message URL plus the current session id before
		// the intent starts, so the opened screen finds it on the singleton. actionid carries the
		// request code as text, e.g. 7 becomes "7".
		ModeProductOrders productsOrder = new ModeProductOrders();
		productsOrder.setWeb_url(Constants.REPLAY_MSG + UsersManager.getInstance().getSid());
		productsOrder.setTitle("促销活动");
		AppGlobal.getInstance().set_product_order(productsOrder);
		Intent intent = new Intent();
		intent.setClass(_thisClass, _toClass);
		Bundle mBundle = new Bundle();// 封装返回值
		mBundle.putString("actionid", requestCode + "");
		intent.putExtras(mBundle);
		((Activity) _thisClass).startActivityForResult(intent, requestCode);
	}

	public void transfer2(Context _thisClass, Class<?> _toClass,
			int requestCode, String params) {
		// Variant where the caller supplies the actionid text instead of it being derived from the
		// request code.
		Intent intent = new Intent();
		intent.setClass(_thisClass, _toClass);
		Bundle mBundle = new Bundle();// 封装返回值
		mBundle.putString("actionid", params);
		intent.putExtras(mBundle);
		((Activity) _thisClass).startActivityForResult(intent, requestCode);
	}

	public void transfer2(TextView _text, final int requestCode,
			final Context _thisClass, final Class<?> _toClass) {
		// TextView counterpart of the Button overload above, with the same click-time cast.
		if (_text != null) {
			_text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(_thisClass, _toClass);
					Bundle mBundle = new Bundle();// 封装返回值
					mBundle.putString("actionid", _thisClass.toString());
					intent.putExtras(mBundle);
					((Activity) _thisClass).startActivityForResult(intent,
							requestCode);
				}
			});
		}
	}

	/**
	 * Returns RESULT_OK to the calling activity with actionid as the Intent action, then closes
	 * this one; setResult has to come before finish for the caller to receive the result.
	 */
	public void transferBack(Activity main, String actionid) {
		Log.i("", "--激活 transferBack--" + actionid);
		main.setResult(Activity.RESULT_OK,
				new Intent().setAction(actionid));
		main.finish();
	}

	/**
	 * 跳转方法
	 * 
	 * @param context
	 * @param _button
	 * @param requestCode
	 * @param _class
	 */
	public void transfer2(final Activity context, Button _button,
			final int requestCode, final Class<?> _class) {
		// Unlike the overloads that take a Context, these put the activity's toString under "uid"
		// rather than "actionid".
		if (_button != null) {
			_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent mIntent = new Intent();
					mIntent.setClass(context, _class);
					Bundle mBundle = new Bundle();// 封装返回值
					mBundle.putString("uid", context.toString());
					mIntent.putExtras(mBundle);
					context.startActivityForResult(mIntent, requestCode);
				}
			});
		}
	}

	public void transfer2(final Activity context, TextView _button,
			final int requestCode, final Class<?> _class) {
		// TextView counterpart of the overload above.
		if (_button != null) {
			_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent mIntent = new Intent();
					mIntent.setClass(context, _class);
					Bundle mBundle = new Bundle();// 封装返回值
					mBundle.putString("uid", context.toString());
					mIntent.putExtras(mBundle);
					context.startActivityForResult(mIntent, requestCode);
				}
			});
		}
	}

	public void jump(Activity context, int requestCode, Class<?> _toClass) {
		// Does nothing when either the activity or the target class is null.
		if (context != null && _toClass != null) {
			Intent intent = new Intent();
			intent.setClass(context, _toClass);
			Bundle mBundle = new Bundle();// 封装返回值
			mBundle.putString("actionid", requestCode + "");
			intent.putExtras(mBundle);
			context.startActivityForResult(intent, requestCode);
		}
	}

	public void jumpPromotions(Activity context, int requestCode) {
		if (context != null) {

			// The order holds the product-groups URL followed by the current session id, plus a
			// title; it is stored on the singleton before PaymentWeb starts so that screen can
			// read it back.
			ModeProductOrders productsOrder = new ModeProductOrders();
			productsOrder.setWeb_url(Constants.API_PRODUCT_GROUPS_WEB + UsersManager.getInstance().getSid());
			productsOrder.setTitle("特权服务");
			AppGlobal.getInstance().set_product_order(productsOrder);

			Intent intent = new Intent();
			intent.setClass(context, PaymentWeb.class);
			Bundle mBundle = new Bundle();// 封装返回值
			mBundle.putString("actionid", requestCode + "");
			intent.putExtras(mBundle);
			context.startActivityForResult(intent, requestCode);
		}
	}

	public void jumpPromotionsVip(Activity context, int requestCode) {
		if (context != null) {
			// VIP counterpart of jumpPromotions: same flow with the VIP product URL and its own
			// title.
			ModeProductOrders productsOrder = new ModeProductOrders();
			productsOrder.setWeb_url(Constants.API_PRODUCT_VIP + UsersManager.getInstance().getSid());
			productsOrder.setTitle("Vip服务");
			AppGlobal.getInstance().set_product_order(productsOrder);
			Intent intent = new Intent();
			intent.setClass(context, PaymentWeb.class);
			Bundle mBundle = new Bundle();// 封装返回值
			mBundle.putString("actionid", requestCode + "");
			intent.putExtras(mBundle);
			context.startActivityForResult(intent, requestCode);
		}
	}

	
	public void jumpWithTitle(Activity context, String title, Class<?> _toClass) {
		if (context != null && _toClass != null) {
			Intent intent = new Intent();
			intent.setClass(context, _toClass);

			Bundle mBundle = new Bundle();// 封装返回值
			mBundle.putString("title", title);
			intent.putExtras(mBundle);

			context.startActivity(intent);
		}
	}

	// 跳转vip
	public void jumpVip(Activity activity) {
		// The fixed request code 999 lets the caller recognise the result coming back from the VIP
		// page.
		getInstance().jumpPromotionsVip(activity, 999);
	}

	/**
	 * 上传头像
	 */
	public void HttpUploadPhotosAvatar(final Context context,
			byte[] myByteArray, String filePath) {
		// The owning user's uid is sent under the key "sid". A non-null filePath wins; otherwise
		// the in-memory bytes go up under the name image.jpeg. If the file is missing,
		// FileNotFoundException is swallowed and the request goes out without a file part.
		RequestParams params = new RequestParams();
		params.put("sid", UsersManager.getInstance().getUserOwner().getUid());

		if (filePath != null) {
			File myFile = new File(filePath);
			try {
				params.put("file", myFile);
			} catch (FileNotFoundException e) {
			}
		} else {
			params.put("file", new ByteArrayInputStream(myByteArray),
					"image.jpeg");
		}

		// A non-cancelable horizontal dialog blocks the screen until one of the callbacks
		// dismisses it; success also shows a toast.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传中...");
		pd.setCancelable(false);
		pd.show();
		HttpClientUtil.post(Constants.FixIP(Constants.API_AVATAR), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						pd.dismiss();
						Show.ToastMakeText(context, "上传成功！", true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.dismiss();
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						pd.setProgress(bytesWritten);
					}
				});
	}

	public static long secondsToMillis(int seconds) {
		// The value is widened to long before multiplying, so large inputs do not overflow int;
		// e.g. 3,000,000 seconds gives 3,000,000,000 ms, which is above Integer.MAX_VALUE.
		return ((long) seconds) * 1000;
	}

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static synchronized AppGlobal getInstance() {
		// The method is synchronized, so concurrent first calls cannot create two instances.
		if (instance == null) {
			instance = new AppGlobal();
		}
		return instance;
	}

	public void put(String key, Object value) {
		mMap.put(key, value);
	}

	public Object get(String key) {
		return mMap.get(key);
	}

	public String getImageFileLocation() {
		return IMAGE_FILE_LOCATION;
	}

	/**
	 * 顶部按钮配置
	 * 
	 * @param main
	 * @param title
	 * @param leftto
	 * @param rightto
	 */
	public void __topBanner(final Activity main, String title,
			final Class<?> leftto, final Class<?> rightto) {
		// The title goes in the center. A null target hides that side with INVISIBLE, which keeps
		// its space. leftto is only tested for null; its click just closes the activity. The right
		// click closes the activity and then starts rightto.
		TextView left = (TextView) main.findViewById(R.id.top_left);
		TextView right = (TextView) main.findViewById(R.id.top_right);
		TextView center = (TextView) main.findViewById(R.id.top_center);
		if (center != null) {
			center.setText(title);
		}
		if (left != null) {
			if (leftto == null) {
				left.setVisibility(View.INVISIBLE);
			} else {
				left.setVisibility(View.VISIBLE);
				left.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						main.finish();
					}
				});
			}
		}
		if (right != null) {
			if (rightto == null) {
				right.setVisibility(View.INVISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
				right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						main.finish();
						main.startActivity(new Intent(main, rightto));
					}
				});
			}
		}
	}

	/**
	 * 头部
	 * 
	 * @param main
	 * @param title
	 * @param requestCode
	 */
	public void topBannerLeft(final Activity main, String title,
			final String requestCode) {
		// Hides the right button with GONE, sets the title only when it is non-null, and makes the
		// left button close the activity.
		if (main != null) {
			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			if (right != null) {
				right.setVisibility(View.GONE);
			}
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null) {
				if (title != null) {
					center.setText(title);
				}
			}
			if (left != null) {
				left.setVisibility(View.VISIBLE);
			}
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.finish();
				}
			});
		}
	}

	public void topBannerLeft(final Activity main, String title) {
		// Needs a non-null title. The left button gets the __close drawable, and a click returns
		// RESULT_OK with action "0" before finishing, so the caller can tell this close apart from
		// other results.
		if (main != null && title != null) {
			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			if (right != null) {
				right.setVisibility(View.GONE);
			}
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null) {
				center.setText(title);
			}
			if (left != null) {
				left.setVisibility(View.VISIBLE);
				left.setBackgroundResource(R.drawable.__close);
			}
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.setResult(Activity.RESULT_OK,
							new Intent().setAction("0"));
					main.finish();
				}
			});
		}

	}

	/**
	 * 顶部栏，左键关闭所有页面
	 * 
	 * @param main
	 * @param title
	 * @param requestCode
	 */
	public void _topBannerFinishAll(final Activity main, String title,
			final String requestCode) {
		// All three arguments must be non-null. The left click closes every tracked activity
		// through AppManager, not just this one.
		if (main != null && title != null && requestCode != null) {
			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			if (right != null) {
				right.setVisibility(View.GONE);
			}
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null) {
				center.setText(title);
			}
			if (left != null) {
				left.setVisibility(View.VISIBLE);
			}
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppManager.getAppManager().finishAllActivity();
				}
			});
		}
	}

	/**
	 * top_banner
	 * 
	 * @param main
	 */
	public void topBanner(Activity main, String title) {
		// Title only: both side buttons are hidden with GONE, which removes their space.
		if (main != null && title != null) {
			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null) {
				center.setText(title);
			}
			if (left != null) {
				left.setVisibility(View.GONE);
			}
			if (right != null) {
				right.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * top_banner
	 * 
	 * @param main
	 */
	public void topBannerA(Activity main, String title) {
		// Same behaviour as topBanner.
		if (main != null && title != null) {
			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null) {
				center.setText(title);
			}
			if (left != null) {
				left.setVisibility(View.GONE);
			}
			if (right != null) {
				right.setVisibility(View.GONE);
			}
		}
	}

	public ModeProductOrders get_product_order() {
		return _product_order;
	}

	public void set_product_order(ModeProductOrders _product_order) {
		this._product_order = _product_order;
	}
	
	/**
	 * 设备激活
	 * 
	 * @param active
	 */
	public void userActive(final ModeDeviceActive active, RequestParams params) {
		// The body of a successful reply is handed to onUserActiveSuccess together with the
		// caller's record, and failures leave everything unchanged. These catch clauses cover only
		// exceptions raised while the request is being set up, because parsing happens later in
		// the callback.
		try {
			HttpClientUtil.active(params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					onUserActiveSuccess(active, result);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		} catch (JsonParseException e) {

		} catch (Exception e) {

		}

	}

	private void onUserActiveSuccess(ModeDeviceActive active, String result) {
		try {
			// The reply is parsed into ModeDeviceActive, and an error value of zero or more counts
			// as success. The server's device number is then copied onto the caller's record,
			// which is saved through createActive. Parse errors are swallowed and nothing is
			// saved.
			Gson gson = new Gson();
			ModeDeviceActive _active = gson.fromJson(result,
					ModeDeviceActive.class);
			if (_active != null && _active.getError() >= 0) {
				active.setDevice_no(_active.getDevice_no());
				MainApplication.getInstance().getDataMagager()
						.createActive(active);
				Log.i("", "......激活设备成功......");
			}
		}catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		} catch (JsonParseException e) {

		} catch (Exception e) {

		}
	}
}
