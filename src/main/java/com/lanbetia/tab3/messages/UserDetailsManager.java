/*
 * Fills a user-profile screen in the Activity given to the constructor with one user's data loaded
 * from the server. HttpGetUsers shows a progress dialog and requests the user by uid. It parses
 * the JSON reply into a ModeUser with Gson, then either passes a negative error code to the
 * application or hands the user to syncData. syncData finds views by id and builds HTML strings
 * whose img tags carry drawable resource ids, which imageGetterDrawable turns back into drawables;
 * it then loads the avatar and calls initGuest to fill the photo grid. Every view is looked up on
 * the Activity, so its layout must already be set before these methods run.
 */
package com.lanbetia.tab3.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.AutoTextView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanbetia.model.ModeAlbumPhoto;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab2.search.UserDetailPhotoAdapter;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.Timer;

import org.apache.http.Header;

/**
 * 管理用户信息数据
 *
 */
public class UserDetailsManager {

	private static int sCount = 0x0a;

	/**
	 * The process-wide ImageLoader; every image goes through it with the shared options below.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and reused for every displayImage call.
	 */
	DisplayImageOptions options;

	/**Activity */
	Activity main;
	LinearLayout _menu;
	private AutoTextView _topbanner_ad;
	TextView textmonologue;
	/**菜单的显示和隐藏*/
	boolean _menuVisibility = true;
	ScrollView _scrollview_main;
	Timer timer;

	public UserDetailsManager(Activity activity) {
		main = activity;
		// Loading, empty-uri and failure each show their own drawable; images are cached in memory
		// and on disk, EXIF orientation is applied, RGB_565 takes 2 bytes per pixel instead of 4,
		// and corners are rounded with radius 5.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();

	}

	/**
	 * Loads asynchronously; a null or empty src shows ic_empty because of showImageForEmptyUri.
	 */
	public void setImageLoader(String src, ImageView imageView) {
		imageLoader.displayImage(src, imageView, options);
	}

	/**
	 * Escapes characters such as <, > and & so server text cannot add tags to the Html.fromHtml
	 * strings. String.valueOf makes a number such as age 25 into "25" and null into the text
	 * "null".
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	public void initGuest(LinkedList<ModeAlbumPhoto> _list, int _count) {
		TextView _text_top = (TextView) main
				.findViewById(R.id.usercenter_textview_visitors);
		// The count becomes a red suffix, for example _count 3 gives 生活照（3） with the bracketed
		// part in red; %d needs an int.
		_text_top.setText(Html.fromHtml(String.format("生活照<font color='red'>（%d）</font>",
				_count)));
		LayoutInflater inflater = (LayoutInflater) main
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		UserDetailPhotoAdapter _adapter = new UserDetailPhotoAdapter(_list,
				inflater, main);
		GridView listView = (GridView) main
				.findViewById(R.id.usercenter_gridview_guest);
		listView.setAdapter(_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
	}

	/**
	 * 转换一个本地或远程的照片为Bitmap
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// openInputStream throws FileNotFoundException when the Uri cannot be opened, which
			// returns null here; decodeStream also returns null for data it cannot decode, so
			// callers get null in both cases.
			bitmap = BitmapFactory.decodeStream(main.getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	public void HttpGetUsers(String uid) {
		// Cast needed to reach errorCode, which reports server-side errors.
		final MainApplication app = (MainApplication) main
				.getApplicationContext();
		// Indeterminate progress dialog; both callbacks dismiss it first, so it closes whatever
		// the outcome.
		final ProgressDialog dialog = ProgressDialog.show(main, null,
				"正在加载资料...", true);
		HttpClientUtil.getOtherUser(uid, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						// On failure nothing on screen changes; the Activity is passed to
						// networkCheck.
						NetworkUtils.networkCheck(main);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dialog.dismiss();
						// Parse errors and any exception thrown while filling the views end in the
						// catch blocks below with no further action.
						try {
							// Decodes the body with the platform default charset, which is UTF-8
							// on Android.
							String result = new String(responseBody);
							Gson gson = new Gson();
							ModeUser urdata = gson.fromJson(result,
									ModeUser.class);
							// A negative error field marks a failed request, for example -1 goes
							// to app.errorCode; zero or above counts as success.
							if (urdata.getError() < 0) {
								app.errorCode(urdata, main);
							} else {
								syncData(urdata);
							}
						} catch (JsonSyntaxException ex) {
						} catch (JsonParseException ex) {
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 同步数据
	 *
	 * @param _user
	 */
	public void syncData(ModeUser _user) {
		// Views checked for null further down may be absent from the layout; the others are used
		// directly.
		TextView _info = (TextView) main.findViewById(R.id.usercenter_textview_info);
		TextView _textview_money = (TextView) main
				.findViewById(R.id.usercenter_textview_money);
		TextView _textview_visitors = (TextView) main
				.findViewById(R.id.usercenter_textview_visitors);
		TextView _textview_nickname = (TextView) main
				.findViewById(R.id.usercenter_textview_nickname);
		ImageView _imageview_avatar = (ImageView) main
				.findViewById(R.id.usercenter_imageview_avatar);
		ImageView _imageview_medal_credit = (ImageView) main
				.findViewById(R.id.usercenter_imageview_medal_credit);
		ImageView _imageview_medal_monthly = (ImageView) main
				.findViewById(R.id.usercenter_imageview_medal_monthly);
		ImageView _imageview_medal_member = (ImageView) main
				.findViewById(R.id.usercenter_imageview_medal_member);

		String _vip_html = "<big><b>90天</b></big>：<S>原价270元</S>现价100元送100元话费 。 <img src='" + R.drawable._icon_vip_price + "'/> ";
		Html.fromHtml(_vip_html, imageGetterDrawable, null);
		TextView _monologue = (TextView) main
				.findViewById(R.id.userdetail_textview_monologue);
		_monologue.setText(_user.getMonologue());
		// Starts with credit medal 0; an honest value from 1 to 5 picks the matching medal, for
		// example 3 gives _medal_credit_3, and any other value keeps medal 0.
		String _images_honest = "<img src='" + R.drawable._medal_credit_0 + "'/> ";
		if (_user.getHonest() == 1) {
			_images_honest = "<img src='" + R.drawable._medal_credit_1 + "'/> ";
		} else if (_user.getHonest() == 2) {
			_images_honest = "<img src='" + R.drawable._medal_credit_2 + "'/> ";
		} else if (_user.getHonest() == 3) {
			_images_honest = "<img src='" + R.drawable._medal_credit_3 + "'/> ";
		} else if (_user.getHonest() == 4) {
			_images_honest = "<img src='" + R.drawable._medal_credit_4 + "'/> ";
		} else if (_user.getHonest() == 5) {
			_images_honest = "<img src='" + R.drawable._medal_credit_5 + "'/> ";
		}
		// 显示包月
		if (_user.getMonthly()) {
			_images_honest = _images_honest + "<img src='" + R.drawable._medal_monthly + "'/> ";
		}
		// 显示VIP
		if (_user.isVip()) {
			_images_honest = _images_honest + "<img src='" + R.drawable._medal_member + "'/> ";
		}
		// 显示会员
		if (_user.getDiamond_member()) {
			_images_honest = _images_honest + "<img src='" + R.drawable._medal_diamond + "'/> ";
		}
		// 显示车主
		if (_user.getCar_member()) {
			_images_honest = _images_honest + "<img src='" + R.drawable._medal_car + "'/> ";
		}
		// 显示实名
		if (_user.getidCard_auth_status()) {
			_images_honest = _images_honest + "<img src='" + R.drawable._medal_idcard + "'/> ";
		}
		// 显示手机认证
		if (_user.getMobile_auth_status()) {
			_images_honest = _images_honest + "<img src='" + R.drawable._medal_mobile + "'/> ";
		}
		String _htmls = "";
		if (_info != null) {
			// User fields go through htmlText, while the medal markup is not escaped because it is
			// built here from resource ids. The lines are nickname, medals, age/height/education,
			// and province/city with the offline icon, followed by the fixed distance and
			// online-status texts.
			_htmls = "<big><font color='black'>" + htmlText(_user.getNickname())
					+ "</font></big>" + "<br>" + "</br>" + _images_honest
					+ "<br>" + "</br>" + htmlText(_user.getAge()) + "岁" + " |"
					+ htmlText(_user.getHeight()) + " |" + htmlText(_user.getEducation()) + "<br>"
					+ "</br>" + htmlText(_user.getProvince()) + " " + htmlText(_user.getCity())
					+ "<img src='" + R.drawable.icon_search_offline + "'/> "
					+ "0公里" + "<br>" + "</br>" + "在线状态：会员可见"
					+ "<br></br>";
		}
		 _info.setText(Html.fromHtml(_htmls, imageGetterDrawable, null));
		TextView	 _features_a = (TextView) main.findViewById(R.id.userdetail_textview_features_aa);
		TextView	 _features_b = (TextView) main.findViewById(R.id.userdetail_textview_features_bb);
			// Each label is followed by its value in black bold, and every value is escaped with
			// htmlText.
			String s_features_a = "" +
					"星座：" + "<font color='black'><b>" + htmlText(_user.getConstellation())
					+ "</b><br>" + "血型：" + "<font color='black'><b>"
					+  htmlText(_user.getBlood_type())
					+  "</b></font>" + "</br><br>"
					+ "婚姻状况：" + "<font color='black'><b>" +
					htmlText(_user.getMarriage())
					+ "</b></font>" + "</br><br>" + "魅力部位：" + "<font color='black'><b>"
					 + htmlText(_user.getCharm_position()) + "</b></font>"
					+ "</br><br>" + "是否有车：" + "<font color='black'><b>"
					+  htmlText(_user.getCar())  + "</b></font>" + "</br><br>" + "是否有房：" +
					"<font color='black'><b>"
					 + htmlText(_user.getHouse())  + "</b></font>" + "</br><br>"
					+ "喜欢的异性类型：" + "<font color='black'><b>"
					+ htmlText(_user.getLove_type())  + "</b></font>" + "</br><br>"
					+ "是否愿意婚后与父母同住：" + "<font color='black'><b>"
					+ htmlText(_user.getWill_parent())  + "</b></font>" + "</br><br>"
					+ "是否接受异地恋：" + "<font color='black'><b>"
					+ htmlText(_user.getWill_long_distance())  + "</b></font>"
					+ "</br><br>" + "能否接受婚前性行为：" + "<font color='black'><b>"
					+ htmlText(_user.getWill_premarital_sex())  + "</b></font>"
					+ "</br><br>" + "兴趣爱好：" + "<font color='black'><b>"
					+ htmlText(_user.getInterests())  + "</b></font>" + "</br>";

			_features_a.setText(Html.fromHtml(s_features_a, imageGetterDrawable, null));

			// Second column of features, built the same way as the first.
			String s_features_b = "体重："  + "<font color='black'><b>"
					+ htmlText(_user.getWeight())   + "</b>" + "</font>"
					+ "<br>" + "职业：" + "<font color='black'><b>"
					+ htmlText(_user.getOccupation())  + "</b></font>" + "</br>"
					+ "<br>" + "想要小孩：" + "<font color='black'><b>"
					+ htmlText(_user.getWill_child())  + "</b></font>" + "</br>"
					+ "<br>" + "个性特征：" + "<font color='black'><b>"
					+ htmlText(_user.getPersonalities()) + "</b></font>"
					+ "</br>";
			_features_b.setText(Html.fromHtml(s_features_b, imageGetterDrawable, null));


		TextView	_requirement_a = (TextView) main.findViewById(R.id.userdetail_textview_requment_aa);
		TextView	_requirement_b = (TextView) main.findViewById(R.id.userdetail_textview_requment_bb);
		// 择偶要求
		String s_requirement_a = "" +
		  "居住地："  + htmlText(_user.getRe_province())  + "<br>" + "身高：" + htmlText(_user
				.getRe_min_height())  + "-"
				+ htmlText(_user.getRe_max_height())  + "</br><br>" + "收入：" +
				htmlText(_user.getIncome())  + "</br>";
		_requirement_a.setText(Html.fromHtml(s_requirement_a, imageGetterDrawable, null));

		String s_requirement_b = "年龄范围："  + htmlText(_user.getRe_min_age())  + "-"
				+ htmlText(_user.getRe_max_age())  + "<br>"
				+ "最低学历："  + htmlText(_user.getRe_education());
		_requirement_b.setText(Html.fromHtml(s_requirement_b, imageGetterDrawable, null));

		// The avatar loads only when the view exists and the user has a non-null avatar URL.
		if (_imageview_avatar != null) {
			if (_user.getAvatar() != null) {
				setImageLoader(_user.getAvatar(), _imageview_avatar);
			}
		}

		// %d needs an integral getMoney result, for example 50 gives 我的财富：50 红豆; a non-integer
		// would throw IllegalFormatConversionException.
		String _money = String.format("我的财富：%d 红豆", _user.getMoney());
		String _nickname = String.format("昵称：%s", _user.getNickname());

		if (_textview_money != null) {
			_textview_money.setText(_money);
		}

		if (_textview_nickname != null) {
			_textview_nickname.setText(_nickname);
		}

		 // Runs last; the header count comes from getTotal_albums, not from the size of the album
		 // list.
		 initGuest(_user.getAlbums(),_user.getTotal_albums());

	}

	/**
	 * Resolves a content Uri to the file path in MediaStore's DATA column, read from the first
	 * row.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };


		// managedQuery ties the cursor's lifecycle to the Activity.
		Cursor cursor = main.managedQuery(contentUri, proj, null, null, null);

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	/** Resolves img tags whose src is a drawable resource id. */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		// Every img src in this class must be a decimal resource id, because parseInt throws
		// NumberFormatException on anything else.
		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			// Bounds are set to the drawable's own size; a drawable with empty bounds would take
			// up no space in the text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
}
