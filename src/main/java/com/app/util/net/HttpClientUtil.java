/*
 * Sends the app's HTTP requests through one static AsyncHttpClient, which is configured once when
 * the class loads. Most endpoint methods build a URL from Constants and hand it to get2, get3,
 * post2, post3 or delete2. Those helpers copy every HeaderManager header onto the shared client,
 * pass the URL through Constants.FixIP, and start the request; the handler receives the result
 * asynchronously. Because the headers are stored on the client itself, they also go with later
 * requests made through it. These include getFile and callers of getClient, which add none of
 * their own.
 */
package com.app.util.net;

import com.app.constants.Constants;
import com.app.main.manager.HeaderManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lanbetia.model.ModeUser;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpClientUtil {

	/**
	 * Shared by every static method here and handed out by getClient, so settings or headers
	 * changed on it affect all later requests.
	 */
	private static AsyncHttpClient client = null;
	/**
	 * A separate per-instance client; it does not get the static block's connection limit, timeout
	 * or the headers added to the shared client.
	 */
	public SyncHttpClient sync = new SyncHttpClient();
	static {
		client = new AsyncHttpClient();
		client.setMaxConnections(100); // 设置最大并发为 100
		client.setTimeout(30 * 1000); // 设置超时时间, 毫秒为单位
	}

	/**
	 * Passes the URL as given: there is no FixIP call and no header copy, so only headers already
	 * left on the client by earlier calls are sent.
	 */
	public static void getFile(String urlString,
			BinaryHttpResponseHandler bHandler) {

		client.get(urlString, bHandler);
		

	}

	/**
	 * Clears only basic-auth credentials; headers set through addHeader stay on the client.
	 */
	public static void reset() {
		client.clearBasicAuth();
	}

	/**
	 * The uid is joined after a slash, and the result passes through FixIP a second time inside
	 * delete2.
	 */
	public static void deleteAumbyid(String uid, AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_ALBUMS) + "/" + uid;
		delete2(url, res);
	}

	public static void getAlbum(String uid, AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_ALBUMS);
		get2(url, res);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) {
		get2(urlString, res);
	}

	public static void getUserData(AsyncHttpResponseHandler res) {
		String url = Constants.API_GET_USER_OWN;
		get2(url, res);
	}

	/**
	 * Overload that adds query parameters by routing through get3 instead of get2.
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		get3(url, params, res);
	}

	public static void product_promotions(AsyncHttpResponseHandler res) {
		String url = Constants.API_PROMOTIONS;
		get2(url, res);
	}

	public static void honest(AsyncHttpResponseHandler res) {
		String url = Constants.API_HONEST;
		get2(url, res);
	}

	/**
	 * The id is appended directly after the FixIP result, with no separator added here.
	 */
	public static void products(String id, AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_PRODUCTS) + id;
		get2(url, res);
	}

	public static void product_groups(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_PRODUCT_GROUPS);
		get2(url, res);
	}

	public static void welcome(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_WELCOME_PK);
		get2(url, res);
	}

	public static void followers(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_FOLLOWERS);
		get2(url, res);
	}

	public static void deletefollowers(String uid, AsyncHttpResponseHandler res) {
		// Here the uid is joined before FixIP is applied, unlike follow, which appends it after.
		String url = Constants.FixIP(Constants.API_FOLLOWERS_DELETE + uid);
		delete2(url, res);
	}

	public static void followersMe(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_FOLLOWERSME);
		get2(url, res);
	}

	/**
	 * The page number is turned into a path by Constants.CurrentMessageUrl before FixIP.
	 */
	public static void messages(int current, AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.CurrentMessageUrl(current));
		get2(url, res);
	}

	public static void messages(String url, AsyncHttpResponseHandler res) {
		String _url = Constants.FixIP(url);
		get2(_url, res);
	}

	public static void deletemessages(String url, AsyncHttpResponseHandler res) {
		String _url = Constants.FixIP(url);
		delete2(_url, res);
	}

	public static void ignore(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_MESSAGES_IGNORE);
		get2(url, res);
	}

	public static void messagesGreet(int current, AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.Messagegreet(current));
		get2(url, res);
	}

	public static void messages_user(String url, String uid,
			AsyncHttpResponseHandler res) {
		// The final URL is the fixed prefix, then url, then uid, with no separators inserted.
		String _url = Constants.FixIP(Constants.API_MESSAGES_USER_GET) + url
				+ uid;
		get2(_url, res);
	}

	public static void noifies(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_NOTIFIES);
		get2(url, res);
	}

	public static void search(String urlParam, RequestParams params,
			AsyncHttpResponseHandler res) {
		// urlParam is appended to the path, while params become the query string built by the
		// client.
		get3(Constants.FixIP(Constants.API_SEARCH) + urlParam, params, res);
	}

	public static void getlastversion(RequestParams params,
			AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_SOFT_VERSIONS);
		post3(url, params, res);
	}

	/**
	 * Does the same header copy as post3 but posts straight to the client. The URL goes through
	 * FixIP once here and is not fixed again.
	 */
	public static void getpush(RequestParams params,
			AsyncHttpResponseHandler res) {
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		String url = Constants.FixIP(Constants.API_PUSH);
		client.post(url, params, res);
	}

	public static void visit(String urlParam, RequestParams params,
			AsyncHttpResponseHandler res) {
		get3(Constants.FixIP(Constants.API_VISIT_HISTORIES) + urlParam, params,
				res);
	}

	public static void search2(String urlParam, RequestParams params,
			AsyncHttpResponseHandler res) {
		get3(Constants.FixIP(Constants.API_SEARCH2) + urlParam, params, res);
	}

	public static void getOtherUser(String uid, RequestParams params,
			AsyncHttpResponseHandler res) {
		get3(Constants.FixIP(Constants.API_USER) + uid, params, res);
	}

	public static void follow(String uid, AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_FOLLOW) + uid;
		post2(url, res);
	}

	public static void blacks(String uid, AsyncHttpResponseHandler res) {
		// The path is built without FixIP here; post2 applies it.
		post2(Constants.API_BLACKS + uid, res);
	}

	// 充值
	public static void mobile_recharge(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_MOBILE_RECHARGE);
		post2(url, res);
	}

	public static void radar(AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_RADAR);
		post2(url, res);
	}

	public static void shake(RequestParams params, AsyncHttpResponseHandler res) {
		String url = Constants.FixIP(Constants.API_SHAKE);
		post3(url, params, res);
	}

	public static void push(AsyncHttpResponseHandler res) {
		// Unlike getpush, this posts with no parameters, and FixIP is applied only inside post2.
		String url = Constants.API_PUSH;
		post2(url, res);
	}

	public static void location(RequestParams params,
			AsyncHttpResponseHandler res) {
		String url = Constants.API_LOCATION;
		post3(url, params, res);
	}

	public static void passWordChange(RequestParams params,
			AsyncHttpResponseHandler res) {
		String url = Constants.API_PASSWORD_CHANGE;
		post3(url, params, res);
	}

	public static void postData(String _url, RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(_url, params, res);
	}

	public static void postReport(String _url, RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(_url, params, res);
	}

	public static void payments(RequestParams params, String order_id,
			AsyncHttpResponseHandler res) {
		post3(Constants.API_PAYMENT + order_id, params, res);
	}

	public static void orders(RequestParams params, AsyncHttpResponseHandler res) {
		post3(Constants.API_ORDERS, params, res);
	}

	public static void active(RequestParams params, AsyncHttpResponseHandler res) {
		post3(Constants.API_ACTIVE, params, res);
	}

	public static void batchring(RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(Constants.API_BATCH_RING, params, res);
	}

	public static void chat(RequestParams params, AsyncHttpResponseHandler res) {
		post3(Constants.API_MESSAGES_CHAT, params, res);
	}

	public static void ring(String _url, RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(_url, params, res);
	}

	public static void login(List<BasicNameValuePair> headers, String url,
			RequestParams params, AsyncHttpResponseHandler res) {
		post3(url, params, res);
	}

	public static void register(RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(Constants.API_USERREGISTER, params, res);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(url, params, res);
	}

	/**
	 * 手机认证
	 */
	public static void mobileAuth(RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(Constants.API_MOBILE_AUTH, params, res);
	}

	/**
	 * 身份认证
	 */
	public static void idcardAuth(RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(Constants.API_IDCARD_AUTH, params, res);

	}

	/**
	 * 忘记密码
	 */
	public static void forgotPassword(RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(Constants.API_REQ_PASSWD, params, res);
	}

	/**
	 * 发送验证码请求
	 */
	public static void mobileVerifyCode(RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(Constants.API_MOBILE_VERIFY_CODE, params, res);
	}

	public static void _update(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		post3(url, params, res);
	}

	/**
	 * Builds a profile update in which uid is always sent and each other field only when it is
	 * non-null. Omitted fields are simply absent from the request.
	 */
	public static void _updateEx(ModeUser _user, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", _user.getUid());
		if (_user.getBirthday() != null)
			params.put("birthday", _user.getBirthday());
		if (_user.getProvince() != null)
			params.put("province", _user.getProvince());
		if (_user.getCity() != null)
			params.put("city", _user.getCity());
		if (_user.getHeight() != null)
			params.put("height", _user.getHeight());
		if (_user.getWeight() != null)
			params.put("weight", _user.getWeight());
		if (_user.getBlood_type() != null)
			params.put("blood_type", _user.getBlood_type());
		if (_user.getEducation() != null)
			params.put("education", _user.getEducation());
		if (_user.getOccupation() != null)
			params.put("occupation", _user.getOccupation());
		if (_user.getIncome() != null)
			params.put("income", _user.getIncome());
		if (_user.getCar() != null)
			params.put("car", _user.getCar());
		if (_user.getHouse() != null)
			params.put("house", _user.getHouse());
		if (_user.getMarriage() != null)
			params.put("marriage", _user.getMarriage());
		if (_user.getWill_child() != null)
			params.put("will_child", _user.getWill_child());
		if (_user.getWill_long_distance() != null)
			params.put("will_long_distance", _user.getWill_long_distance());
		if (_user.getLove_type() != null)
			params.put("love_type", _user.getLove_type());
		if (_user.getWill_premarital_sex() != null)
			params.put("will_premarital_sex", _user.getWill_premarital_sex());
		if (_user.getWill_parent() != null)
			params.put("will_parent", _user.getWill_parent());
		if (_user.getCharm_position() != null)
			params.put("charm_position", _user.getCharm_position());
		// Interests and personalities are also left out when their toString() is empty, not just
		// when they are null.
		if (_user.getInterests() != null
				&& !_user.getInterests().toString().equals(""))
			params.put("interests", _user.getInterests());
		if (_user.getPersonalities() != null
				&& !_user.getPersonalities().toString().equals(""))
			params.put("personalities", _user.getPersonalities());
		if (_user.getQq() != null)
			params.put("qq", _user.getQq());

		// Every occurrence of the text (未认证) is removed before sending, so "123(未认证)" is sent as
		// "123".
		if (_user.getMobile() != null)
			params.put("mobile",
					_user.getMobile().toString().replace("(未认证)", ""));
		if (_user.getAllow_mobile_show() != null)
			params.put("allow_mobile_show", _user.getAllow_mobile_show());

		if (_user.getRe_province() != null)
			params.put("re_province", _user.getRe_province());
		if (_user.getRe_city() != null)
			params.put("re_city", _user.getRe_city());

		if (_user.getNickname() != null)
			params.put("nickname", _user.getNickname());
		if (_user.getMonologue() != null)
			params.put("monologue", _user.getMonologue());

		if (_user.getRe_income() != null)
			params.put("re_income", _user.getRe_income());
		if (_user.getRe_min_age() != null)
			params.put("re_min_age", _user.getRe_min_age());
		if (_user.getRe_max_age() != null)
			params.put("re_max_age", _user.getRe_max_age());
		if (_user.getRe_min_height() != null)
			params.put("re_min_height", _user.getRe_min_height());
		if (_user.getRe_max_height() != null)
			params.put("re_max_height", _user.getRe_max_height());
		if (_user.getRe_education() != null)
			params.put("re_education", _user.getRe_education());
		// The request goes to API_UPDATE as a POST through post3, which adds the current headers
		// and applies FixIP.
		post3(Constants.API_UPDATE, params, res);
	}

	/**
	 * Headers are copied from HeaderManager on every call, so the latest values, for example after
	 * a login, are on the client before this request. A same-named header set earlier is
	 * overwritten.
	 */
	public static void get2(String url, AsyncHttpResponseHandler res) {
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		client.get(Constants.FixIP(url), res);
	}

	/**
	 * Same header step as get2, then an HTTP DELETE with no body.
	 */
	public static void delete2(String url, AsyncHttpResponseHandler res) {
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		client.delete(Constants.FixIP(url), res);
	}

	/**
	 * Same as get2, except that params are encoded into the query string.
	 */
	public static void get3(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		client.get(Constants.FixIP(url), params, res);
	}

	/**
	 * Same header step, then a POST with params as the request body.
	 */
	public static void post3(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		client.post(Constants.FixIP(url), params, res);
	}

	/**
	 * A POST without a parameter body; otherwise the same as post3.
	 */
	public static void post2(String url, AsyncHttpResponseHandler res) {
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		client.post(Constants.FixIP(url), res);
	}

	/**
	 * Unlike getFile, this binary download copies the current headers and passes the URL through
	 * FixIP first.
	 */
	public static void get(String url, BinaryHttpResponseHandler bHandler) {
		List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
		client.get(Constants.FixIP(url), bHandler);
	}

	/**
	 * Callers receive the shared instance itself, so changes they make to it carry over to every
	 * request in this class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}
}
