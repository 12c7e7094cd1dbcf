/*
 * Shows a grid of suggested users held in the shared welcome PK list of UsersManager. If that list
 * is already filled, the grid is filled from it at once. Otherwise the screen sends a GET request,
 * stores the parsed list back into UsersManager, and starts a one-second timer that copies the
 * list into the grid, or goes home if the list is still empty on the second tick. The skip button
 * sends one batch ring for every listed uid and then goes home, while the skip text only goes
 * home.
 */
package com.lanbetia.userregister;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.UsersManager;
import com.app.util.net.MyVolley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanbetia.model.ModeWelcomePk;
import com.lanbetia.model.ModeWelcomePkUser;
import com.lanbetia.user.login.UserLogin;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class RegisterWoman_PK extends AActivity {
	ProgressDialog dialog;
	LinkedList<ModeWelcomePkUser> welcomePkList;
	WelcomeGridAdapter adapter;
	UserRegisterManager _registerManager;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 监听返回键，回到首页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user home and returns false without calling super, so the default back
		// handling isn't run here; any other key falls through to the default handling.
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppGlobal.getInstance().goHome(this);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	UserRegisterManager.UserDataType dataType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);

		// The loading and empty-URI placeholder differs from the failure image, and avatars are
		// cached both in memory and on disk with corners rounded by 4 px.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable._avatar_girl_default)
				// 默认图片
				.showImageForEmptyUri(R.drawable._avatar_girl_default)
				// 错误图片
				.showImageOnFail(R.drawable._avatar)
				// 指定图片缓存在内存中
				.cacheInMemory(true)
				// 指定图片缓存在SD卡中
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(4)).build();

		welcomePkList = UsersManager.getInstance().getWelcomePkList();

		LinkedList<ModeWelcomePkUser> lists = new LinkedList<ModeWelcomePkUser>();

		setContentView(R.layout.welcome_woman_pk);
		GridView gridView = (GridView) findViewById(R.id.gridview);

		// The adapter starts on an empty list, and rows arrive only through syncData, either right
		// away from the cached list or later from the timer handler.
		adapter = new WelcomeGridAdapter(this, lists);
		_registerManager = new UserRegisterManager();

		gridView.setAdapter(adapter);

		// With a cached list, neither the request nor the timer is started.
		if (UsersManager.getInstance().getWelcomePkList() != null
				&& UsersManager.getInstance().getWelcomePkList().size() != 0) {
			adapter.syncData(UsersManager.getInstance().getWelcomePkList());
		} else {
			// The network response only writes into UsersManager, so the timer started next is
			// what moves the fetched list into the grid.
			getWelcomePk();
			initTime();
		}

		AppGlobal.getInstance().__topBanner(this, "用户资料", null, UserLogin.class);

		initUI();
	}

	void startMainActivity() {
		AppGlobal.getInstance().goHome(this);
	}

	private void initUI() {
		// 跳过
		Button _btnskip = (Button) findViewById(R.id.welcome_woman_pk_button_skip);
		TextView _textskip = (TextView) findViewById(R.id.welcome_woman_pk_textview_skip);
		if (_btnskip != null) {
			_btnskip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinkedList<ModeWelcomePkUser> list = UsersManager
							.getInstance().getWelcomePkList();
					// This builds a comma-terminated id string: uids 7 and 9 give "7,9,". A null
					// list leaves uids as it is.
					for (int i = 0; list != null && i < list.size(); i++) {
						ModeWelcomePkUser pkUser = list.get(i);
						uids += pkUser.getUid() + ",";
					}
					// The ring request is handed off and the screen goes home without waiting for
					// its result.
					_registerManager.batchring(uids, "1", RegisterWoman_PK.this);
					startMainActivity();
				}
			});
		}
		if (_textskip != null) {
			_textskip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startMainActivity();
				}
			});
		}
	}

	private void initTime() {
		// The Handler is created on the thread running onCreate, so handleMessage runs there and
		// can update the adapter even though the TimerTask runs on the Timer's own thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what is never read, so only this counter drives the logic. The first tick
				// comes at about 10 ms and the second at about 1010 ms, so an empty list at the
				// second tick ends the wait.
				timerCount++;
				if (UsersManager.getInstance().getWelcomePkList() != null
						&& UsersManager.getInstance().getWelcomePkList().size() > 0) {
					timer.cancel();
					setLogined(false);
					adapter.syncData(UsersManager.getInstance()
							.getWelcomePkList());
				} else {
					if (timerCount >= 2) {
						timer.cancel();
						setLogined(false);
						startMainActivity();
					}
				}
			}
		};
		timer = new Timer();
		// The first run is after 10 ms and later runs come every 1000 ms until one of the handler
		// branches cancels the timer.
		timer.schedule(new TimerTask() {
			int i = 10;

			@SuppressLint("HandlerLeak")
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}

		}, 10, 1000);
	}

	int timerCount = 0;
	Timer timer = null;

	//==========网络请求逻辑
	public void getWelcomePk() {
		// A spinner with no title or message blocks the screen, and both the success and the error
		// listener dismiss it.
		dialog = ProgressDialog.show(this, null, null, true);
		final RequestQueue queue = MyVolley.getRequestQueue();
		queue.start();

		StringRequest myReq = new StringRequest(Request.Method.GET,
				Constants.FixIP(Constants.API_WELCOME_PK),
				createMyReqSuccessListener(), createMyReqErrorListener()) {

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				for (BasicNameValuePair vp : HeaderManager.getInstance()
						.getHeaders()) {
					headers.put(vp.getName(), vp.getValue());
				}
				return headers;
			}
		};
		queue.add(myReq);
	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissing before parsing closes the spinner even when the body can't be parsed.
				dialog.dismiss();
				setResultText(response);
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		};
	}

	private void setResultText(String response) {
		Gson gson = new Gson();
		try {
			ModeWelcomePk welcomePk = gson.fromJson(response, ModeWelcomePk.class);
			// Any error code of zero or more replaces the stored list. A negative code, or any
			// exception (all are swallowed), leaves it untouched, so the timer goes home on its
			// second tick.
			if (welcomePk.getError() >= 0) {
				UsersManager.getInstance().setWelcomePkList(welcomePk.getList());
			}
		} catch (JsonSyntaxException e) {

		} catch (JsonParseException e) {

		} catch (Exception e) {

		}
	}

	private String uids = "";

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	private boolean logined = false;

	@Override
	protected void onResume() {
		super.onResume();
		// This counter is cleared each time the screen returns to the foreground.
		Constants.CALL_COUNT = 0;
	}
}
