/*
 * Shows one other user's profile. It inflates a layout with a blurred header, two tabs (details
 * and conditions), an album grid, profile and partner-expectation rows, contact rows and a popup
 * holding block, report and cancel buttons, then fills them from a UserDetailP in bindUser. Clicks
 * are sent to the DetailsPresenter, which loads, likes, greets, blocks or reports. The presenter
 * calls back through the DetailsView methods, and most of those are forwarded to the hosting
 * DetailsPage given by setWidgetView. The presenter and image loader are assigned only in
 * getPresenter, so the click handlers, bindUser, loadData and onResume all need that call to have
 * happened first.
 */
package com.app.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.activity.base.ImageLoader2;
import com.app.callback.ResponseCallback;
import com.app.model.form.LikeForm;
import com.app.model.form.ParamFormData;
import com.app.model.protocol.UserDetailP;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.app.util.DebugLog;
import com.app.util.DisplayUtil;
import com.app.widget.CircleImageView;
import com.app.widget.ToastManager;
import com.base.res.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own tab listener, but it is registered only in bindUser, so switching tabs does
 * nothing to the layouts or the indicator until the first user is bound.
 */
public class DetailsWidget extends BaseWidget implements OnCheckedChangeListener, DetailsView {

    /**
     * Null until getPresenter builds it; every later call returns the same instance.
     */
    private DetailsPresenter presenter = null;
    /**
     * Loads avatar images with avatar_default as the placeholder. It is created in the same step
     * as the presenter.
     */
    private ImageLoader2 imageLoader = null;

    // 本地view相关成员变量
    private DetailsPage widgetView = null;

    /**
     * radioIds, layoutIds and layouts are parallel arrays: index i pairs a tab's radio button with
     * the content layout it reveals. onCheckedChanged also expects the radio group's child i to be
     * that button.
     */
    private final int[] radioIds = {R.id.radio_details, R.id.radio_conditions};
    private final int[] layoutIds = {R.id.layout_details, R.id.layout_conditions};
    /**
     * Sized from layoutIds so the two arrays always match in length; initViews fills it.
     */
    private final LinearLayout[] layouts = new LinearLayout[layoutIds.length];

    private RadioGroup tabGroup;
    private View indicateBar;
    /**
     * Kept and changed in place so the indicator bar can be moved under the checked tab by setting
     * its width and left margin.
     */
    private LinearLayout.LayoutParams indicateParams;

    private Button nextButton = null;
    private Button ringButton = null;
    private Button loveButton = null;

    private Button moreButton = null;
    /**
     * Built in initViews along with its buttons, so hidePopup and togglePopup rely on initViews
     * having run.
     */
    private PopupWindow popupWindow;
    private Button blackButton = null;
    private Button reportButton = null;

    private TextView ageView = null;
    private TextView nickName = null;
    private TextView onlineStatus = null;
    private TextView locationView = null;

    private ImageView creditIcon = null;

    private CircleImageView avatarView = null;
    private FrameLayout mainBg;
    private ImageView topBg;

    private TextView monologueView = null;
    private GridView albumGrid = null;
    private ScrollView scrollView = null;

    private ImageView monthlyIcon;
    private ImageView memberIcon;
    private ImageView mobileIcon;
    private ImageView idcardIcon;

    /**
     * Created on the first user with a non-empty album list and reused for every later user.
     */
    private AlbumAdapter albumAdapter = null;

    @Override
    protected void onInitData() {

    }

    @Override
    public BasePresenter getPresenter() {
        // On the first call the presenter and the image loader are built together; later calls
        // skip this block and return the cached presenter.
        if (presenter == null) {
            presenter = new DetailsPresenter(this);
            imageLoader = new ImageLoader2(R.drawable.avatar_default);
        }
        return presenter;
    }

    @Override
    protected void onRelease() {
    }

    /**
     * Reads popupWindow directly, so initViews must have created it already.
     */
    public void hidePopup() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public void togglePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Anchors the popup to the top of the window, pushed down by 70dp converted to pixels
            // for the screen density. A second call takes the other branch and dismisses it.
            popupWindow.showAtLocation(this, Gravity.TOP, 0, (int) DisplayUtil.dpToPx(getContext(), 70.0F));
        }
    }

    /**
     * @Title: initViews
     * @Description: 在这里初始化View
     */
    @Override
    protected void initViews() {
        // Every findViewById below depends on this layout having been inflated first.
        inflateLayout(R.layout.userdetails_widget);

        // Fills layouts in the same order as layoutIds, so layouts[i] is the content for tab i.
        for (int i = 0; i < layouts.length; i++)            // 标签layout regin
            layouts[i] = (LinearLayout) findViewById(layoutIds[i]);

        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        indicateBar = findViewById(R.id.indicate_bar);

        // The cast requires the indicator's parent to be a LinearLayout, because only then are its
        // params LinearLayout ones.
        indicateParams = (LinearLayout.LayoutParams) indicateBar.getLayoutParams();

        moreButton = (Button) findViewById(R.id.btn_still_more);

        // Casts the context to an Activity to get its inflater. A widget created with any other
        // kind of context fails here.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        // Inflated without a parent because this view is owned by the PopupWindow, not by this
        // widget's hierarchy.
        View pop_view = inflater.inflate(R.layout.popupwindow_even_more, null);
        // The popup spans the full width and its height fits the content.
        popupWindow = new PopupWindow(pop_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopAnimStyle);
        // Lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);

        blackButton = (Button) pop_view.findViewById(R.id.btn_userdetails_black);
        reportButton = (Button) pop_view.findViewById(R.id.btn_userdetails_report);
        Button button_cancel = (Button) pop_view.findViewById(R.id.button_cancel);

        button_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // The more button opens the popup, or closes it if it is already showing.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopup();
            }
        });

        nextButton = (Button) findViewById(R.id.btn_details_next);
        ringButton = (Button) findViewById(R.id.btn_details_ring);
        loveButton = (Button) findViewById(R.id.btn_details_love);

        loveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the like, then right away shows the liked state and disables the button,
                // without waiting for the request's outcome.
                presenter.likeUser();
                setLikeState(false);
            }
        });

        ageView = (TextView) findViewById(R.id.tv_details_age);
        nickName = (TextView) findViewById(R.id.tv_details_nickName);
        onlineStatus = (TextView) findViewById(R.id.tv_details_online_states);
        locationView = (TextView) findViewById(R.id.txt_user_location);

        avatarView = (CircleImageView) findViewById(R.id.img_details_avatar);
        // The avatar is drawn at a fixed 90 by 90 size.
        avatarView.setImageSize(90, 90);
        mainBg = (FrameLayout) findViewById(R.id.layout_userdetail_main_bg);
        topBg = (ImageView) findViewById(R.id.iv_top_bg);
        avatarView.setBorder(-1, 2);

        monologueView = (TextView) findViewById(R.id.txt_details_monologue);

        scrollView = (ScrollView) findViewById(R.id.scrollview_details);

        albumGrid = (GridView) findViewById(R.id.gv_album);

        creditIcon = (ImageView) findViewById(R.id.iv_credit);
        mobileIcon = (ImageView) findViewById(R.id.iv_mobile);
        memberIcon = (ImageView) findViewById(R.id.iv_member);
        monthlyIcon = (ImageView) findViewById(R.id.iv_monthly);
        idcardIcon = (ImageView) findViewById(R.id.iv_idcard);

        // 添加事件监听
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Asks the presenter for the next user and checks the first tab so the new profile
                // opens on the details layout. Once bindUser has registered the listener, this
                // check also moves the indicator back.
                presenter.nextUser();
                tabGroup.check(radioIds[0]);
                //隐藏更多里面的菜单
                hidePopup();
            }
        });


        ringButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.greet();
            }
        });
        blackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup before the presenter handles the block, so it is not left open
                // over what follows.
                if (isPopupShowing()) {
                    dismissPopup();
                }
                presenter.blockUser();
            }
        });

        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as block: the popup closes first, then the report is handed to the
                // presenter.
                if (isPopupShowing()) {
                    dismissPopup();
                }
                presenter.reportUser();
            }
        });

        onlineStatus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is tracked or shown until a user has loaded. bindContact turns clicks off
                // for VIP viewers, so this only runs for non-VIP viewers after a user is bound.
                if (presenter.getUser() != null) {
                    // Records a click on the online field, tagged with this user's uid, then shows
                    // the hint that VIP is needed.
                    presenter.getAppController().getFunctionRouter().trackClick("profile", "online", presenter.getUser().getUid(), null);
                    ToastManager.getInstance().show(getContext(), R.string.txt_details_online_pay_vip_hint);
                }
            }
        });
    }

    @Override
    public void setWidgetView(BaseView page) {
        // The cast requires the host to be a DetailsPage. Messages, navigation and form calls
        // below are forwarded to it.
        widgetView = (DetailsPage) page;
    }

    /**
     * @desc：关闭popup
     */
    public void dismissPopup() {
        // Safe to call before initViews; it does nothing while the popup is still null.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * @desc：popup是否显示
     */
    public boolean isPopupShowing() {
        // False before initViews as well as when the popup is hidden.
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * desc:获取参数表单
     */
    @Override
    public ParamFormData getParamForm() {
        // Request parameters come from the host page, not from this widget.
        return widgetView.getParamForm();
    }

    @Override
    public void loadUser(String uid) {
        widgetView.loadUser(uid);
    }

    /**
     * Intentionally left empty here; bindUser sends the nickname straight to the host page.
     */
    @Override
    public void setNickName(String nickName) {

    }

    @Override
    public void submitForm(LikeForm form) {
        widgetView.submitForm(form);
    }

    @Override
    public void onRequestFailed(String msg) {
        // After the host reports the failure, setGreetState(false) shows the already-greeted,
        // disabled look. If the loaded user allows messaging, setGreetState keeps the button
        // enabled as the message action instead.
        widgetView.onRequestFailed(msg);
        setGreetState(false);
    }

    @Override
    public void showMessage(String string) {
        widgetView.showMessage(string);
    }

    @Override
    public void showNotice(String string) {
        widgetView.showNotice(string);
    }

    @Override
    public void showWarning(String string) {
        widgetView.showWarning(string);
    }

    @Override
    public void showInfo(String string) {
        widgetView.showInfo(string);
    }

    @Override
    public void showDialog(String string) {
        widgetView.showDialog(string);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void showHint(String info) {
        widgetView.showHint(info);
    }

    @Override
    public void resetScroll() {
        // Scrolls the details view back to the top before the host resets its own scroll.
        scrollView.scrollTo(0, 0);
        widgetView.resetScroll();
    }

    @Override
    public void onRefresh() {
        widgetView.onRefresh();
    }

    @Override
    @SuppressLint("NewApi")
    public void bindUser(final UserDetailP user) {
        // The messaging flag gives a first greet state, but the hasGreeted check below calls
        // setGreetState again and its result is the one that stays.
        if (user.isCan_message()) {
            if (DebugLog.DEBUG)
                Log.d("XX", "打过招呼");
            setGreetState(false);
        } else
            setGreetState(true);

        // Sizes the indicator to the first tab. Before layout has run, getWidth is 0, so the
        // fallback takes half of this widget's width; a 720px widget gives a 360px bar. The left
        // margin comes from getLeft, which is also 0 before layout.
        indicateParams.width = tabGroup.getChildAt(0).getWidth();

        int left = tabGroup.getChildAt(0).getLeft();

        if (indicateParams.width <= 0) {
            indicateParams.width = this.getWidth() / 2;
        }

        indicateParams.setMargins(left, 0, 0, 0);
        indicateBar.setLayoutParams(indicateParams);

        // Registered only after the indicator is placed, so later tab changes move it from a known
        // position.
        tabGroup.setOnCheckedChangeListener(this);

        // Liked users show the disabled liked state; everyone else gets an enabled like button.
        if (presenter.isLiked()) {
            setLikeState(false);
        } else {
            setLikeState(true);
        }
        if (presenter.hasGreeted(user.getUid())) {
            setGreetState(false);
        } else {
            setGreetState(true);
        }

        widgetView.setNickName(user.getNickname());

        // Resets the avatar to the placeholder so the previous user's picture is not shown while
        // the new one loads.
        avatarView.setImageResource(R.drawable.avatar_default);
        imageLoader.displayImage(user.getAvatar(), avatarView);
        // Loads the same avatar again as a bitmap, blurs it with an argument of 24 and uses it as
        // the header background. A null bitmap leaves the previous background in place.
        imageLoader.loadBitmap(user.getAvatar(), new ResponseCallback<Bitmap>() {

            @Override
            public void onResult(Bitmap bmp) {
                if (bmp != null) {
                    bmp = imageLoader.blur(getContext(), bmp, 24);
                    BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bmp);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        topBg.setImageDrawable(bd);
                    } else {
                        topBg.setImageDrawable(bd);
                    }
                }
            }
        });

        // Re-registered on every bind so a tap on the avatar passes the user currently shown to
        // the host's updateUser.
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateUser(user);
            }
        });

        // Each bind method writes into fixed views. bindContact runs last and overwrites the
        // user's qq, mobile and weixin fields with display strings, so the user object the avatar
        // click later passes on carries those strings.
        bindBaseInfo(user);
        bindAlbums(user);
        monologueView.setText(user.getMonologue());
        bindProfileInfo(user);
        bindExpectation(user);
        bindContact(user);
    }

    /**
     * needLike true shows the like icon and enables the button. False shows the liked icon and
     * disables it, so the same user cannot be liked twice from this screen.
     */
    private void setLikeState(boolean needLike) {
        if (needLike) {
            Drawable top = this.getResources().getDrawable(R.drawable.like_yet);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            loveButton.setCompoundDrawables(null, top, null, null);
            loveButton.setText(R.string.details_i_like);
            loveButton.setEnabled(true);
        } else {
            Drawable top = this.getResources().getDrawable(R.drawable.like_has);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            loveButton.setCompoundDrawables(null, top, null, null);
            loveButton.setText(R.string.details_already_like);
            loveButton.setEnabled(false);
        }
    }

    private void setGreetState(boolean needGreet) {
        // isCan_message takes precedence over needGreet: the button then always stays enabled as
        // the private-message action. With no user loaded yet, needGreet alone decides.
        if (presenter.getUser() != null && presenter.getUser().isCan_message()) {
            ringButton.setEnabled(true);
            Drawable top = this.getResources().getDrawable(R.drawable.greet_sixin);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            ringButton.setCompoundDrawables(null, top, null, null);
            ringButton.setText(R.string.ring_sixin);
            ringButton.setTextColor(Color.WHITE);
        } else {
            if (needGreet) {
                ringButton.setEnabled(true);
                Drawable top = this.getResources().getDrawable(R.drawable.greet_yet);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                ringButton.setCompoundDrawables(null, top, null, null);
                ringButton.setText(R.string.ring);
                ringButton.setTextColor(Color.WHITE);
            } else {
                // Already greeted: the button is disabled and uses its own text colour instead of
                // white.
                ringButton.setEnabled(false);
                Drawable top = this.getResources().getDrawable(R.drawable.greet_has);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                ringButton.setCompoundDrawables(null, top, null, null);
                ringButton.setText(R.string.ring_already);
                ringButton.setTextColor(getResources().getColor(
                        R.color.btn_details_ring_already));
            }
        }
    }

    /**
     * @Title：bindBaseInfo
     * @Description: 绑定基本资料数据显示
     */
    void bindBaseInfo(UserDetailP user) {
        // A null user leaves every header view as it was.
        if (null != user) {

            // Each verification or membership badge is shown only when its flag is set, and is
            // GONE otherwise so the row closes up.
            if (user.isIdcard_auth_status()) {
                idcardIcon.setVisibility(View.VISIBLE);
                idcardIcon.setImageResource(R.drawable.medal_idcard_userdetails);
            } else {
                idcardIcon.setVisibility(View.GONE);
            }

            if (user.isVip()) {
                memberIcon.setVisibility(View.VISIBLE);
            } else {
                memberIcon.setVisibility(View.GONE);
            }


            if (user.getMobile_auth_status()) {
                mobileIcon.setVisibility(View.VISIBLE);
                mobileIcon.setImageResource(R.drawable.medal_mobile);
            } else {
                mobileIcon.setVisibility(View.GONE);
            }

            if (user.getMonthly()) {
                monthlyIcon.setVisibility(View.VISIBLE);
            } else {
                monthlyIcon.setVisibility(View.GONE);
            }

            // The honesty level picks one of six badges. Levels 0 to 4 each have their own badge,
            // and any other value, including negatives and anything above 4, shows honest_5.
            if (user.getHonest() == 0) {
                creditIcon.setImageResource(R.drawable.honest_0);
            } else if (user.getHonest() == 1) {
                creditIcon.setImageResource(R.drawable.honest_1);
            } else if (user.getHonest() == 2) {
                creditIcon.setImageResource(R.drawable.honest_2);
            } else if (user.getHonest() == 3) {
                creditIcon.setImageResource(R.drawable.honest_3);
            } else if (user.getHonest() == 4) {
                creditIcon.setImageResource(R.drawable.honest_4);
            } else {
                creditIcon.setImageResource(R.drawable.honest_5);
            }

            nickName.setText(user.getNickname());
            // Age, the age suffix string, two spaces, then the province; for age 25 that is 25,
            // the suffix, two spaces and the province name.
            ageView.setText(user.getAge() + getString(R.string.age) + "  " + user.getProvince());

            // INVISIBLE rather than GONE keeps the space of the location row when there is no
            // distance.
            if (!TextUtils.isEmpty(user.getDistance())) {
                locationView.setText(user.getDistance());
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * @Title：bindAlbums
     * @Description:绑定相册列表
     */
    void bindAlbums(UserDetailP user) {
        // A null or empty album list hides the grid.
        if (user.getAlbums() == null || user.getAlbums().size() == 0) {
            albumGrid.setVisibility(View.GONE);
        } else {
            albumGrid.setVisibility(View.VISIBLE);
            // The adapter is bound to the grid only once; later users just swap the data.
            if (albumAdapter == null) {
                albumAdapter = new AlbumAdapter(getContext(), presenter, albumGrid);
                albumGrid.setAdapter(albumAdapter);
            }
            albumAdapter.setData(user.getAlbums());
        }
    }

    /**
     * @Tile：bindProfileInfo
     * @Description：绑定个人信息
     */
    private void bindProfileInfo(UserDetailP user) {
        // Each row is a localized label followed by the field value. String concatenation turns a
        // null field into the text null.
        TextView tv;
        tv = (TextView) this.findViewById(R.id.txt_constellation);
        tv.setText(this.getResources().getString(R.string.details_widget_user_constellation)
                + user.getConstellation());

        tv = (TextView) this.findViewById(R.id.txt_blood);
        tv.setText(getResources().getString(R.string.details_widget_user_blood)
                + user.getBlood_type());

        tv = (TextView) this.findViewById(R.id.txt_education_user);
        tv.setText(this.getResources().getString(R.string.details_widget_user_education)
                + user.getEducation());

        tv = (TextView) this.findViewById(R.id.txt_house);
        tv.setText(getResources().getString(R.string.details_widget_user_house)
                + user.getHouse());

        tv = (TextView) this.findViewById(R.id.txt_marriage);
        tv.setText(this.getResources().getString(R.string.details_widget_user_marriage)
                + user.getMarriage());

        tv = (TextView) this.findViewById(R.id.txt_charm_position);
        tv.setText(this.getResources().getString(R.string.details_widget_user_charm_position)
                + user.getCharm_position());

        tv = (TextView) this.findViewById(R.id.txt_personalities);
        tv.setText(this.getResources().getString(R.string.details_widget_user_personalities)
                + user.getPersonalities());

        tv = (TextView) this.findViewById(R.id.txt_interests);
        tv.setText(this.getResources().getString(R.string.details_widget_user_interests)
                + user.getInterests());

        tv = (TextView) this.findViewById(R.id.txt_love_type);
        tv.setText(this.getResources().getString(R.string.details_widget_user_love_type)
                + user.getLove_type());

        tv = (TextView) this.findViewById(R.id.txt_will_long_distance);
        tv.setText(this.getResources().getString(R.string.details_widget_user_will_long_distance)
                + user.getWill_long_distance());

        tv = (TextView) this.findViewById(R.id.txt_will_premarital_sex);
        tv.setText(this.getResources().getString(R.string.details_widget_user_will_premarital_sex)
                + user.getWill_premarital_sex());

        tv = (TextView) this.findViewById(R.id.txt_will_parent);
        tv.setText(this.getResources().getString(R.string.details_widget_user_Will_parent)
                + user.getWill_parent());

        tv = (TextView) this.findViewById(R.id.txt_weight);
        // Weight and height get kg and cm appended to the raw number.
        tv.setText(this.getResources().getString(R.string.details_widget_user_weight)
                + user.getWeight() + "kg");

        tv = (TextView) this.findViewById(R.id.txt_height);
        tv.setText(this.getResources().getString(R.string.details_widget_user_height)
                + user.getHeight() + "cm");

        tv = (TextView) this.findViewById(R.id.txt_othersincome);
        // Uses the same income label as the expectation rows.
        tv.setText(this.getResources().getString(R.string.details_widget_income)
                + user.getIncome());

        tv = (TextView) this.findViewById(R.id.txt_occupation);
        tv.setText(this.getResources().getString(R.string.details_widget_user_occupation)
                + user.getOccupation());

        tv = (TextView) this.findViewById(R.id.txt_car);
        tv.setText(this.getResources().getString(R.string.details_widget_user_car)
                + user.getCar());

        tv = (TextView) this.findViewById(R.id.txt_will_child);
        tv.setText(this.getResources().getString(R.string.details_widget_user_will_child)
                + user.getWill_child());
    }

    /**
     * 绑定择偶要求
     *
     * @param user
     */
    private void bindExpectation(UserDetailP user) {
        TextView tv;

        // Province and city are separated by a space. Height and age ranges print as min-max, for
        // example 160-175.
        tv = (TextView) this.findViewById(R.id.txt_age_dwell);
        tv.setText(getResources().getString(R.string.details_widget_dwell)
                + user.getRe_province() + " " + user.getRe_city());

        tv = (TextView) this.findViewById(R.id.txt_age_height);
        tv.setText(getResources().getString(R.string.details_widget_height)
                + user.getRe_min_height() + "-" + user.getRe_max_height());

        tv = (TextView) this.findViewById(R.id.txt_income);
        tv.setText(getResources().getString(R.string.details_widget_income)
                + user.getRe_income());

        tv = (TextView) this.findViewById(R.id.txt_age_range);
        tv.setText(getResources().getString(R.string.details_widget_age_range)
                + user.getRe_min_age() + "-" + user.getRe_max_age());

        tv = (TextView) this.findViewById(R.id.txt_education);
        tv.setText(getResources().getString(R.string.details_widget_education)
                + user.getRe_education());
    }

    /**
     * 绑定联系方式
     *
     * @param user
     */
    private void bindContact(UserDetailP user) {
        TextView txt_mobile = (TextView) this.findViewById(R.id.txt_mobile);
        TextView txt_weixin = (TextView) this.findViewById(R.id.txt_weixin);
        TextView txt_qq = (TextView) this.findViewById(R.id.txt_qq);

        Spanned fs;

        // VIP viewers see the online state (0 means offline, any other value online) and the
        // contact values. getAllow_mobile_show gates all three, and each one becomes the secret
        // string when display is not allowed or the value is empty.
        if (presenter.isVip()) {
            //是否显示在线
            onlineStatus.setText(user.isOnline_status() == 0
                    ? getString(R.string.details_widget_user_offline)
                    : getString(R.string.details_widget_user_online));

            onlineStatus.setClickable(false);

            if (user.getAllow_mobile_show() && !TextUtils.isEmpty(user.getQq())) {
                user.setQq(user.getQq());
            } else {
                user.setQq(getString(R.string.details_widget_user_secret));
            }
            if (user.getAllow_mobile_show() && !TextUtils.isEmpty(user.getMobile())) {
                user.setMobile(user.getMobile());
            } else {
                user.setMobile(getString(R.string.details_widget_user_secret));
            }
            if (user.getAllow_mobile_show() && !TextUtils.isEmpty(user.getWeixin_no())) {
                user.setWeixin_no(user.getWeixin_no());
            } else {
                user.setWeixin_no(getString(R.string.details_widget_user_secret));
            }
        } else {
            // Non-VIP viewers get the online field made clickable for the VIP hint. Every
            // non-empty contact is replaced by the hidden string; empty ones stay empty, so the
            // row shows only its label.
            onlineStatus.setClickable(true);
            if (!TextUtils.isEmpty(user.getQq())) {
                user.setQq(getString(R.string.details_widget_user_hidden));
            }
            if (!TextUtils.isEmpty(user.getMobile())) {
                user.setMobile(getString(R.string.details_widget_user_hidden));
            }
            if (!TextUtils.isEmpty(user.getWeixin_no())) {
                user.setWeixin_no(getString(R.string.details_widget_user_hidden));
            }
        }

        // Label and value are parsed together as HTML, so any markup in the label string or in the
        // value is rendered, not shown as text.
        fs = Html.fromHtml(getString(R.string.details_widget_user_qq) + user.getQq());
        txt_qq.setText(fs);

        fs = Html.fromHtml(getString(R.string.details_widget_user_weixin) + user.getWeixin_no());
        txt_weixin.setText(fs);

        fs = Html.fromHtml(getString(R.string.details_widget_user_mobile) + user.getMobile());
        txt_mobile.setText(fs);

        // One listener shared by all three contact rows. isVip is checked again at click time, and
        // a non-VIP tap records the contact click with the shown user's uid, then opens the VIP
        // page.
        OnClickListener ocl = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!presenter.isVip()) {
                    presenter.getAppController().getFunctionRouter().trackClick("profile",
                            "contact", presenter.getUser().getUid(), null);
                    presenter.getAppController().getFunctionRouter().openVipPage();
                }
            }
        };

        // VIP viewers get contact rows that cannot be clicked.
        if (presenter.isVip()) {
            txt_qq.setClickable(false);
            txt_weixin.setClickable(false);
            txt_mobile.setClickable(false);
        } else {
            txt_qq.setOnClickListener(ocl);
            txt_weixin.setOnClickListener(ocl);
            txt_mobile.setOnClickListener(ocl);
        }
    }

    public void reload() {
        // Passes the reload request to the presenter without touching the views.
        presenter.reload();
    }

    @Override
    public void handleIntent(Intent intent) {
        // The base class handles the intent first, then the presenter loads data.
        super.handleIntent(intent);
        presenter.loadData();
    }

    @Override
    public void finish() {
        widgetView.finish();
    }

    @Override
    public void updateUser(UserDetailP user) {
        widgetView.updateUser(user);
    }

    /**
     * @param group
     * @param checkedId
     * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Walks every tab. The checked one shows its layout and moves the indicator to the radio
        // button's width and left edge; all the others are hidden. The button is read by child
        // index, so the group's child order must match radioIds.
        for (int i = 0; i < radioIds.length; i++) {
            RadioButton rb = (RadioButton) tabGroup.getChildAt(i);
            if (checkedId == radioIds[i]) {
                layouts[i].setVisibility(View.VISIBLE);

                // 动态更新引导栏宽度

                indicateParams.width = rb.getWidth();
                int left = rb.getLeft();

                indicateParams.setMargins(left, 0, 0, 0);
                indicateBar.setLayoutParams(indicateParams);
            } else
                layouts[i].setVisibility(View.GONE);
        }
    }

    /**
     * Standard view constructors; all view setup happens later in initViews.
     */
    public DetailsWidget(Context context) {
        super(context);
    }

    public DetailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadData() {
        presenter.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while no user is held, so coming back to the screen keeps the profile already
        // shown.
        if (presenter.getUser() == null) loadData();
    }

    @Override
    public void greetUser(String uid) {
        // Logs a fixed analytics event id before the host page handles the greet.
        MobclickAgent.onEvent(getContext(), "10021");
        widgetView.greetUser(uid);
    }
}
