/*
 * Drives the app's web and payment pages, version update, push handling and image cropping under
 * Robolectric, against the test server whose records store() exposes. Each test logs in where it
 * needs a user, opens screens through the base class's open and tap, and then checks two things:
 * what the WebView shadows recorded (loaded URLs, JavaScript bridges, clients) and what the server
 * served or stored. fetch reads the same URLs over plain HTTP, so page content is checked apart
 * from the WebView. Shared settings that a test changes (store().softVersionCode,
 * Constants.ISAUTOINSTALL) are put back in finally blocks, so a failed wait cannot leave them
 * changed.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.UpdateVersionActivity;
import com.app.camera.CropActivity;
import com.app.constants.Constants;
import com.app.download.auto.AppDownloadService;
import com.app.main.manager.JavascriptInterface;
import com.app.main.manager.UsersManager;
import com.app.main.manager.WebLoveShow;
import com.app.service.push.NotifyDownloadService;
import com.app.service.push.PushDialog;
import com.app.service.push.PushService;
import com.app.service.push.ScreenBroadCast;
import com.app.service.push.ServicePushInfo;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.Splash;
import com.lanbetia.model.ModePushItem;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.products.PromotionsWeb;
import com.lanbetia.tab3.messages.MessagesWeb;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.tab5.user.UserCenterModified;
import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;

/** Web and payment pages, version update, pushes, cropping. */
public class WebUpdatePushTest extends AppTestBase {

	/**
	 * Creates a server user and saves its login, then has UsersManager load the user's data and
	 * waits until the owner is set; getSid() and the screens opened afterwards rely on this having
	 * finished.
	 */
	private Store.User logIn() throws Exception {
		Store.User u = savedLogin(store().createUser(1, 30).uid);
		UsersManager.getInstance().getUserData(null);
		until(() -> UsersManager.getInstance().getUserOwner() != null);
		return u;
	}

	private WebView web(String id) {
		return (WebView) host.find(id);
	}

	private String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/**
	 * Sends a GET when form is null; otherwise setDoOutput turns the request into a POST with form
	 * as its body. The whole body is read as UTF-8, and for a 4xx or 5xx status getInputStream
	 * throws, which fails the test.
	 */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void paymentPagesOfferTheOrderAndStayUnpaid() throws Exception {
		Store.User me = logIn();
		String sid = UsersManager.getInstance().getSid();
		open(UserCenterModified.class);
		tap("usercenter_imageview_medal_member");
		Activity pay = current();
		assertTrue(pay instanceof PaymentWeb);
		// PaymentWeb loads the VIP product page with the session id appended directly to
		// Constants.API_PRODUCT_VIP.
		String url = shadowOf(web("webview1")).getLastLoadedUrl();
		assertEquals(Constants.API_PRODUCT_VIP + sid, url);
		Object yuanfen = shadowOf(web("webview1")).getJavascriptInterface("yuanfen");// the order host's bridge
		// On API 17 and later, page scripts can call only methods annotated with
		// android.webkit.JavascriptInterface, so both back methods must carry it.
		for (String m : new String[] { "jsGoBack", "goBack" })
			assertTrue(yuanfen.getClass().getMethod(m).isAnnotationPresent(android.webkit.JavascriptInterface.class));
		assertEquals("Vip服务", text("top_center"));
		// Fetching the same URL checks what the server serves for this sid: the VIP item with its
		// unpaid marker, and not the other product's text.
		String page = fetch(url, null);
		assertTrue(page.contains("未支付") && page.contains("VIP会员一个月") && !page.contains("包月写信"));
		// the page's order form
		assertTrue(fetch(Constants.get_IP() + "/m/orders", "sid=" + sid + "&product_id=1").contains("尚未支付"));
		// The form post appends an order; the last one in the store's list belongs to this user
		// and stays unpaid, and the user is not made VIP.
		Map<String, String> order = store().orders().get(store().orders().size() - 1);
		assertEquals(String.valueOf(me.uid), order.get("uid"));
		assertEquals("unpaid", order.get("status"));
		assertFalse(store().user(me.uid).vip);
		tap("top_left");
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

		Activity promo = open(PromotionsWeb.class);
		WebView wv = web("promotions_webview");
		// View keeps its OnKeyListener in its private ListenerInfo and has no getter for it, so
		// the listener that the screen set is read through reflection.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(wv, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(wv, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));// typing into the page
		assertFalse(promo.isFinishing());
		assertEquals(Constants.REPLAY_MSG + sid, shadowOf(wv).getLastLoadedUrl());
		assertTrue(fetch(shadowOf(wv).getLastLoadedUrl(), null).contains("促销活动"));
		assertEquals("优惠活动", text("top_center"));
		// While the WebView has history, the top-left button steps back once and keeps the screen
		// open; once there is no history, it finishes the screen.
		shadowOf(wv).setCanGoBack(true);
		tap("top_left");// back in the page first
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(promo.isFinishing());
		shadowOf(wv).setCanGoBack(false);
		tap("top_left");
		assertTrue(promo.isFinishing());
	}

	@Test
	public void adPanelAndLoveStoriesShowTheServersPages() throws Exception {
		logIn();
		open(UserCenterModified.class);
		until(() -> host.find("webview_linearlayout").getVisibility() == View.VISIBLE);
		WebView ad = web("webview_ad");
		// The ad HTML arrives through loadDataWithBaseURL rather than a URL, and it holds the
		// banner element id that __show looks for.
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("top_ad_banner_show"));
		shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
		// When the page finishes, the client loads a javascript: URL that hands the body's HTML to
		// the bridge registered as "ad".
		assertEquals("javascript:window.ad.__show(document.body.innerHTML);", shadowOf(ad).getLastLoadedUrl());
		JavascriptInterface bridge = (JavascriptInterface) shadowOf(ad).getJavascriptInterface("ad");
		assertTrue(JavascriptInterface.class.getMethod("__show", String.class)
				.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		bridge.__show("<p>广告</p>");// an empty page hides the panel
		assertEquals(View.GONE, host.find("webview_linearlayout").getVisibility());
		// Only HTML holding the top_ad_banner_show element shows the panel: the div here shows it,
		// while the plain paragraph above hid it.
		bridge.__show("<div id=\"top_ad_banner_show\">活动</div>");
		assertEquals(View.VISIBLE, host.find("webview_linearlayout").getVisibility());
		String away = "http://example.com/page";// another site opens in the browser, away from the bridge
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, away);
		run(1);
		assertEquals(Uri.parse(away), host.sent.get(host.sent.size() - 1).getData());
		String own = Constants.get_IP() + "/m/promotions";
		// A link on the app's own server stays in the ad WebView instead of going to the browser.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, own);
		assertEquals(own, shadowOf(ad).getLastLoadedUrl());

		String love = Constants.get_IP() + "/m/love_stories";// the home top notice of type 7 (MainFrame)
		host.start(new Intent(RuntimeEnvironment.getApplication(), WebLoveShow.class).putExtra("actionid", love));
		run(1);
		Activity show = current();
		WebView wv = web("web_webview");
		assertEquals(love, shadowOf(wv).getLastLoadedUrl());
		assertTrue(fetch(love, null).contains("<title>爱情故事</title>"));
		// The title arrives through the WebChromeClient callback, so it is fired by hand here; the
		// fetch above only shows that the server page carries that title.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "爱情故事");
		assertEquals("爱情故事", text("top_center"));
		tap("top_left");
		assertTrue(show.isFinishing());
	}

	@Test
	public void newVersionIsDownloadedWithProgressThenInstalled() throws Exception {
		// Version code 3 from the server makes MainFrame open UpdateVersionActivity, as the wait
		// below requires.
		store().softVersionCode = 3;
		try {
			logIn();
			open(MainFrame.class);
			until(() -> current() instanceof UpdateVersionActivity);
			tap("update");
			// The first intent sent is the installer, which is started once the download has
			// finished.
			until(() -> !host.sent.isEmpty());
		} finally {
			store().softVersionCode = 0;
		}
		assertInstaller(host.sent.get(0));
		assertEquals("下载成功", text("state"));
		assertEquals(100, ((ProgressBar) host.find("progressbar")).getProgress());

		// an .apk link in the ad panel: NotifyDownloadService downloads it, then the installer
		host.sent.clear();
		open(UserCenterModified.class);
		until(() -> host.find("webview_linearlayout").getVisibility() == View.VISIBLE);
		WebView ad = web("webview_ad");
		// An .apk link in the ad WebView goes to the download service rather than the browser:
		// exactly one intent is sent, and it is the installer.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, Constants.get_IP() + "/soft/latest.apk");
		until(() -> !host.sent.isEmpty());
		assertEquals(1, host.sent.size());
		assertInstaller(host.sent.get(0));
	}

	@Test
	public void anApkFetchedWithoutInstallingCanBeFetchedAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent it = new Intent(app, NotifyDownloadService.class).putExtra("path", Constants.get_IP() + "/soft/latest.apk");
		NotifyDownloadService s = Robolectric.buildService(NotifyDownloadService.class).create().get();
		// A restart with a null intent returns START_NOT_STICKY, so Android does not restart the
		// service for it again.
		assertEquals(Service.START_NOT_STICKY, s.onStartCommand(null, 0, 1));// restarted without an intent
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With auto-install off, a finished download shows up as notification 0 with a
		// contentIntent instead of opening the installer.
		Constants.ISAUTOINSTALL = false;
		try {
			s.onStartCommand(it, 0, 2);
			until(() -> shadowOf(nm).getNotification(0).contentIntent != null);// 下载成功, 点击安装
			// Starting the same path again after the file has been fetched must begin a new
			// download, which replaces notification 0 with one that has no contentIntent.
			s.onStartCommand(it, 0, 3);
			assertNull(shadowOf(nm).getNotification(0).contentIntent);// 开始准备 again, not 任务已存在
		} finally {
			Constants.ISAUTOINSTALL = true;
		}
	}

	/**
	 * An installer intent is ACTION_VIEW with the APK MIME type, pointing at a file whose bytes
	 * equal the server's softBytes, so a partial download fails the check.
	 */
	private void assertInstaller(Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(store().softBytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void pushesBecomeANotificationAndTheScreenOnDialog() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The type 0 push becomes the status-bar notification and the type 3 push becomes the
		// screen-on dialog, as the titles checked below show.
		store().addPush(0, "今日推荐", "有人看了你", null);
		store().addPush(3, "爱情故事", "看看别人的故事", "/m/love_stories");
		PushService service = Robolectric.buildService(PushService.class).create().get();
		until(() -> ServicePushInfo.listNotification.size() == 1 && ServicePushInfo.listDesktopPush.size() == 1);
		// checkPush turns the queued entry into notification 0, which opens Splash, and empties
		// listNotification.
		service.checkPush();// the next round of the timer
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("今日推荐", n.tickerText.toString());
		assertEquals(Splash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(ServicePushInfo.listNotification.isEmpty());

		// the screen goes on while the launcher is in front
		host.pressHome();
		// pressHome puts the launcher in front before the screen-on broadcast; in that case
		// PushDialog is shown.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		run(1);
		assertTrue(current() instanceof PushDialog);
		assertEquals("爱情故事", text("tableview_title"));
		// Tapping the dialog opens MessagesWeb at the push's path joined to the server address.
		tap("touch");
		assertTrue(current() instanceof MessagesWeb);
		assertEquals(Constants.get_IP() + "/m/love_stories", shadowOf(web("web_webview")).getLastLoadedUrl());
		assertEquals("爱情故事", text("top_center"));

		// a download push: Android's DownloadManager fetches the server's file
		ServicePushInfo.pushitem = new Gson().fromJson("{type:2,title:'新版',url:'" + Constants.get_IP()
				+ "/soft/latest.apk'}", ModePushItem.class);
		// Gson parses the unquoted names and single quotes leniently; the type 2 item is put
		// straight into ServicePushInfo.pushitem, and the dialog opened here reads it.
		open(PushDialog.class);
		tap("touch");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(Uri.parse(Constants.get_IP() + "/soft/latest.apk"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
	}

	@Test
	public void aPushWhoseImageFailsStillShowsItsDialog() throws Exception {
		// The list is cleared so that only this push, whose image the server cannot serve, is
		// shown.
		ServicePushInfo.listDesktopPush.clear();
		ServicePushInfo.listDesktopPush.add(new Gson().fromJson("{type:3,title:'爱情故事',img:'/photos/none.png'}",
				ModePushItem.class));
		host.pressHome();
		new ScreenBroadCast().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
		// The dialog must still open with its title after the image fails to load.
		until(() -> !host.screens.isEmpty() && current() instanceof PushDialog);
		assertEquals("爱情故事", text("tableview_title"));
	}

	@Test
	public void theDownloadReceiverIsRegisteredAgainOnResume() {
		AppDownloadService d = new AppDownloadService(RuntimeEnvironment.getApplication());
		d.unRegisterReceiver();
		// The second unRegisterReceiver must not throw, which holds only if _callOnResume
		// registered the receiver again after the first call.
		d._callOnResume();
		d.unRegisterReceiver();// refused when the receiver was not registered again
	}

	@Test
	public void pickedImageIsCroppedWrittenBackAndReturned() throws Exception {
		logIn();
		Activity screen = open(UpdateAvatar.class);
		tap("linear_select_photo");
		// The picked picture is 400 by 300, so a square result at the end shows that the crop
		// changed its shape.
		pickPicture(400, 300);
		Activity crop = current();
		assertTrue(crop instanceof CropActivity);
		// the guide shows once, over the screen, when it has the window focus
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		tap("linear_crop");
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
		assertEquals(cropped.getWidth(), cropped.getHeight());
	}
}
