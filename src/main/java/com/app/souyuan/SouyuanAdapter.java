/*
 * Binds the presenter's list of UserSimpleB entries to list rows of two kinds. Advertisement rows
 * show a clickable image. User rows show nickname, age, height, income, province, avatar, VIP
 * badge, first personality tag, first interest and a greet button. refreshData pulls the current
 * list from the presenter and then notifies the action view. Row clicks come back through onClick,
 * which reads the uid stored in the greet button's tag and hands greeting or detail display to the
 * presenter.
 */
package com.app.souyuan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.b.ImageLoader2;
import com.app.model.ViewFinder;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.ui.BaseListAdapter;
import com.app.ui.ImageUtil;
import com.app.util.DebugLog;
import com.app.widget.CircleImageView;

public class SouyuanAdapter extends BaseListAdapter<UserSimpleB> implements
      View.OnClickListener {
	
	private SouyuanPresenter presenter = null;
	private ImageLoader2 avatarLoader = null;
	private Context context = null;

	/**
	 * Reads each img src as a numeric drawable resource id, which is the form buildDetailText
	 * writes. It sets the bounds to the drawable's intrinsic size so Html can lay it out at its
	 * natural size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = context.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	private LayoutInflater inflater = null;

	/**
	 * The presenter must be non-null, because refreshData, getItemView and onClick call it without
	 * checks. The avatar loader is bound to the list view and uses the default avatar drawable as
	 * its fallback image.
	 */
	public SouyuanAdapter(Context ctx, SouyuanPresenter presenter,
			ListView listView) {
		super(listView);
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		avatarLoader = new ImageLoader2(AppResources.drawable.avatar_default);
		avatarLoader.setListView(listView);
		this.presenter = presenter;
	}

	/**
	 * A non-empty presenter list is handed to setData together with twice the presenter's per_page
	 * value; for example, 20 per page gives 40. An empty list clears the rows and redraws. In both
	 * cases the action view is notified afterwards.
	 */
	public void refreshData() {
		if (presenter.getListData().getList().size() > 0) {
			setData(presenter.getListData().getList(), presenter.getListData()
					.getPer_page() * 2);
		} else {
			clearData();
			notifyDataSetChanged();
		}
		presenter.getActionView().onAdapterDataChanged();

	}

	@Override
	public int getItemViewType(int position) {
		UserSimpleB simpleB = getItemAt(position);

		return simpleB.infoType == UserSimpleB.SearchInfoType.ADV ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		UserSimpleB simpleB = getItemAt(position);
		return simpleB.infoType == UserSimpleB.SearchInfoType.ADV ? getAdvView(position,
				convertView, parent)
				: getItemView(position, convertView, parent);
	}

	/**
	 * A recycled convertView is reused as is, because only advertisement rows reach this method.
	 */
	public View getAdvView(int position, View convertView, ViewGroup parent) {
		final UserSimpleB simpleB = getItemAt(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					AppResources.layout.souyuan_item_adv, parent, false);
		}

		ImageView iv_ad = (ImageView) ViewFinder.find(convertView,
				AppResources.id.img_ad);

		// 若没有图片URL作为防守，非常有必要
		iv_ad.setImageResource(AppResources.drawable.item_adv_bg);
		// The click listener is attached only when there is an image URL, so a row without one has
		// nothing to open.
		if (!TextUtils.isEmpty(simpleB.getImage_url())) {
			avatarLoader.loadAdImage(simpleB.getImage_url(), iv_ad);
			iv_ad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					presenter.onAdClick(simpleB);
				}
			});
		}

		return convertView;
	}

	/**
	 * On first inflation the child views are looked up once and kept in a holder stored as the
	 * view's tag. Recycled views read the holder back instead of searching again.
	 */
	public synchronized View getItemView(final int position, View convertView,
			ViewGroup parent) {
		SouyuanItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					AppResources.layout.souyuan_item, parent, false);
			holder = new SouyuanItemHolder();

			holder.info = (TextView) convertView
					.findViewById(AppResources.id.txt_souyuan_info);
			holder.username = (TextView) convertView
					.findViewById(AppResources.id.txt_username);
			holder.avatar = (CircleImageView) convertView
					.findViewById(AppResources.id.img_souyuan_avatar);
			ImageUtil.initImageView(holder.avatar);
			holder.vipIcon = (ImageView) convertView
					.findViewById(AppResources.id.img_souyuan_vip);
			holder.greetButton = (ImageView) convertView
					.findViewById(AppResources.id.btn_greet);
			holder.personalities = (TextView) convertView
					.findViewById(AppResources.id.txt_personalities);
			holder.hobby = (TextView) convertView
					.findViewById(AppResources.id.txt_hobby);
			holder.touchArea = convertView
					.findViewById(AppResources.id.layout_souyuan_item_touch);

			holder.location = (TextView) convertView
					.findViewById(AppResources.id.txt_location);
			holder.province = (TextView) convertView
					.findViewById(AppResources.id.tv_user_province);

			holder.touchArea.setOnClickListener(this);
			// The touch area carries its holder, so onClick can reach this row's greet button and
			// the uid stored on it.
			holder.touchArea.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (SouyuanItemHolder) convertView.getTag();
		}
		/* 获取用户对象 */
		UserSimpleB user = getItemAt(position);
		StringBuffer buf = new StringBuffer();
		buildInfoText(buf, user);
		buildDetailText(user);
		Html.fromHtml(infoBuilder.toString(), imageGetter,
				null);

		String inCome = user.getIncome();
		// Appends the currency unit unless the value already contains the open-ended marker. For
		// example, "5000" becomes "5000元", while "20000以上" is left as is.
		if (!TextUtils.isEmpty(inCome) && !inCome.contains("以上")) {
			inCome += "元";
		}
		// Turns a null income into an empty string, so the text below never shows "null".
		if (TextUtils.isEmpty(inCome)) {
			inCome = "";
		}
		// For example, age 25, height 170 and income "5000" give "25岁 /170/cm 5000元".
		holder.info.setText(user.getAge() + "岁 " + "/" + user.getHeight()
				+ "/cm " + inCome);
		holder.province.setText(user.getProvince());
		Spanned sp;
		sp = Html.fromHtml(buf.toString());
		holder.username.setText(sp);
		// Resets the avatar to the default before the asynchronous load, so a recycled row does
		// not keep showing the previous user's picture while the new one loads.
		holder.avatar.setImageResource(AppResources.drawable.avatar_default);
		holder.avatar.setCornerRadius(5, 5);

		/* 设置用户头像 */
		avatarLoader.loadImage(user.getSmall_avatar(), holder.avatar);
		/* 如果是VIP则显示vip图标 */
		if (user.isVip()) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
		}

		/* 如果当前用户是否有个性化特征 */
		if (user.getPersonalities().length() > 0) {
			if (DebugLog.DEBUG) {
				DebugLog.d("XX","搜缘-个性特征:" + user.getPersonalities());
			}
			user.getPersonalities().indexOf(",");
			holder.personalities.setVisibility(View.VISIBLE);
			String[] strs = user.getPersonalities().split(",");

			for (int j = 0; j < strs.length; j++) {
				if (!TextUtils.isEmpty(strs[j])) {
					holder.personalities.setText(strs[j]);
					break;
				}
			}
		} else {
			holder.personalities.setVisibility(View.GONE);
		}

		/* 如果当前用户是否有兴趣爱好 */
		if (!TextUtils.isEmpty(user.getInterests())) {
			holder.hobby.setVisibility(View.VISIBLE);
			// Only the first comma-separated interest is shown. For example, "music,travel" shows
			// "music".
			holder.hobby.setText(user.getInterests().split(",")[0]);
		} else {
			holder.hobby.setVisibility(View.GONE);
		}
		// Greet state comes from the presenter on every bind, so a recycled button never keeps
		// another user's state.
		setGreetState(presenter.isGreeted(user.getUid()),
				holder.greetButton);

		/* 设置问候主动按钮要用的UID */
		holder.greetButton.setTag(user.getUid());
		holder.avatar.setTag(position);
		return convertView;
	}

	/**
	 * Wraps the nickname in big-font HTML, red for VIP users and black otherwise. The result is
	 * later parsed with Html.fromHtml.
	 */
	private void buildInfoText(StringBuffer buf, UserSimpleB user) {
		buf.setLength(0);
		buf.append("<big><font color='");
		if (user.isVip()) {
			buf.append("red");
		} else {
			buf.append("black");
		}
		buf.append("'>");
		buf.append(user.getNickname());
		buf.append("</font></big>");
	}

	/**
	 * Shared across rows and cleared at the start of each buildDetailText call. Because it is
	 * shared, rows must be built one at a time, which the synchronized getView and getItemView
	 * provide.
	 */
	private StringBuffer infoBuilder = new StringBuffer();

	/**
	 * For age 25, height 170, income "5000" and 12 albums, it produces "25岁  ●170cm ● 5000 ● <img
	 * src='ID'/> 12", where ID is the photo icon's resource id that imageGetter resolves.
	 */
	private void buildDetailText(UserSimpleB user) {
		infoBuilder.setLength(0);
		infoBuilder.append(user.getAge());
		infoBuilder.append("岁  ●");
		infoBuilder.append(user.getHeight());
		infoBuilder.append("cm ● ");
		infoBuilder.append(user.getIncome());
		infoBuilder.append(" ● <img src='");
		infoBuilder.append(AppResources.drawable.souyuan_photo_icon);
		infoBuilder.append("'/> ");
		infoBuilder.append(user.getTotal_albums());

	}

	/**
	 * Greet taps reach this method through setGreetState. Row taps reach it through the touch
	 * area. Both paths read the uid from the greet button's tag.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.id.btn_greet) {
			String uid = v.getTag().toString();
			presenter.greet(uid, v);
			// The button is switched to greeted right after the request is handed to the
			// presenter.
			setGreetState(true, (ImageView) v);
		} else if (v.getId() == AppResources.id.layout_souyuan_item_touch) {
			SouyuanItemHolder holder = (SouyuanItemHolder) v.getTag();
			String uid = holder.greetButton.getTag().toString();
			presenter.showUserDetail(uid);
		}

	}

	/**
	 * Besides picking the greeted or not-yet-greeted image, it registers this adapter as the
	 * button's click listener, which is how greet taps reach onClick.
	 */
	public void setGreetState(boolean isGreet, ImageView btn) {
		if (isGreet) {
			btn.setImageResource(AppResources.drawable.selector_btn_greet_already);
		} else {
			btn.setImageResource(AppResources.drawable.selector_btn_greet_has_yet);
		}
		btn.setOnClickListener(this);
	}

	/** This holder used to save views */
	private class SouyuanItemHolder {
		TextView username;
		TextView info;
		CircleImageView avatar;
		ImageView vipIcon;
		ImageView greetButton;
		TextView province;
		View touchArea;
		TextView personalities;
		TextView hobby;
		private TextView location;
	}

	@Override
	protected void onResume() {
		presenter.loadFirstPage();
	}

	@Override
	protected void onPause() {
		presenter.loadNextPage();
	}

	
}
