/*
 * Fetches another user's profile over HTTP, parses it with Gson into a ModeUser, and fills the
 * detail screen held by the UserDetails activity. HttpGetUsers shows a progress dialog and, on
 * success, hands the parsed user to syncData. syncData registers the chat partner with
 * UsersManager, renders HTML fragments through imageGetterDrawable, and builds the photo grid last
 * via initGuest. Taps on the avatar or a grid photo go through startImagePagerActivity, which
 * stores a ModeAlbum on UsersManager before launching the pager. The viewer's VIP flag is read
 * once at construction and gates online status and contact details; the nickname saved by syncData
 * becomes the album's nickname.
 */
package com.lanbetia.tab2.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.model.ModeAlbum;
import com.lanbetia.model.ModeAlbumPhoto;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab5.user.UserCenterPhotosPager;

import java.io.FileNotFoundException;
import java.util.LinkedList;

import org.apache.http.Header;

public class UserDetailsManager {
	UserDetails main;
	/**
	 * Viewer's VIP status, read once in the constructor, so a change after the manager is built is
	 * not reflected until a new one is made.
	 */
	boolean _isVIP = false;
	/**
	 * Static, so the value written by setCanMessage is shared by every instance, and the instance
	 * getter returns that shared value.
	 */
	static boolean canMessage = false;
	ScrollView _scrollview_main;
	TextView textmonologue;
	/**
	 * Set from the last user passed to syncData and null before that; startImagePagerActivity
	 * copies it into the album.
	 */
	String nickname;
	public boolean isCanMessage() {
		return canMessage;
	}

	public void setCanMessage(boolean canMessage) {
		UserDetailsManager.canMessage = canMessage;
	}

	public UserDetailsManager(UserDetails main) {
		this.main = main;
		 _isVIP=UsersManager.getInstance().isVip();
	}
	/**
	 * The small image is shown through PhotosManager, while a tap opens the pager on a one-item
	 * list holding only the big image, at position 0.
	 */
	public void setImageLoader(String src, final String big_avatar,ImageView imageView) {
		PhotosManager.getInstance().displayImage(src, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			LinkedList<ModeAlbumPhoto> _list = new LinkedList<ModeAlbumPhoto>();
			ModeAlbumPhoto _photo = new ModeAlbumPhoto();
			_photo.setBig(big_avatar);
			_list.add(_photo);
			startImagePagerActivity(0, _list);	
			}
		});

	}
	// 初始化别人视图
			public void initGuest(final LinkedList<ModeAlbumPhoto> _list, int _count) {
			TextView _text_top = (TextView) this.main
					.findViewById(R.id.userdetailed_textview_photos);
			LinearLayout _layphotos = (LinearLayout) this.main
					.findViewById(R.id.userdetailed_linearLayout_photos);
			// With a count of zero or less, the header and photo strip are hidden. The null checks
			// exist only in this branch; the other branch uses the views directly, so the layout
			// must contain them whenever photos exist.
			if (_count <= 0) {
				if (_text_top != null) {
					_text_top.setVisibility(View.GONE);
				}
				if (_layphotos != null) {
					_layphotos.setVisibility(View.GONE);
				}
			 } else {
				 // The number shown is the count argument, not the list size; for example, 5
				 // renders the label followed by a red "（5）".
				 _text_top.setText(Html.fromHtml(String.format(
							"生活照<font color='red'>（%d）</font>", _count)));
					LayoutInflater inflater = (LayoutInflater) this.main
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					UserDetailPhotoAdapter _adapter = new UserDetailPhotoAdapter(
							_list, inflater, this.main);
					GridView listView = ( GridView) this.main
							.findViewById(R.id.usercenter_gridview_guest);
					listView.setAdapter(_adapter);

					// 设置点击监听事件
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Each click passes the adapter position together with the same list
							// the adapter was built from.
							startImagePagerActivity(position, _list);
						}
					});	 
			}
	}

	private void startImagePagerActivity(int position,
			LinkedList<ModeAlbumPhoto> list) {
		// Builds a copy of the list that leaves out entries marked with the "-1" id, then stores
		// it with the position and nickname on UsersManager. It is set before startActivity so the
		// album is already in place when the pager screen is created.
		LinkedList<ModeAlbumPhoto> _userPhotosListTemp = new LinkedList<ModeAlbumPhoto>();
		for (ModeAlbumPhoto photoitem : list) {
			if (!(photoitem.getId()=="-1")){
				_userPhotosListTemp.add(photoitem);
			}
		}
		ModeAlbum album=new ModeAlbum();
		album.setAlbums(_userPhotosListTemp);
		album.setPosition(position);
		album.setNickname(this.nickname);
		UsersManager.getInstance().set_userAlbum(album);
		this.main.startActivity(new Intent(this.main, UserCenterPhotosPager.class));
		
	}
		/**
		 * Opens the URI through the content resolver and decodes it. The result is null when the
		 * stream cannot be opened, and also when BitmapFactory cannot decode the data.
		 */
		public Bitmap decodeUriAsBitmap(Uri uri) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(this.main.getContentResolver()
						.openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			return bitmap;
		}
	public void HttpGetUsers(final String uid) {
		final MainApplication app = (MainApplication) this.main.getApplicationContext();
		// 显示Loading动画
		final ProgressDialog dialog = ProgressDialog.show(this.main, null,
				"正在加载资料中..", true);
		// The indeterminate dialog is dismissed first in both callbacks, so it closes whether the
		// request fails or succeeds.
		HttpClientUtil.getOtherUser(uid, null, new AsyncHttpResponseHandler() {
			// 网络请求失败的话会调用此方法
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss(); // 结束Loading动画
				// On failure only the network check runs; the views keep whatever they showed
				// before.
				NetworkUtils.networkCheck(main);
			}

			// 网络请求返回成功后返回数据的话会调用此方法
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dialog.dismiss();
				// The body is decoded with the platform default charset.
				String result = new String(responseBody);
				try {
					Gson gson = new Gson();
					ModeUser urdata = gson.fromJson(result, ModeUser.class);
					// A negative error field is handed to the application's error handler, while
					// zero or above goes to syncData. A null result, which Gson returns for an
					// empty body, does nothing.
					if (urdata != null && urdata.getError()<0){
						app.errorCode(urdata, main);
					}else if (urdata != null) {
						syncData(urdata);
					}
				} catch (JsonSyntaxException e) {
					
				} catch (JsonParseException e) {
					
				}
			}
		});

	}
	/**
	 * The order is ring state, message permission, chat partner, title banner, and then the views.
	 * A null user leaves everything unchanged.
	 */
	public void syncData(ModeUser _user) {
		if (_user != null) {
			//初始化小铃铛
			this.main.initRing(_user.isHas_ring(),_user.getUid());
			//是否可发送消息
			setCanMessage(_user.isCan_message());
			//初始化聊天数据
			ModeMessageUser messageUser = new ModeMessageUser();
			messageUser.setUid(_user.getUid());
			String avatar = _user.getAvatar();
			String nickname = _user.getNickname();
			// A null nickname or avatar leaves that field of the chat partner at its default.
			if (nickname != null) {
				messageUser.setNickname(nickname);
			}
			if (avatar != null) {
				messageUser.setAvatar(avatar);
			}
			UsersManager.getInstance().set_userChatter(messageUser);
			this.nickname =_user.getNickname();
			AppGlobal.getInstance().topBannerLeft(this.main, _user.getNickname(), "-99");
			TextView _info = (TextView) this.main
					.findViewById(R.id.usercenter_textview_info);
			TextView _textview_money = (TextView) this.main
					.findViewById(R.id.usercenter_textview_money);
			TextView _textview_visitors = (TextView) this.main
					.findViewById(R.id.usercenter_textview_visitors);
			TextView _textview_nickname = (TextView) this.main
					.findViewById(R.id.usercenter_textview_nickname);
			ImageView _imageview_avatar = (ImageView) this.main
					.findViewById(R.id.usercenter_imageview_avatar);
			ImageView _imageview_medal_credit = (ImageView) this.main
					.findViewById(R.id.usercenter_imageview_medal_credit);
			ImageView _imageview_medal_monthly = (ImageView) this.main
					.findViewById(R.id.usercenter_imageview_medal_monthly);
			ImageView _imageview_medal_member = (ImageView) this.main
					.findViewById(R.id.usercenter_imageview_medal_member);
			ImageView _imageview_medal_mobile = (ImageView) this.main
					.findViewById(R.id.image_medal_mobile);
			ImageView _imageview_medal_idcard = (ImageView) this.main
					.findViewById(R.id.image_medal_idcard);
			String _text_ninety = "<big><b>90天</b></big>：<S>原价270元</S>现价100元送100元话费 。 <img src='" + R.drawable._icon_vip_price + "'/> ";
			Html.fromHtml(_text_ninety, imageGetterDrawable, null);
			// 征婚宣言
			 TextView _monologue = (TextView) this.main
					.findViewById( R.id.userdetail_textview_monologue);
			_monologue.setText(_user.getMonologue());
			// Honest levels 1 to 5 pick the matching credit medal, and any other value keeps the
			// level-0 medal; for example, honest 3 selects _medal_credit_3. Each img src is a
			// drawable resource id written as decimal text, which imageGetterDrawable parses back.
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

			// Monthly, id-card and mobile flags are Boolean objects checked for null first, so a
			// missing field just omits its medal. Medals are appended in this order after the
			// credit one.
			if ((_user.getMonthly() != null) && (_user.getMonthly() == true)) {
				_images_honest = _images_honest + "<img src='" + R.drawable._medal_monthly + "'/> ";
			}
			if (_user.isVip() == true) {
				_images_honest = _images_honest + "<img src='" + R.drawable._medal_member + "'/> ";
			}
			if ((_user.getidCard_auth_status() != null)
					&& (_user.getidCard_auth_status() == true)) {
				_images_honest = _images_honest + "<img src='" + R.drawable._medal_idcard + "'/> ";
			}
			if ((_user.getMobile_auth_status() != null)
					&& (_user.getMobile_auth_status() == true)) {
				_images_honest = _images_honest + "<img src='" + R.drawable._medal_mobile + "'/> ";
			}
			String _distince = _user.getDistance();
			String _status;
			if (_distince == null) {
				_distince = "";
			}
			// Online status depends on the viewer's VIP flag, not on the viewed user. An
			// online_status of 1 means online, and any other value shows offline.
			if (_info != null) {
				if (_isVIP==true){
					 if(_user.isOnline_status() == 1){
						    //这是用户在线的情况
						    _status = "在线状态：在线";
						}else{
						    //这是用户不在线的情况
							 _status = "在线状态：不在线";
						}
				}else{
					 _status = "在线状态：VIP会员可见";
				}
				// Every profile value passes through htmlText, so markup characters are escaped
				// and a null value prints as "null". For example, age 25, height 170 and education
				// 本科 give the line "25岁 |170 |本科".
				String _htmls = "<big><font color='black'>"
						+ htmlText(_user.getNickname()) + "</font></big>"
						+ "<br></br>"
						+ _images_honest
						+ "<br></br>"
						+ htmlText(_user.getAge())
						+ "岁 |"
						+ htmlText(_user.getHeight())
						+ " |"
						+ htmlText(_user.getEducation())
						+ "<br></br>"
						+ htmlText(_user.getProvince())
						+ " "
						+ htmlText(_user.getCity())
						+ "<img src='"
						+ R.drawable.icon_search_offline
						+ "'/> "
						+ htmlText(_distince)
						+ "<br></br>"
						+ _status
						+ "<br></br>";
				_info.setText(Html.fromHtml(_htmls, imageGetterDrawable,
						null));
			}
			/* 基本资料 */
			TextView _features_a = (TextView) this.main
					.findViewById(R.id.userdetail_textview_features_aa);
			TextView _features_b = (TextView) this.main
					.findViewById(R.id.userdetail_textview_features_bb);			
			String s_features_a = "星座：" + htmlText(_user.getConstellation()) + "<br>" + "血型："
					+ htmlText(_user.getBlood_type()) + "</br>" + "<br>" + "是否有房："
					+ htmlText(_user.getHouse()) + "</font></br>" + "<br>" + "婚姻状况："
					+ htmlText(_user.getMarriage()) + "</font></br>" + "<br>" + "魅力部位："
					+ htmlText(_user.getCharm_position()) + "</br>" + "<br>" + "个性特征："
					+ htmlText(_user.getPersonalities()) + "</br>" + "<br>" + "兴趣爱好："
					+ htmlText(_user.getInterests()) + "</br>" + "<br>" + "喜欢的异性类型："
					+ htmlText(_user.getLove_type()) + "</br>" + "<br>" + "是否接受异地恋："
					+ htmlText(_user.getWill_long_distance()) + "</br>" + "<br>"
					+ "能否接受婚前性行为："
					+ htmlText(_user.getWill_premarital_sex()) + "</br>" + "<br>"
					+ "是否愿意婚后与父母同住："
					+ htmlText(_user.getWill_parent()) + "</br>";
			_features_a.setText(Html.fromHtml(s_features_a, imageGetterDrawable, null));
			String s_features_b = "体重：" + htmlText(_user.getWeight()) + "kg" + "<br>"
					+ "收入：" + htmlText(_user.getIncome()) + "</br>" + "<br>" + "职业："
					+ htmlText(_user.getOccupation()) + "</br>" + "<br>" + "是否有车："
					+ htmlText(_user.getCar()) + "</br>" + "<br>" + "想要小孩："
					+ htmlText(_user.getWill_child()) + "</br>";
			_features_b.setText(Html.fromHtml(s_features_b, imageGetterDrawable, null));
			// 联系方式
			TextView _contact = (TextView) this.main
					.findViewById(R.id.userdetail_textview_contact );
			LinearLayout _contact_main = (LinearLayout) this.main
					.findViewById(R.id.userdetail_LinearLayout_contact);
			// The _status variable is reused here to hold the contact HTML. VIP viewers see the QQ
			// or mobile value, or the privacy text when it is empty, while other viewers see the
			// masked placeholder.
			if (_isVIP==true){
				String _qq = " 用户设置保密";
				if (_user.getQq() != null && !_user.getQq().equals(""))
					_qq = _user.getQq();
				String _mobile = " 用户设置保密";
				if (_user.getMobile() != null && !_user.getMobile().equals(""))
				_mobile = _user.getMobile();
						_status = "QQ:  " + htmlText(_qq)
								+ "<br></br>手机:" + htmlText(_mobile) + "";
			}else{
				_status = "QQ : **********         VIP会员可见<br></br>手机:**********         VIP会员可见";
			}
			if (_contact != null) {
				_contact.setText(Html.fromHtml(_status));
			}
			// The contact block is visible whenever the user has a non-empty QQ or mobile,
			// regardless of the viewer's VIP flag, so non-VIP viewers still see it with masked
			// text.
			if (_contact_main != null) {
				if (((_user.getQq() != null) && (!_user.getQq().equals("")))
						|| ((_user.getMobile() != null) && (!_user.getMobile()
								.equals("")))) {
					_contact_main.setVisibility(View.VISIBLE);
				} else {
					_contact_main.setVisibility(View.GONE);
				}
			}
			// 征友要求
			 TextView _requirement_a = (TextView) this.main
						.findViewById(R.id.userdetail_textview_requment_aa  );
				 TextView _requirement_b = (TextView) this.main
							.findViewById(R.id.userdetail_textview_requment_bb  );
				// Requirement values are escaped the same way, so an unset minimum or maximum
				// height renders as "null" on its side of the dash.
				String s_requirement_a = "居住地："+htmlText(_user.getRe_province()) +"<br>" +"身高："
						+htmlText(_user.getRe_min_height()) + "-"+htmlText(_user.getRe_max_height()) +"</br>" +"<br>" +
						"收入："+htmlText(_user.getRe_income())+"</br>";
			 	_requirement_a.setText(Html.fromHtml(s_requirement_a, imageGetterDrawable, null));
			 	String s_requirement_b = "年龄范围："+htmlText(_user.getRe_min_age()) +"-"+htmlText(_user.getRe_max_age()) +"<br>"
						+"最低学历："+htmlText(_user.getRe_education());
				 _requirement_b.setText(Html.fromHtml(s_requirement_b, imageGetterDrawable, null));
			// The avatar loads only when the small avatar is present; the big avatar path is built
			// from whatever getBig_avatar returns.
			if ((_imageview_avatar != null) && (_user.getAvatar() != null)) {
				 setImageLoader(Util.getImagePath(_user.getAvatar()), Util.getImagePath(_user.getBig_avatar()), _imageview_avatar);
			}
			// For example, money 20 formats as "我的财富：20 红豆".
			String _money = String.format("我的财富：%d 红豆", _user.getMoney());
			String _nickname = String.format("昵称：%s", _user.getNickname());
			if (_textview_money != null) {
				_textview_money.setText(_money);
			}
			if (_textview_nickname != null) {
				_textview_nickname.setText(_nickname);
			}
			// The grid is built last, from the user's album list and the server's total count.
			initGuest(_user.getAlbums(),_user.getTotal_albums());
		}
	}
	/**
	 * String.valueOf accepts any object, including null, before htmlEncode escapes characters such
	 * as angle brackets, ampersands and quotes.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Each source is parsed as an integer resource id, so only the numeric src values built in
	 * syncData work, and any other text throws NumberFormatException. Bounds are set to the
	 * intrinsic size because Html needs bounds to lay out the image.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);

			Drawable drawable = main.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * Reads the media DATA column of the first row through managedQuery, which ties the cursor to
	 * the activity's lifecycle. The query must return at least one row for getString to yield a
	 * path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.main.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

}
