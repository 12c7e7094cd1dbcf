/*
 * Holds the app's constants and shared mutable flags. The relative API paths and web pages are
 * joined onto whatever address get_IP resolves. The web page fields are computed in the static
 * initializer and again on every ResetIP. Option arrays serve profile fields, and _cities is
 * indexed in step with _provinces.
 */
package com.app.constants;

import com.app.MainApplication;
import com.lanbetia.main.BadgeViewManager;
import com.norravio.main.R;

/**
 * 全局常量：API 路径、服务器地址、客户端标识、资料选项表和几个跨界面的标志。
 * API_* 是相对路径，由 FixIP 接到服务器地址上。服务器地址来自设置：字符串资源
 * R.string.server_address，Java 系统属性 app.server 优先。
 */
public class Constants {

	/** 没有 Context 时的默认地址，与 R.string.server_address 相同 */
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";
	/** 覆盖服务器地址的系统属性 */
	public static final String SERVER_PROPERTY = "app.server";

	/**
	 * Cached server address without a trailing slash, set by ResetIP or filled lazily from the
	 * string resource. While it is null and the resource cannot be read, get_IP returns the
	 * default on every call without caching it.
	 */
	private static String _IP = null;

	// ---------------- API 路径 ----------------
	public static final String API_ACTIVE = "/api/devices/active";// 设备激活
	public static final String API_USERREGISTER = "/api/users/register";// 注册
	public static final String API_USERLOGIN = "/api/users/login";// 登录
	public static final String API_GET_USER_OWN = "/api/users/own";// 自己的资料
	public static final String API_UPDATE = "/api/users/update";// 修改资料
	public static final String API_USER = "/api/users/show/";// + uid
	public static final String API_AVATAR = "/api/users/avatar";// 上传头像
	public static final String API_ALBUMS = "/api/albums";// 相册；删除时 + "/" + id
	public static final String API_SEARCH = "/api/users/search";// + "?page=&per_page="
	public static final String API_SEARCH2 = "/api/users/search2";// + "?page=&per_page="
	public static final String API_WELCOME_PK = "/api/users/welcome_pk";
	public static final String API_BATCH_RING = "/api/rings/batch";// 批量打招呼
	/**
	 * Same path as API_FOLLOWERS_DELETE; the HTTP method tells following from unfollowing.
	 */
	public static final String API_FOLLOW = "/api/follows/";// + uid (POST)
	public static final String API_FOLLOWERS = "/api/follows";// 我关注的人
	public static final String API_FOLLOWERS_DELETE = "/api/follows/";// + uid (DELETE)
	public static final String API_FOLLOWERSME = "/api/followers";// 关注我的人
	public static final String API_BLACKS = "/api/blacks/";// + uid
	public static final String API_REPORT = "/api/reports";// 举报
	public static final String API_MESSAGES_CHAT = "/api/messages/chat";// 发私信
	public static final String API_MESSAGES_IGNORE = "/api/messages/ignore";// 全部忽略
	public static final String API_MESSAGES_USER_GET = "/api/messages/dialogue";// + "?page=&per_page=&uid=" + uid
	public static final String API_NOTIFIES = "/api/notifies";
	public static final String API_RADAR = "/api/users/radar";
	public static final String API_SHAKE = "/api/users/shake/begin";// 摇一摇开始；配对见 "/api/users/shake"
	public static final String API_LOCATION = "/api/users/location";
	public static final String API_VISIT_HISTORIES = "/api/visit_histories";// + "?page=&per_page="
	public static final String API_HONEST = "/api/users/honest";// 诚信
	public static final String API_PASSWORD_CHANGE = "/api/users/password";
	public static final String API_REQ_PASSWD = "/api/users/forgot_password";
	public static final String API_MOBILE_AUTH = "/api/users/mobile_auth";// 请求验证码
	public static final String API_MOBILE_VERIFY_CODE = "/api/users/mobile_verify";// 校验验证码
	public static final String API_IDCARD_AUTH = "/api/users/idcard_auth";
	public static final String API_SOFT_VERSIONS = "/api/soft_versions/latest";
	public static final String API_PUSH = "/api/pushes";
	public static final String API_PRODUCTS = "/api/products/";// + id
	public static final String API_PRODUCT_GROUPS = "/api/product_groups";
	public static final String API_PROMOTIONS = "/api/promotions";
	public static final String API_ORDERS = "/api/orders";
	public static final String API_PAYMENT = "/api/payments/";// + order_id
	public static final String API_MOBILE_RECHARGE = "/api/mobile_recharge";

	// ---------------- 网页（完整地址，调用方直接接上 sid 后加载） ----------------
	public static String REPLAY_MSG;// 促销活动 + sid
	/**
	 * Computed by initWebUrls as full addresses and recomputed by ResetIP, so a copy taken earlier
	 * keeps the old server.
	 */
	public static String API_PRODUCT_GROUPS_WEB;// 特权服务 + sid
	public static String API_PRODUCT_VIP;// Vip服务 + sid
	public static String IE;// 关于页显示的网址

	// ---------------- 客户端标识 ----------------
	public static String _X_CODE = "1001";// 客户端代码（x-code）
	public static String _X_FR = "default";// 渠道（x-fr）
	public static String _X_API_VERSION = "1";
	public static String UmengKey = "000000000000000000000000";

	/** 头像裁剪尺寸 */
	public static int _P_W = 300;
	/**
	 * CameraManager uses these as the crop output size, and photoIsCrop compares a picture's size
	 * against them.
	 */
	public static int _P_H = 300;

	// ---------------- 标志 ----------------
	public static boolean isRegister = false;// 刚注册
	public static boolean IsFirstLogin = false;
	public static boolean isShaked = true;// 摇一摇动画只播一次
	public static boolean isRefresh = true;// 消息小助手
	public static boolean isAvateDialogShow = false;
	public static boolean ISAUTOINSTALL = true;// 下载完自动安装
	public static int current_badge_num = 0;// 消息未读数
	public static int CALL_COUNT = 0;
	public static BadgeViewManager badgeMail;

	public static final String noGuest_Tip = "还没有人看过你，<font color='#ff6699'>去看看别人</font>，让更多人认识你吧！";

	// ---------------- 资料选项表 ----------------
	public static final String[] _provinces = { "北京", "上海", "天津", "重庆", "河北", "山西", "河南", "辽宁", "吉林",
			"黑龙江", "内蒙古", "江苏", "山东", "安徽", "浙江", "福建", "湖北", "湖南", "广东", "广西", "江西", "四川", "海南",
			"贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门" };

	/** _cities[i] 是 _provinces[i] 的城市 */
	public static final String[][] _cities = {
			{ "东城区", "西城区", "朝阳区", "海淀区", "丰台区", "通州区" },
			{ "黄浦区", "徐汇区", "长宁区", "静安区", "浦东新区", "闵行区" },
			{ "和平区", "河西区", "南开区", "河北区", "滨海新区" },
			{ "渝中区", "江北区", "南岸区", "沙坪坝区", "万州区" },
			{ "石家庄", "唐山", "保定", "邯郸", "秦皇岛", "廊坊" },
			{ "太原", "大同", "运城", "长治", "晋中" },
			{ "郑州", "洛阳", "开封", "新乡", "南阳" },
			{ "沈阳", "大连", "鞍山", "抚顺", "锦州" },
			{ "长春", "吉林", "四平", "延边" },
			{ "哈尔滨", "齐齐哈尔", "大庆", "牡丹江" },
			{ "呼和浩特", "包头", "鄂尔多斯", "赤峰" },
			{ "南京", "苏州", "无锡", "常州", "南通", "徐州" },
			{ "济南", "青岛", "烟台", "潍坊", "威海" },
			{ "合肥", "芜湖", "蚌埠", "安庆" },
			{ "杭州", "宁波", "温州", "绍兴", "金华" },
			{ "福州", "厦门", "泉州", "漳州" },
			{ "武汉", "宜昌", "襄阳", "荆州" },
			{ "长沙", "株洲", "湘潭", "岳阳" },
			{ "广州", "深圳", "珠海", "佛山", "东莞", "汕头" },
			{ "南宁", "桂林", "柳州", "北海" },
			{ "南昌", "九江", "赣州", "景德镇" },
			{ "成都", "绵阳", "德阳", "宜宾", "南充" },
			{ "海口", "三亚", "儋州" },
			{ "贵阳", "遵义", "安顺" },
			{ "昆明", "大理", "丽江", "曲靖" },
			{ "拉萨", "日喀则", "林芝" },
			{ "西安", "宝鸡", "咸阳", "延安" },
			{ "兰州", "天水", "酒泉" },
			{ "西宁", "海东" },
			{ "银川", "石嘴山", "吴忠" },
			{ "乌鲁木齐", "克拉玛依", "喀什", "伊犁" },
			{ "台北", "高雄", "台中" },
			{ "香港岛", "九龙", "新界" },
			{ "澳门半岛", "氹仔", "路环" } };

	/** 年龄 18..65 */
	public static final String[] _ages = range(18, 65);
	/** 身高 150..200 (cm) */
	public static final String[] _height = range(150, 200);
	public static final String[] _income = { "不限", "2000元以下", "2000-5000元", "5000-10000元", "10000-20000元",
			"20000元以上" };
	public static final String[] _education = { "不限", "高中及以下", "中专", "大专", "本科", "硕士", "博士" };

	static {
		// Runs after the fields declared above are assigned. If the application instance is not
		// yet available, the web URLs are built from DEFAULT_SERVER and stay that way until
		// ResetIP runs.
		initWebUrls();
	}

	private static String[] range(int from, int to) {
		// Inclusive on both ends: range(18, 65) gives 48 strings, "18" through "65".
		String[] s = new String[to - from + 1];
		for (int i = 0; i < s.length; i++)
			s[i] = String.valueOf(from + i);
		return s;
	}

	/** 由当前服务器地址计算网页地址 */
	private static void initWebUrls() {
		REPLAY_MSG = FixIP("/m/promotions?sid=");
		API_PRODUCT_GROUPS_WEB = FixIP("/m/product_groups/list?sid=");
		API_PRODUCT_VIP = FixIP("/m/products?fee_type=vip&sid=");
		// IE holds the bare server address with no path.
		IE = get_IP();
	}

	/**
	 * 服务器地址，无结尾的 "/"。系统属性 app.server 优先，其次 ResetIP 设的地址，再次字符串资源
	 * R.string.server_address。
	 */
	public static String get_IP() {
		// Read on every call, so setting the property affects FixIP at once. The web URL fields
		// keep the address they were built with until initWebUrls runs again.
		String prop = System.getProperty(SERVER_PROPERTY);
		if (prop != null && prop.trim().length() > 0)
			return trimSlash(prop.trim());
		if (_IP == null || _IP.length() == 0) {
			String setting = null;
			MainApplication app = MainApplication.getInstance();
			if (app != null) {
				try {
					// A failed resource lookup is treated as no setting.
					setting = app.getString(R.string.server_address);
				} catch (Exception e) {
					setting = null;
				}
			}
			// An empty setting returns the default without caching it, so a later call tries the
			// resource again.
			if (setting == null || setting.trim().length() == 0)
				return DEFAULT_SERVER;
			_IP = trimSlash(setting.trim());
		}
		return _IP;
	}

	/** 换服务器地址（系统属性 app.server 仍然优先） */
	public static void ResetIP(String ip) {
		// Null or blank input is ignored, leaving the current address and web URLs unchanged.
		if (ip != null && ip.trim().length() > 0) {
			_IP = trimSlash(ip.trim());
			initWebUrls();
		}
	}

	/**
	 * 相对路径接到服务器地址上；已是完整地址的原样返回，所以用两次结果不变。
	 */
	public static String FixIP(String url) {
		// A null url yields the bare server address.
		if (url == null)
			return get_IP();
		// With server address A, "/api/x" and "api/x" both become A + "/api/x", and a full http or
		// https address is returned unchanged.
		if (url.startsWith("http://") || url.startsWith("https://"))
			return url;
		return get_IP() + (url.startsWith("/") ? "" : "/") + url;
	}

	/** 消息列表第 page 页 */
	public static String CurrentMessageUrl(int page) {
		// Relative path like the API_* constants, with 20 items per page.
		return "/api/messages?page=" + page + "&per_page=20";
	}

	/** 招呼消息第 page 页 */
	public static String Messagegreet(int page) {
		return "/api/messages/greets?page=" + page + "&per_page=20";
	}

	/** 广告面板网页（调用方接 "?ad=..." 参数） */
	public static String getAd() {
		return FixIP("/m/ads");
	}

	private static String trimSlash(String s) {
		// Removes every trailing slash, so "a//" becomes "a"; callers pass values that are already
		// trimmed.
		while (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return s;
	}
}
