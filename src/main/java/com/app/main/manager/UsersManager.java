/*
 * Holds the signed-in owner and the state that screens pass to each other, and wraps the owner's
 * server calls. Identity reads such as getUid and getSid fall back to the last login record when
 * no owner is set, and the request helpers use them. Registration questions are built lazily from
 * the owner's sex and consumed one at a time by get, with answers collected separately; setting
 * the owner to null resets both. Every request is asynchronous: success bodies are parsed with
 * Gson, a negative error code shows a failure toast, and transport failures run a network check.
 */
package com.app.main.manager;

import android.app.Activity;
import android.content.Context;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.main.OnGetDataComplete;
import com.lanbetia.main.OnGetUserComplete;
import com.lanbetia.model.ModeAlbum;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.ModeUserRegisterQuestion;
import com.lanbetia.model.ModeVersion2;
import com.lanbetia.model.ModeWelcomePk;
import com.lanbetia.model.ModeWelcomePkUser;
import com.lanbetia.userregister.UserRegisterManager.UserDataType;
import com.norravio.main.R;

import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 当前用户（主人）和与之相关的共享数据：聊天对象、相册、资料修改动作、每日推荐列表、
 * 注册时的资料问题；以及取自己资料、保存资料、打招呼、关注、拉黑、广告等请求。
 */
public class UsersManager {

	private static UsersManager instance;

	/**
	 * Current owner; it is null before login or after a reset, and then most getters return null,
	 * 0 or false.
	 */
	private ModeUser userOwner;
	private ModeMessageUser userChatter;
	private ModeAlbum userAlbum;
	private ModeUpdateActions updateActions;
	private LinkedList<ModeWelcomePkUser> welcomePkList;
	private boolean pk_register = false;
	private String province;
	/** 注册时还没回答的资料问题；null 表示还没按主人性别生成 */
	private LinkedList<ModeUserRegisterQuestion> questions;
	/** 已回答的问题 */
	private final LinkedList<ModeUserRegisterQuestion> answers = new LinkedList<ModeUserRegisterQuestion>();

	private UsersManager() {
	}

	/**
	 * Also hands the instance to the application the first time the application has none, so both
	 * references share one object.
	 */
	public static synchronized UsersManager getInstance() {
		if (instance == null) {
			instance = new UsersManager();
		}
		// 应用也持有同一个实例（getUsersManager）
		MainApplication app = MainApplication.getInstance();
		if (app != null && app.getUsersManager() == null) {
			app.setUsersManager(instance);
		}
		return instance;
	}

	// ---------------- 主人 ----------------

	public ModeUser getUserOwner() {
		return userOwner;
	}

	public ModeUser get_userOwner() {
		return userOwner;
	}

	/**
	 * 换主人；设为 null（重新注册、登录前）时注册问题也重新开始。
	 */
	public void setUserOwner(ModeUser user) {
		this.userOwner = user;
		// Clearing the owner drops the questions, so the next size or get rebuilds them from the
		// new owner's sex.
		if (user == null) {
			questions = null;
			answers.clear();
		}
	}

	public void set_userOwner(ModeUser user) {
		setUserOwner(user);
	}

	private ModeUserLogined lastLogined() {
		// Any exception while reaching the application, such as a null instance, yields null
		// instead.
		try {
			return MainApplication.getInstance().getLastLogined();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 主人的 uid；还没有主人时取最近一次登录记录的 uid。
	 */
	public String getUid() {
		// The owner's uid wins even if the login record differs; with neither present, the result
		// is null.
		if (userOwner != null && userOwner.getUid() != null)
			return userOwner.getUid();
		ModeUserLogined logined = lastLogined();
		return logined == null ? null : logined.getUid();
	}

	/**
	 * 主人的 sid；还没有主人时取最近一次登录记录的 sid。
	 */
	public String getSid() {
		if (userOwner != null && userOwner.getSid() != null)
			return userOwner.getSid();
		ModeUserLogined logined = lastLogined();
		return logined == null ? null : logined.getSid();
	}

	public String getAvatar() {
		return userOwner == null ? null : userOwner.getAvatar();
	}

	public int getAvatarAuth() {
		return userOwner == null ? 0 : userOwner.getAvatar_auth();
	}

	/** 有头像：头像地址不为空且头像状态不是 -1（没有头像） */
	public boolean hasAvatar() {
		if (userOwner == null)
			return false;
		String avatar = userOwner.getAvatar();
		// For example, avatar a.jpg with avatar_auth -1 counts as no avatar; a blank string also
		// fails after trim.
		return avatar != null && avatar.trim().length() > 0 && userOwner.getAvatar_auth() != -1;
	}

	public boolean hasNickName() {
		if (userOwner == null)
			return false;
		String nickname = userOwner.getNickname();
		return nickname != null && nickname.trim().length() > 0;
	}

	public boolean isVip() {
		return userOwner != null && userOwner.isVip();
	}

	/**
	 * 资料选择框选中一项：按选项表设到主人资料上（保存由界面的保存按钮做）。
	 */
	public void setValues(int arrayid, String value, Context context) {
		ModeUser u = userOwner;
		if (u == null)
			return;
		// Compares array resource ids; an id that is not listed leaves the owner unchanged, and
		// both love-type arrays write the same field.
		if (arrayid == R.array.BLOOD_TYPE)
			u.setBlood_type(value);
		else if (arrayid == R.array.EDUCATION)
			u.setEducation(value);
		else if (arrayid == R.array.OCCUPATION)
			u.setOccupation(value);
		else if (arrayid == R.array.INCOME)
			u.setIncome(value);
		else if (arrayid == R.array.CAR)
			u.setCar(value);
		else if (arrayid == R.array.HOUSE)
			u.setHouse(value);
		else if (arrayid == R.array.MARRIAGE)
			u.setMarriage(value);
		else if (arrayid == R.array.WILL_CHILD)
			u.setWill_child(value);
		else if (arrayid == R.array.WILL_LONG_DISTANCE)
			u.setWill_long_distance(value);
		else if (arrayid == R.array.LOVE_TYPE_MAN || arrayid == R.array.LOVE_TYPE_WOMAN)
			u.setLove_type(value);
		else if (arrayid == R.array.WILL_PREMARITAL_SEX)
			u.setWill_premarital_sex(value);
		else if (arrayid == R.array.WILL_PARENT)
			u.setWill_parent(value);
		else if (arrayid == R.array.CHARM_POSITION)
			u.setCharm_position(value);
	}

	// ---------------- 界面之间传递的数据 ----------------

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void set_userChatter(ModeMessageUser chatter) {
		this.userChatter = chatter;
	}

	public ModeMessageUser _get_UserChatter() {
		return userChatter;
	}

	public void set_userAlbum(ModeAlbum album) {
		this.userAlbum = album;
	}

	public ModeAlbum get_userAlbum() {
		return userAlbum;
	}

	public ModeUpdateActions getUpdateActions() {
		return updateActions;
	}

	public void setUpdateActions(ModeUpdateActions updateActions) {
		this.updateActions = updateActions;
	}

	public boolean isPk_register() {
		return pk_register;
	}

	public void setPk_register(boolean pk_register) {
		this.pk_register = pk_register;
	}

	public LinkedList<ModeWelcomePkUser> getWelcomePkList() {
		return welcomePkList;
	}

	public void setWelcomePkList(LinkedList<ModeWelcomePkUser> list) {
		this.welcomePkList = list;
	}

	/**
	 * 打开用户资料：uid 为 null 时看 SearchManager 当前位置上的人。
	 */
	public void transfer(String uid, Activity main) {
		// Does nothing without an activity; uid is passed through unchanged, null included.
		if (main != null)
			AppGlobal.getInstance().transfer(main, uid);
	}

	// ---------------- 注册问题 ----------------

	private static ModeUserRegisterQuestion question(UserDataType type, String text) {
		ModeUserRegisterQuestion q = new ModeUserRegisterQuestion();
		q.setTypes(type);
		q.setQuestion(text);
		return q;
	}

	/** 按主人性别生成问题（1 男，其他女） */
	private LinkedList<ModeUserRegisterQuestion> getQuestions() {
		if (questions == null) {
			questions = new LinkedList<ModeUserRegisterQuestion>();
			// Only sex 1 counts as male; a missing owner or any other value gives the women's
			// height and love-type questions.
			boolean man = userOwner != null && userOwner.getSex() == 1;
			// The order is height, education, income, marriage, preferred type, nickname, and get
			// returns them in that order.
			questions.add(question(man ? UserDataType.HEIGHT_MAN : UserDataType.HEIGHT_WOMAN,
					"请选择您的<b><font color='red'>身高</font></b>："));
			questions.add(question(UserDataType.EDUCATION, "请选择您的<b><font color='red'>学历</font></b>："));
			questions.add(question(UserDataType.INCOME, "请选择您的<b><font color='red'>月收入</font></b>："));
			questions.add(question(UserDataType.MARRIAGE, "请选择您的<b><font color='red'>婚姻状况</font></b>："));
			questions.add(question(man ? UserDataType.MALE_LOVE_TYPE : UserDataType.FEMAILE_LOVE_TYPE,
					"您喜欢的<b><font color='red'>异性类型</font></b>："));
			questions.add(question(UserDataType.NICKNAME, "给自己起个<b><font color='red'>昵称</font></b>吧："));
		}
		return questions;
	}

	/** 还剩几个问题 */
	public int size() {
		// Calling size also builds the questions if needed, so the result depends on the owner's
		// sex at that moment.
		return getQuestions().size();
	}

	/** 取出下一个问题（取出后不再计入 size）；没有时为 null */
	public ModeUserRegisterQuestion get() {
		// poll removes the head, so after six calls size is 0 and get returns null until
		// setUserOwner(null) resets the list.
		return getQuestions().poll();
	}

	/** 记下已回答的问题 */
	public void addAnserts(ModeUserRegisterQuestion question) {
		// Null is ignored; answers are only added here and are cleared when the owner is reset.
		if (question != null)
			answers.add(question);
	}

	// ---------------- 请求 ----------------

	private static String body(byte[] responseBody) {
		// Decodes with the platform default charset; a null body becomes an empty string, which
		// Gson parses to null.
		return responseBody == null ? "" : new String(responseBody);
	}

	/** 服务器回复的提示：成功时 success（error_reason 为空时用 def），失败时 fail */
	private static void showResult(Context context, ModeError error, String def) {
		if (context == null || error == null)
			return;
		String reason = error.getError_reason();
		// Negative error codes mean failure: the application handles the code first, then a toast
		// shows the server's reason or a generic text.
		if (error.getError() < 0) {
			MainApplication.getInstance().errorCode(error, context);
			Show.showFailToast(context, reason != null && reason.length() > 0 ? reason : "操作失败");
		} else {
			// Non-negative codes show the server's reason when present, otherwise the caller's
			// default.
			Show.showSuccessToast(context, reason != null && reason.length() > 0 ? reason : def);
		}
	}

	public void getUserData(Context context) {
		getUserData(context, null);
	}

	/**
	 * 取自己的资料（Constants.API_GET_USER_OWN），成功后替换主人；回复没有 sid、密码时沿用原来的。
	 */
	public void getUserData(final Context context, final OnGetUserComplete complete) {
		HttpClientUtil.getUserData(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				boolean ok = false;
				try {
					ModeUser user = new Gson().fromJson(body(responseBody), ModeUser.class);
					// Missing fields are filled before setUserOwner, while getSid and getUid still
					// read the old owner or the login record.
					if (user != null && user.getError() >= 0) {
						if (user.getSid() == null)
							user.setSid(getSid());
						if (user.getPassword() == null && userOwner != null)
							user.setPassword(userOwner.getPassword());
						if (user.getUid() == null)
							user.setUid(getUid());
						setUserOwner(user);
						ok = true;
					} else if (user != null) {
						// An error reply keeps the old owner and lets the application handle the
						// code.
						MainApplication.getInstance().errorCode(user, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// complete runs once per reply, with false when parsing failed or the server
				// reported an error.
				if (complete != null)
					complete.onComplete(ok);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a transport failure the owner is untouched and complete gets false.
				NetworkUtils.networkCheck(context);
				if (complete != null)
					complete.onComplete(false);
			}
		});
	}

	/**
	 * 保存主人资料（Constants.API_UPDATE，送出主人身上不为空的字段）。
	 */
	public void updateUser(final Context context) {
		if (userOwner == null)
			return;
		// Sends the owner object itself; the result toasts come from showResult.
		HttpClientUtil._updateEx(userOwner, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ModeError error = new Gson().fromJson(body(responseBody), ModeError.class);
					showResult(context, error, "保存成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				NetworkUtils.networkCheck(context);
			}
		});
	}

	/**
	 * 打招呼：src 为来源（home、nearby、visit、follow、pk、pop…，可为 null）。
	 * 用批量打招呼接口（Constants.API_BATCH_RING）送出这一个 uid。
	 */
	public void Ring(String uid, String src, final Context context) {
		if (uid == null)
			return;
		RequestParams params = new RequestParams();
		// The batch endpoint takes uids, here filled with a single id.
		params.put("uids", uid);
		if (src != null)
			params.put("src", src);
		HttpClientUtil.batchring(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ModeError error = new Gson().fromJson(body(responseBody), ModeError.class);
					showResult(context, error, "打招呼成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				NetworkUtils.networkCheck(context);
			}
		});
	}

	/** 关注 */
	public void follow(String uid, final Context context) {
		// A null uid sends nothing; follow and blacks share the Ring pattern: a toast on reply and
		// a network check on failure.
		if (uid == null)
			return;
		HttpClientUtil.follow(uid, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ModeError error = new Gson().fromJson(body(responseBody), ModeError.class);
					showResult(context, error, "关注成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				NetworkUtils.networkCheck(context);
			}
		});
	}

	/** 拉黑 */
	public void blacks(String uid, final Context context) {
		if (uid == null)
			return;
		HttpClientUtil.blacks(uid, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ModeError error = new Gson().fromJson(body(responseBody), ModeError.class);
					showResult(context, error, "已加入黑名单");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				NetworkUtils.networkCheck(context);
			}
		});
	}

	/**
	 * 取每日推荐（Constants.API_WELCOME_PK），放进 welcomePkList。
	 */
	public void getWelcomePk() {
		// Takes no callback, so readers must fetch getWelcomePkList later and may see null before
		// the first reply.
		HttpClientUtil.welcome(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ModeWelcomePk pk = new Gson().fromJson(body(responseBody), ModeWelcomePk.class);
					// Only a non-negative reply replaces the list; errors and failures leave the
					// previous list in place.
					if (pk != null && pk.getError() >= 0) {
						setWelcomePkList(pk.getList());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 广告面板的地址：Constants.getAd() 加上界面名、客户端代码、sid、uid 和版本。
	 */
	public String getAdUrl(Context context) {
		String _version = "";
		ModeVersion2 version = HeaderManager.getInstance().getVersion();
		if (version != null) {
			_version = "&versioncode=" + version.getVersionCode() + "&versionname=" + version.getVersionName();
		}
		// The ad name is the caller's class name, or empty when there is no context.
		String ad = context == null ? "" : context.getClass().getName();
		// Values are joined as plain text, so a null sid or uid appears as the word null;
		// versioncode and versionname are added only when a version is known.
		return Constants.getAd() + "?ad=" + ad + "&code=" + Constants._X_CODE + "&sid=" + getSid() + "&uid="
				+ getUid() + _version;
	}

	/**
	 * 取广告网页的内容，交给 complete（失败时为 null）。
	 */
	public void getAD(String url, Context context, final OnGetDataComplete complete) {
		// Without a URL no request is made and complete is never called.
		if (url == null)
			return;
		HttpClientUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Passes the raw body text, empty for a null body; failures deliver null, so
				// callers can tell the two apart.
				if (complete != null)
					complete.onComplete(body(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (complete != null)
					complete.onComplete(null);
			}
		});
	}
}
