/*
 * Hosts the signed-in user's home screen: a tab host with five tabs, each backed by its own child
 * activity, plus a top notification panel, a bottom Crouton pop view, and a message badge on the
 * messages tab. Three static timers drive MainFrameManager on the UI thread. They start through
 * initAllNotify from onCreate, onResume and onRestart, and onPause cancels them. The class is also
 * the DownloadListener for app updates: startDownloadNewVersion queues a task, the callbacks
 * update the shared Show state text and progress bar, and a finished download either opens a
 * dialog or launches the installer. getInstance exposes the last created activity to other code.
 */
package com.lanbetia.main;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.constants.Constants;
import com.app.download.SourceProvicer;
import com.app.download.util.DownloadListener;
import com.app.download.util.DownloadManager;
import com.app.download.util.DownloadTask;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.Logg;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.main.manager.WebLoveShow;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.AutoTextView;
import com.norravio.main.R;
import com.lanbetia.model.ModeDownload;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeNotifiesItem;
import com.lanbetia.model.ModeVersion;
import com.lanbetia.tab1.fate.Fate;
import com.lanbetia.tab2.search.Search;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab3.messages.MessagesNew;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab4.nearby.Nearby1;
import com.lanbetia.tab5.user.UserCenterModified;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户首页Activity
 * 
 */
public class MainFrame extends TabActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, DownloadListener {
	// 更新版本
	MainFrameDataManager dataManager;
	boolean checkLatestVersion = false;// 是否检查版本更新了
	MainFrameManager manager;
	/**
	 * The timers are static, so initAllNotify's null checks keep at most one of each across
	 * activity instances, and nulling them after cancel is what lets them restart.
	 */
	public static Timer timer_notifies;
	public static Timer timer_pop_messages_top;
	public static Timer timer_popMessage_manager;
	BadgeViewManager badgeMail;
	/**
	 * Infinite duration keeps the bottom pop on screen until popViewCannel cancels it.
	 */
	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
			.setDuration(Configuration.DURATION_INFINITE).build();
	/**
	 * Holds the tag of the last selected tab; only the tab change listener updates it.
	 */
	String tabIndex = "01";
	/**
	 * Gates topPOPADShow: the tab listener sets it false on the messages tab and true on tabs
	 * other than messages and "05".
	 */
	private boolean show = true;// 首个标签(缘分)显示通知
	private String uidOwner;

	/**
	 * Assigned in onCreate, so getInstance returns null until the first MainFrame is created.
	 */
	static MainFrame instance;

	FrameLayout _topPopadPanel;
	private AutoTextView _topbanner_ad;

	BottomViewHolder popBottomViewHolder;

	public static MainFrame getInstance() {
		return instance;
	}

	private static final ProgressBar ProgressBar = null;
	private TextView _state;
	private ProgressBar _progressBar;
	TabHost tabHost;
	// 图片的id
	private int[] img_back = { R.drawable.space_yuanfen,
			R.drawable.space_souai, R.drawable.space_sixin,
			R.drawable.space_fujin, R.drawable.space_woo, };

	/**
	 * Both icon arrays are indexed by tab position and must follow the order the tabs are added;
	 * with five entries each, the restyling loop relies on exactly five tabs.
	 */
	private int[] img_back_select = { R.drawable.space_yuanfen_select,
			R.drawable.space_souai_seletor, R.drawable.space_sixin_selecor,
			R.drawable.space_fujin_selector, R.drawable.space_woo_seletor, };

	/**
	 * Builds the whole screen in a fixed order: version check, push service, pop view, manager,
	 * tab indicators, tabs, badge, listeners, then timers.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._main_frame);
		instance = this;
		dataManager = new MainFrameDataManager(this);
		// Starts the latest-version check first; true is passed as the isDelay flag.
		dataManager.getlastVersion(true);

		// These network and GPS checks only write diagnostic log lines; nothing depends on them.
		Logg.i("",
				"--NetworkUtils--网络是否可用:"
						+ NetworkUtils.isNetworkAvailable(this));
		Logg.i("",
				"--NetworkUtils--GPS开关是否打开:" + NetworkUtils.isGpsEnabled(this));
		Logg.i("", "--NetworkUtils--是否为3G网络:" + NetworkUtils.is3G(this));
		Logg.i("",
				"--NetworkUtils--WIFI是否打开:" + NetworkUtils.isWifiEnabled(this));
		Logg.i("", "--NetworkUtils--是否为WIFI网络:" + NetworkUtils.isWifi(this));
		// 设置为当前用户
		setUidOwner(UsersManager.getInstance().getUid());
		// 推送服务：取推送，到点发通知，亮屏弹框
		startService(new Intent(this, com.app.service.push.PushService.class));
		initPopView();
		// The manager must exist before the tab listener, the panel click handler or the timers
		// run, because all of them call into it.
		manager = new MainFrameManager(this);
		// 首页
		View tab1View = LayoutInflater.from(this).inflate(
				R.layout._main_tab_item2, null);
		TextView fateText = (TextView) tab1View.findViewById(R.id.tab_text);
		fateText.setText("缘分");
		ImageView fateImage = (ImageView) tab1View.findViewById(R.id.tab_image);
		fateImage.setImageResource(R.drawable.space_yuanfen_select);
		// Only the first indicator is styled as selected here; the listener that restyles every
		// indicator is registered after the default tab is chosen.
		fateText.setTextColor(getResources().getColor(R.color.mainColor));
		// 搜缘
		View tab2View = LayoutInflater.from(this).inflate(
				R.layout._main_tab_item2, null);
		TextView tab2text = (TextView) tab2View.findViewById(R.id.tab_text);
		tab2text.setText("搜缘");
		ImageView tab2image = (ImageView) tab2View.findViewById(R.id.tab_image);
		tab2image.setImageResource(R.drawable.space_souai);
		// 私信
		View tab3View = LayoutInflater.from(this).inflate(
				R.layout._main_tab_item2, null);
		TextView tab3Text = (TextView) tab3View.findViewById(R.id.tab_text);
		tab3Text.setText("私信");
		ImageView tab3Image = (ImageView) tab3View.findViewById(R.id.tab_image);
		tab3Image.setImageResource(R.drawable.space_sixin);
		// 附近
		View tab4View = LayoutInflater.from(this).inflate(
				R.layout._main_tab_item2, null);
		TextView tab4text = (TextView) tab4View.findViewById(R.id.tab_text);
		tab4text.setText("附近");
		ImageView tab4image = (ImageView) tab4View.findViewById(R.id.tab_image);
		tab4image.setImageResource(R.drawable.space_fujin);
		// 我
		View tab5View = LayoutInflater.from(this).inflate(
				R.layout._main_tab_item2, null);
		TextView tab5text = (TextView) tab5View.findViewById(R.id.tab_text);
		tab5text.setText("我");
		ImageView tab5image = (ImageView) tab5View.findViewById(R.id.tab_image);
		tab5image.setImageResource(R.drawable.space_woo);

		tabHost = getTabHost();
		// Tags "01" to "05" are what onTabChanged receives, and the add order fixes the indices
		// used by setCurrentTab(2) and the icon arrays.
		tabHost.addTab(tabHost
				.newTabSpec("01")
				.setIndicator(tab1View)
				.setContent(
						new Intent(MainFrame.this,
								Fate.class)));
		tabHost.addTab(tabHost
				.newTabSpec("02")
				.setIndicator(tab2View)
				.setContent(
						new Intent(MainFrame.this,
								Search.class)));
		tabHost.addTab(tabHost
				.newTabSpec("03")
				.setIndicator(tab3View)
				.setContent(
						new Intent(MainFrame.this,
								MessagesNew.class)));
		tabHost.addTab(tabHost
				.newTabSpec("04")
				.setIndicator(tab4View)
				.setContent(
						new Intent(MainFrame.this,
								Nearby1.class)));
		tabHost.addTab(tabHost
				.newTabSpec("05")
				.setIndicator(tab5View)
				.setContent(
						new Intent(MainFrame.this,
								UserCenterModified.class)));

		// 设置默认Table
		tabHost.setCurrentTab(getIntent().getIntExtra("tabIndex", 0));

		// The badge is anchored to the messages tab icon and also published through
		// Constants.badgeMail so other screens can change the count.
		badgeMail = new BadgeViewManager(this, tab3Image, 0);

		Constants.badgeMail = badgeMail;

		// A second initPopView call inflates a fresh bottom view and builds a new Crouton into the
		// same holder, replacing the one made earlier.
		initPopView();
		// 监听事件-切换tabb
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The messages tab hides the top panel and the bottom pop and blocks the panel
				// from reappearing, tab "05" refreshes the top messages without touching show, and
				// any other tab re-enables the panel and refreshes.
				tabIndex = tabId;

				if (tabId == "03") {
					show = false;
					// 隐藏广告
					topPOPADHide();
					// 隐藏私信pop view
					popViewCannel();

				} else if (tabId == "05") {
					manager._pop_messages_top();
				} else {
					show = true;
					// 显示广告
					manager._pop_messages_top();
				}

				// display
				int count = tabHost.getTabWidget().getChildCount();
				// Restyles every indicator: the current index gets the main colour and its
				// selected icon, the rest get white and the normal icon. For example, selecting
				// index 2 highlights only the messages tab.
				int currentTab = tabHost.getCurrentTab();
				for (int i = 0; i < count; i++) {
					TextView tab = (TextView) tabHost.getTabWidget()
							.getChildAt(i).findViewById(R.id.tab_text);
					ImageView image = (ImageView) tabHost.getTabWidget()
							.getChildAt(i).findViewById(R.id.tab_image);
					if (currentTab == i) {
						tab.setTextColor(getResources().getColor(
								R.color.mainColor));
						image.setImageResource(img_back_select[i]);
					} else {
						tab.setTextColor(getResources().getColor(R.color.white));
						image.setImageResource(img_back[i]);
					}
				}
			}
		});

		AutoTextView tv = (AutoTextView) findViewById(R.id.switcher02);

		if (tv != null) {
			tv.setText("");
		}
		tv.setBackgroundResource(R.drawable.translate_widget_bg);

		// 弹出层
		_topPopadPanel = (FrameLayout) findViewById(R.id.framelayouttopad);
		// The close icon hides the panel and asks the manager to clear its pending top items.
		ImageView iv = (ImageView) findViewById(R.id.imageviewtopad);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_topPopadPanel != null) {
					topPOPADHide();
					// 清空
					manager.clearPopTop();
				}
			}
		});

		_topPopadPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dispatches on the notification type. Type 1 opens the messages tab, 3 and 4 open
				// the user's details, 5 and 6 set the chat partner and open the chat, and 7 opens
				// a web page with request code 100. A null item or any other type does nothing.
				ModeNotifiesItem item = manager.getNotifiesItem();

				if (item != null) {
					if (item.getType() == 1) {
						// 你有新消息
						tabHost.setCurrentTab(2);
					} else if (item.getType() == 3) {
						// 通知我信息
						String uid = item.getUid();
						transferUserDetails(uid);
					} else if (item.getType() == 4) {
						// 通知我查看附近信息
						String uid = item.getUid();
						transferUserDetails(uid);

					} else if (item.getType() == 5) {
						// 通知我有新消息
						// 转定向对象
						ModeMessageUser _item = new ModeMessageUser();
						_item.setUid(item.getUid());
						_item.setNickname(item.getNickname());
						_item.setAvatar(item.getAvatar());
						// The chat partner is stored on UsersManager before the chat screen
						// starts, and the uid is also passed as its "uid" extra.
						UsersManager.getInstance().set_userChatter(_item);
						transferMessagesUser(item.getUid());
					} else if (item.getType() == 6) {
						// 好友相关消息
						// 转定向对象
						ModeMessageUser _item = new ModeMessageUser();
						// Type 6 items can lack a uid or nickname, so "0" and a default nickname
						// fill in before the chat opens.
						if (item.getUid() == null)
							_item.setUid("0");
						else {
							_item.setUid(item.getUid());
						}
						if (item.getNickname() == null) {
							_item.setNickname("缘分妹妹");
						} else {
							_item.setNickname(item.getNickname());
						}

						_item.setAvatar(item.getAvatar());
						UsersManager.getInstance().set_userChatter(_item);
						transferMessagesUser(_item.getUid());
					} else if (item.getType() == 7) {
						// 跳转到web页面
						AppGlobal.getInstance().transfer2(MainFrame.this,
								WebLoveShow.class, 100, item.getUrl());
					}
				}
			}
		});

		_topbanner_ad = tv;
		// 初始化计时器
		// 开启相关通知筛选扫描timer
		initAllNotify();
		// The panel starts hidden; only topPOPADShow makes it visible, and only while show is
		// true.
		topPOPADHide();
	}

	private void initAllNotify() {
		// Each timer is created only when null. On first launch onCreate starts all three, and the
		// onResume that follows finds them set and starts nothing.
		if (timer_notifies == null)
			initTimeNotifies(); // 开启刷新通知
		// 筛选通知
		if (timer_popMessage_manager == null)
			initTime();
		if (timer_pop_messages_top == null)
			initPopTopTime();
	}

	// 关闭timer
	private void cancleAllNotify() {
		// Cancels and clears each timer so that a later initAllNotify can recreate it; onPause
		// calls this.
		if (timer_notifies != null) {
			timer_notifies.cancel();
			timer_notifies = null;
		}
		if (timer_popMessage_manager != null) {
			timer_popMessage_manager.cancel();
			timer_popMessage_manager = null;
		}
		if (timer_pop_messages_top != null) {
			timer_pop_messages_top.cancel();
			timer_pop_messages_top = null;
		}
	}

	// 清空通知
	public void _pop_messages_top_remove(String uid) {
		// A null uid is ignored rather than passed to the manager.
		if (uid != null) {
			manager._pop_messages_top_remove(uid);
		}
	}

	public void showChannel(int index) {
		if (index >= 0 || index <= 6) {
			tabHost.setCurrentTab(index);
		}
	}

	/**
	 * Both badge methods delegate to the messages-tab badge set up in onCreate.
	 */
	public void showBadgeMail(int num) {
		badgeMail.show(num);
	}

	public void showBadgeMailDecrease(int num) {
		badgeMail.decrease(num);

	}

	/**
	 * Opens the chat screen with the partner's uid under the "uid" extra.
	 */
	void transferMessagesUser(String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(MainFrame.this, MessagesUser.class);
		startActivity(intent);
	}

	// 回到页面时
	@Override
	protected void onResume() {
		super.onResume();
		// onPause关闭的timer在此重新开启
		initAllNotify();
		// 对于自己的信息数据，默认再次加载
		if (UsersManager.getInstance().get_userOwner() == null) {
			UsersManager.getInstance().getUserData(MainFrame.this);
		}
	}

	public void downloadAndInstall(ModeDownload filename) {
	}

	/**
	 * Opens the profile screen for the given uid, passed under the "uid" extra.
	 */
	public void transferUserDetails(String uid) {
		// 转向User详细界面。
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(MainFrame.this, UserDetails.class);
		startActivity(intent);
	}

	void popViewCannel() {
		// 隐藏

		if (popBottomViewHolder != null) {
			// Runs only when both the holder and its Crouton exist; it cancels the pop and resets
			// its interval, show time and shown flag.
			if (popBottomViewHolder.getCrouton() != null) {
				popBottomViewHolder.getCrouton().cancel();
				popBottomViewHolder.setInterval(0);
				popBottomViewHolder.setShowTime(0);
				popBottomViewHolder.setShow(false);

			}
		}
	}

	void popViewShow() {
		// 显示
		if (popBottomViewHolder != null) {
			if (popBottomViewHolder.getCrouton() != null) {
				// Shows the pop with the infinite configuration, then zeroes the counters and
				// marks it as shown so later checks see it on screen.
				popBottomViewHolder.getCrouton().setOnClickListener(this)
						.setConfiguration(CONFIGURATION_INFINITE).show();
				popBottomViewHolder.setShowTime(0);
				popBottomViewHolder.setInterval(0);
				popBottomViewHolder.setShow(true);

			}
		}
	}

	// 首页下部分消息显示
	private void initPopView() {
		// Reuses the holder but inflates a new view on every call, then wires the avatar,
		// question, three answer buttons and progress bar.
		if (popBottomViewHolder == null) {
			popBottomViewHolder = new BottomViewHolder();
		}

		popBottomViewHolder.mainView = getLayoutInflater().inflate(
				R.layout._bottom_messages, null);
		if (popBottomViewHolder.mainView != null) {
			// Alpha 238 of 255 leaves the background about 93% opaque; the layout's root must have
			// a background or this throws.
			popBottomViewHolder.mainView.getBackground().setAlpha(238);// 0~255透明度值
			popBottomViewHolder
					.set_avatar((ImageView) popBottomViewHolder.mainView
							.findViewById(R.id.message_pop_imageview_avatar));
			popBottomViewHolder
					.set_question((TextView) popBottomViewHolder.mainView
							.findViewById(R.id.message_pop_textview_question));
			popBottomViewHolder
					.set_answer1((Button) popBottomViewHolder.mainView
							.findViewById(R.id.messages_pop_button1_answer));
			popBottomViewHolder
					.set_answer2((Button) popBottomViewHolder.mainView
							.findViewById(R.id.messages_pop_button2_answer));
			popBottomViewHolder
					.set_answer3((Button) popBottomViewHolder.mainView
							.findViewById(R.id.messages_pop_button3_answer));
			// 初始化pop
			popBottomViewHolder.setCrouton((Crouton.make(this,
					popBottomViewHolder.mainView, R.id.pop)));
			// set progress bar
			popBottomViewHolder
					.setpBar(((ProgressBar) popBottomViewHolder.mainView
							.findViewById(R.id.message_pop_imageview_avatar_pb)));
		}
	}

	public void topPOPADShow() {
		// Does nothing while show is false, even when the panel exists.
		if (_topPopadPanel != null) {
			if (show)
				_topPopadPanel.setVisibility(View.VISIBLE);
		}
	}

	public void topPOPADHide() {
		if (_topPopadPanel != null) {
			_topPopadPanel.setVisibility(View.GONE);
		}
	}

	public void onClickPop(View view) {
	}

	public AutoTextView get_topbanner_ad() {
		return _topbanner_ad;
	}

	public void set_topbanner_ad(AutoTextView _topbanner_ad) {
		this._topbanner_ad = _topbanner_ad;
	}

	@SuppressLint("HandlerLeak")
	private void initTime() {
		// The Handler is created on the calling lifecycle thread, so handleMessage runs on the UI
		// thread while the TimerTask runs on the timer's thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				manager.pop_Message_Manager();

			}
		};
		timer_popMessage_manager = new Timer();

		// The first tick comes after 3 s, then one every 1 s; the countdown in what is not read by
		// the handler.
		timer_popMessage_manager.schedule(new TimerTask() {
			int i = 10;

			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		}, 3000, 1000);
	}

	// 首页最上面滚动条
	@SuppressLint("HandlerLeak")
	private void initPopTopTime() {
		// The handler ignores the message content; each tick just refreshes the top scrolling
		// messages.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				manager._pop_messages_top();
			}
		};
		timer_pop_messages_top = new Timer();

		// Fires after 3 s, then every 5 s.
		timer_pop_messages_top.schedule(new TimerTask() {
			int i = 10;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		}, 3000, 5000);
	}

	// 首页默认显示消息
	// 开启
	public void initTimeNotifies() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what == 0 triggers Notifies, and run always sends 0, so Notifies runs after
				// 1 s and then every 30 s.
				if (msg.what == 0) {
					manager.Notifies();
				}

			}
		};
		timer_notifies = new Timer();

		timer_notifies.schedule(new TimerTask() {
			int i = 10;

			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 1000, 1000 * 30);
	}

	void setVisibilityFalse() {
		long _time = 300;
		new Handler().postDelayed(new Runnable() {
			public void run() {
			}
		}, _time);
	}

	@Override
	public void onClick(View view) {
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getUidOwner() {
		return uidOwner;
	}

	public void setUidOwner(String uidOwner) {
		this.uidOwner = uidOwner;
	}

	/**
	 * Index 2 is the messages tab in the order the tabs were added.
	 */
	public void setMessagesTab() {
		tabHost.setCurrentTab(2);
	}

	// 获取是否有最新版本
	public void getlastVersion(boolean isDelay) {
		// Delegates to the data manager; isDelay is passed through unchanged.
		dataManager.getlastVersion(isDelay);
	}

	// 开始下载新版本
	@SuppressLint("HandlerLeak")
	public void startDownloadNewVersion() {
		// The URL comes from the version AppManager holds, and this activity is registered for the
		// download callbacks.
		ModeVersion version = AppManager.getAppManager().getVersion();
		String APK_URL = version.getSoft();
		DownloadManager.getInstance().addDownloadTask(
				SourceProvicer.getSimpleTask(APK_URL), this);
	}

	// 按提供路径下载最新版本
	public void startDownloadNewVersion(String APK_URL) {
		// A null or empty URL queues nothing.
		if (APK_URL != null && !APK_URL.equals("")) {
			DownloadManager.getInstance().addDownloadTask(
					SourceProvicer.getSimpleTask(APK_URL), this);
		}
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		// Show's state view may be absent, so every callback checks it before writing status text.
		if (Show.getShow().getState() != null) {
			Show.getShow().getState().setText("开始下载");
		}
		Show.ToastMakeText(this, "开始下载");
	}

	@Override
	public void onDownloadUpdated(DownloadTask task, long finished, long speed) {
		// Finished size is shown in kilobytes, e.g. 2,048,000 bytes gives 2000K.
		long total = task.getDownloadTotalSize();

		if (Show.getShow().getState() != null) {
			Show.getShow().getState()
					.setText("正在下载中..." + (finished / 1024) + "K / " + total / (1048 * 1000) + "M");
		}
		// The total != 0 guard avoids dividing by zero; the product is computed in long before the
		// int cast, e.g. 512 of 2048 bytes gives 25.
		if (total != 0) {
			if (Show.getShow().getProgressBar() != null) {
				Show.getShow()
						.getProgressBar()
						.setProgress(
								(int) (task.getDownloadFinishedSize() * 100 / total));
			}

		}
	}

	@Override
	public void onDownloadPaused(DownloadTask task) {
		if (Show.getShow().getState() != null) {
			Show.getShow().getState().setText("暂停下载");
		}
	}

	@Override
	public void onDownloadResumed(DownloadTask task) {
		if (Show.getShow().getState() != null) {
			Show.getShow().getState().setText("重新下载");
		}
	}

	@Override
	public void onDownloadSuccessed(DownloadTask task) {

		try {
			// Stores the saved path on the shared version so startInstallIntent can read it. When
			// update_directly is set, a dialog is shown; otherwise installation starts at once.
			// Any exception is printed and the rest is skipped.
			ModeVersion version = AppManager.getAppManager().getVersion();

			if (Show.getShow().getDialog() != null) {
				Show.getShow().getDialog().dismiss();
			}
			if (Show.getShow().getState() != null) {
				Show.getShow().getState().setText("下载成功");
			}

			Show.ToastMakeText(this, "下载完成");
			version.setDownload_path(task.getDownloadSavePath());
			if (version.isUpdate_directly()) {
				Show.getShow().showNewVersionDownloadedDialog(this);
			} else {
				startInstallIntent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始安装新版本
	public void startInstallIntent() {
		// Reads the path recorded by onDownloadSuccessed; a null or empty path does nothing.
		ModeVersion version = AppManager.getAppManager().getVersion();
		String akp_path = version.getDownload_path();

		if (akp_path != null && !akp_path.equals("")) {
			// Uri.parse followed by getPath accepts both a file URI string and a plain path, e.g.
			// "/sdcard/a.apk" stays "/sdcard/a.apk".
			File apkFile = new File(Uri.parse(akp_path).getPath());
			Intent installIntent = new Intent();

			// The new-task flag plus the APK MIME type hand the file to the system package
			// installer.
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			startActivity(installIntent);
		}
	}

	@Override
	public void onDownloadCanceled(DownloadTask task) {
		if (Show.getShow().getState() != null) {
			Show.getShow().getState().setText("取消下载");
		}
	}

	@Override
	public void onDownloadFailed(DownloadTask task) {
		// A failure also dismisses the update dialog, if one is shown.
		if (Show.getShow().getState() != null) {
			Show.getShow().getState().setText("下载失败");
		}

		if (Show.getShow().getDialog() != null) {
			Show.getShow().getDialog().dismiss();
		}
	}

	@Override
	public void onDownloadRetry(DownloadTask task) {
		if (Show.getShow().getState() != null) {
			Show.getShow().getState().setText("准备下载");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the timers; the onResume that follows finds them set and starts nothing more.
		initAllNotify();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the timers so their handlers don't fire while the activity is paused; IsFirstLogin
		// is set true on every pause.
		cancleAllNotify();
		Constants.IsFirstLogin = true;
	}

	private float dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return dipValue * scale + 0.5f;

	}
}
