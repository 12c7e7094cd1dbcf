/*
 * Fills the user-centre screen of a host activity from the logged-in owner's cached ModeUser, and
 * shows the dialogs that lead to VIP purchase or avatar upload. The activity is passed in at
 * construction, and every view is found through it, so the constructor and _syncData need that
 * activity's layout to be set first. _syncData is the main entry: it fills the avatar, audit
 * badge, money, nickname and medals, then hands the owner's visitor list to initGuest. initGuest
 * binds the visitor grid, and its tap handler picks among the visit list, show, showpostAvater and
 * a review toast from the owner's VIP flag, sex, avatar_auth and a stored flag.
 */
package com.lanbetia.tab5.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.util.Util;
import com.norravio.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.VipActivity;
import com.lanbetia.model.ModeGuest;
import com.lanbetia.model.ModeUser;

import java.util.LinkedList;
import java.util.Timer;

public class UserCenterManager
{
	LinearLayout _menu;

	ScrollView _scrollview_main;
	boolean _menuVisibility = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display settings shared by every setImageLoader call: stub, empty and error drawables,
	 * memory and disk caching, EXIF rotation, and RGB_565 decoding, which uses half the memory of
	 * ARGB_8888.
	 */
	DisplayImageOptions options;
	Timer timer;
	/**
	 * Host activity. It is the source of every findViewById, the owner of dialogs and the starting
	 * point for jumps; visitOthers also casts its parent to MainFrame.
	 */
	Activity main;
	TextView textmonologue;
	private ImageView img;

	public UserCenterManager(Activity ucm)
	{
		main = ucm;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();

		// findViewById only finds views after the host has set its content view, so this manager
		// must be built after setContentView.
		img = (ImageView) main.findViewById(R.id.usercenter_imageview_avatar);
	}

	/**
	 * Any source containing "_avatar" is skipped, so the ImageView keeps whatever it already
	 * shows. Every other source is loaded on the shared singleton loader with options.
	 */
	public void setImageLoader(String src, ImageView imageView)
	{
		if (!src.contains("_avatar"))
			imageLoader.displayImage(src, imageView, options);

	}

	/**
	 * Only works when the host activity is embedded in a MainFrame parent; it switches that frame
	 * to channel 0.
	 */
	private void visitOthers()
	{
		((MainFrame) main.getParent()).showChannel(0);
	}

	/**
	 * A null or empty list shows the no-guest tip, which opens visitOthers when tapped, and leaves
	 * the grid unbound. Otherwise the default tip and image are hidden and the grid is bound to
	 * the list.
	 */
	public void initGuest(LinkedList<ModeGuest> _list)
	{
		final TextView _text = (TextView) main.findViewById(R.id.usercenter_textview_guestdefault);
		TextView _text_top = (TextView) main.findViewById(R.id.usercenter_textview_visitors);
		ImageView _images = (ImageView) main.findViewById(R.id.usercenter_imageview_guestdefault);

		if (_list == null || _list.size() == 0)
		{
			_list = new LinkedList<ModeGuest>();
			ModeGuest mg = new ModeGuest();
			mg.setUid("-1");
			mg.setAvatar("drawable://" + R.drawable._guest_none);
			_list.add(mg);

			if (_text != null)
			{
				_text.setText(Html.fromHtml(Constants.noGuest_Tip));
				_text.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						visitOthers();
					}
				});
			}
		} else
		{
			if (_text != null)
				_text.setVisibility(View.GONE);
			if (_images != null)
				_images.setVisibility(View.GONE);

			int _count = _list.size();

			// The header count comes from the owner's total_visitors when an owner exists, and
			// otherwise from the list length. For example, 3 guests in the list and total_visitors
			// 12 gives "谁看过我（12）".
			final ModeUser _user = UsersManager.getInstance().getUserOwner();
			if (_user != null)
			{
				_count = _user.getTotal_visitors();
			}
			_text_top.setText(String.format("谁看过我（%d）", _count));

			LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Log.i("", "--- 图片 --- _list.size()=" + _list.size());
			UserCenterGuestAdapter _adapter = new UserCenterGuestAdapter(_list, inflater, _count);

			GridView listView = (GridView) main.findViewById(R.id.usercenter_gridview_guest);
			listView.setAdapter(_adapter);
			listView.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

					// VIP owners go to the visit list, and a female VIP (sex 0) also stores
					// ispost=true. That flag makes a later non-VIP tap go straight to show()
					// instead of the avatar checks below.
					if(_user.isVip()){
						if(_user.getSex()==0){
							SPManager.getInstance(main, "women_status_vip").putBoolean("ispost", true);
						}
						AppGlobal.getInstance().jump(main, 0, UserCenterVisit.class);
					}else
					{
						if(_user.getSex()==0) //女的
						{
							// Non-VIP sex-0 branch in order: the stored ispost flag leads to the
							// VIP dialog; avatar_auth -1 or 2 leads to the avatar-upload prompt; 0
							// shows a review toast; any other value leads to the VIP dialog.
							boolean flag = SPManager.getInstance(main, "women_status_vip").getBoolean("ispost");
							if(flag){
								show();
							}else if(_user.getAvatar_auth()==-1 || _user.getAvatar_auth()==2){
								showpostAvater();
							}else if(_user.getAvatar_auth()==0){
								Show.showSuccessToast(main, "头像正在审核，请耐心等耐！");
							}else{
								show();
							}
						}else{
							show();
						}
					
					}
				}

			});
		}
	}

	/**
	 * Modal VIP upsell that cannot be dismissed by back or outside touch. Ignore only closes it,
	 * and the update button closes it and opens the VIP promotion with request code 999.
	 */
	public void show(){
	
		final Dialog dialog = new Dialog(main, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout._buy_vip);
			
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView	feature = (TextView) dialog.findViewById(R.id.feature);
		if(title != null) title.setText("VIP服务");
		Spanned _feature = Html.fromHtml("您还没有开通VIP，无法查看最近访问我的用户");
		feature.setText(_feature);

		View ignore = dialog.findViewById(R.id.ignore);
		View update = dialog.findViewById(R.id.update);
			
		ignore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		update.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				AppGlobal.getInstance().jumpPromotionsVip(main, 999);
				
			}
		});

		dialog.show();
			
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		final WindowManager windowManager = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The two locals are swapped on purpose, so the test is true in landscape. A 1080x1920
		// portrait screen gives width=1920 and height=1080, so lp.width=960 (half). In landscape
		// 1920x1080, width=1080, so lp.width=972 (90%).
		int width = metrics.heightPixels;
		int height = metrics.widthPixels;
		if (height > width)
		{
			lp.width = (int) (width * 0.9); 
		}else{
			lp.width = (int) (width * 0.5); 
		}

		dialog.getWindow().setAttributes(lp);
	
	}
	
	/**
	 * Light-themed list dialog with one choice. Tapping index 0 dismisses it and opens the VIP
	 * promotion with request code 999; Cancel only dismisses.
	 */
	public void doSelectVip()
	{
		
		Context dialogContext = new ContextThemeWrapper(main, android.R.style.Theme_Light);
		String[] choices = new String[1];
		choices[0] = "购买VIP会员";

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("我的服务");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				switch (which)
				{
				case 0:
					AppGlobal.getInstance().jumpPromotionsVip(main, 999);
					break;
				default:
					break;
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each call re-reads the owner from UsersManager, so calling it again after a user fetch or an
	 * upload redraws the screen from the newer data.
	 */
	public void _syncData()
	{
		MainApplication applicationContext = (MainApplication) main.getApplicationContext();

		final ModeUser _user = UsersManager.getInstance().getUserOwner();
		TextView _textview_money = (TextView) main.findViewById(R.id.usercenter_textview_money);
		TextView _textview_view = (TextView) main.findViewById(R.id.usercenter_textview_visitors);

		TextView _textview_nickname = (TextView) main.findViewById(R.id.usercenter_textview_nickname);

		ImageView _imageview_avatar = (ImageView) main.findViewById(R.id.usercenter_imageview_avatar);
		ImageView avatar_status = (ImageView) main.findViewById(R.id.usercenter_imageview_avatar_status);
		ImageView _imageview_medal_credit = (ImageView) main.findViewById(R.id.usercenter_imageview_medal_credit);
		ImageView _imageview_medal_monthly = (ImageView) main.findViewById(R.id.usercenter_imageview_medal_monthly);
		ImageView _imageview_medal_member = (ImageView) main.findViewById(R.id.usercenter_imageview_medal_member);

		// The audit badge is hidden at the start of every sync. The avatar_auth branches below
		// only change its image, not its visibility.
		avatar_status.setVisibility(View.INVISIBLE);
		ImageView _image_medal_mobile = (ImageView) main.findViewById(R.id.image_medal_mobile);
		ImageView _image_medal_idcard = (ImageView) main.findViewById(R.id.image_medal_idcard);
		// Without a logged-in owner only a toast appears, and every view keeps its previous
		// content.
		if (_user == null)
		{
			Show.showSuccessToast(main, "請先登陸");
		} else
		{
			// 用户则开启用户中心
			if (_imageview_avatar != null)
			{
				if (_user.getAvatar() != null)
				{
					String simg = Util.getImagePath(_user.getAvatar());
					setImageLoader(simg, _imageview_avatar);
				}
			}
			if (_user.getAvatar_auth() == 1)
			{
				avatar_status.setImageResource(R.drawable.avatar_status_1);
			} else if (_user.getAvatar_auth() == 2)
			{

				avatar_status.setImageResource(R.drawable.avatar_status_2);
				_imageview_avatar.setImageResource(R.drawable._avatar_default);
			} else if (_user.getAvatar_auth() == 0)
			{
				avatar_status.setImageResource(R.drawable.avatar_status_0);
			}

			String _money = String.format("我的财富：%d 红豆", _user.getMoney());
			// The account line is joined onto the nickname before formatting, so the %s fills in
			// two lines: nickname, then "账号：" and the uid.
			String _nickname = String.format("昵称：%s", _user.getNickname() + "\n" + "账号：" + _user.getUid());

			if (_textview_money != null)
				_textview_money.setText(_money);
			if (_textview_nickname != null)
				_textview_nickname.setText(_nickname);

			// Honest values 0 to 5 each pick a credit medal; any other value leaves the medal
			// image unchanged.
			if (_user.getHonest() == 0)
			{
				_imageview_medal_credit.setImageResource(R.drawable._medal_credit_0);
			} else if (_user.getHonest() == 1)
			{
				_imageview_medal_credit.setImageResource(R.drawable._medal_credit_1);
			} else if (_user.getHonest() == 2)
			{
				_imageview_medal_credit.setImageResource(R.drawable._medal_credit_2);
			} else if (_user.getHonest() == 3)
			{
				_imageview_medal_credit.setImageResource(R.drawable._medal_credit_3);
			} else if (_user.getHonest() == 4)
			{
				_imageview_medal_credit.setImageResource(R.drawable._medal_credit_4);
			} else if (_user.getHonest() == 5)
			{
				_imageview_medal_credit.setImageResource(R.drawable._medal_credit_5);
			}
			// Mobile, ID card, member and monthly medals follow one rule: when not earned, the
			// medal is grey and clickable so the host's handler can start the matching flow; when
			// earned, it is in full colour and not clickable.
			if (!_user.getMobile_auth_status())
			{
				_image_medal_mobile.setClickable(true);
				_image_medal_mobile.setImageDrawable(Util.gray(main, R.drawable._medal_mobile));
			} else
			{
				_image_medal_mobile.setClickable(false);
				_image_medal_mobile.setImageDrawable(main.getResources().getDrawable(R.drawable._medal_mobile));
			}

			if (!_user.getidCard_auth_status())
			{
				_image_medal_idcard.setClickable(true);
				_image_medal_idcard.setImageDrawable(Util.gray(main, R.drawable._medal_idcard));
			} else
			{
				_image_medal_idcard.setClickable(false);
				_image_medal_idcard.setImageDrawable(main.getResources().getDrawable(R.drawable._medal_idcard));
			}

			if (!_user.isVip())
			{
				_imageview_medal_member.setClickable(true);
				_imageview_medal_member.setImageDrawable(Util.gray(main, R.drawable._medal_member));
			} else
			{
				_imageview_medal_member.setClickable(false);
				_imageview_medal_member.setImageDrawable(main.getResources().getDrawable(R.drawable._medal_member));
			}

			if (!_user.getMonthly())
			{
				_imageview_medal_monthly.setClickable(true);
				_imageview_medal_monthly.setImageDrawable(Util.gray(main, R.drawable._medal_monthly));
			} else
			{
				_imageview_medal_monthly.setClickable(false);
				_imageview_medal_monthly.setImageDrawable(main.getResources().getDrawable(R.drawable._medal_monthly));
			}

			initGuest(_user.getVisitors());
		}
	}

	public String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor's lifecycle to the host activity. The first row's DATA
		// column is read as the file path.
		Cursor cursor = main.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Non-cancelable prompt to upload an avatar. OK starts VipActivity and closes the dialog, and
	 * the cancel button only closes it.
	 */
	public void showpostAvater()
	{
		final Dialog dialog = new Dialog(main, R.style.dialog);
		View view = View.inflate(main, R.layout.tab5_vip_postavater, null);

		Button btn_cancle = (Button) view.findViewById(R.id.vip_get_cancel);
		Button btn_ok = (Button) view.findViewById(R.id.vip_get_avater);
		TextView txt_introduce = (TextView) view.findViewById(R.id.vip_get_text_info);
		SpannableStringBuilder builder = new SpannableStringBuilder(txt_introduce.getText());
		ForegroundColorSpan red_span = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan red_span1 = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan black_span = new ForegroundColorSpan(Color.BLACK);
		// The fixed offsets 6–9, 9–25 and 25–28 colour parts of the layout's intro text.
		// SpannableStringBuilder.setSpan throws IndexOutOfBoundsException if that text is shorter
		// than 28 characters.
		builder.setSpan(red_span, 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(black_span, 9, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(red_span1, 25, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_introduce.setText(builder);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		btn_cancle.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		btn_ok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				main.startActivity(new Intent(main, VipActivity.class));
				dialog.cancel();
			}
		});

		dialog.show();

	}

}
