/*
 * Renders the current user's profile screen and turns taps on it into navigation, analytics events
 * and avatar uploads. A UserMainPresenter, created lazily by getPresenter, supplies the data, the
 * navigator and the app controller. showUserInfo copies a UserDetailP into the text views, avatar
 * and badge images, while onClick routes each tap by view id. Calls that need the hosting screen,
 * such as toasts, avatar picking, gift, Hivoice, pause, resume and load failures, are forwarded to
 * the UserMainActions object given through setWidgetView. getPresenter must run before initView,
 * and setWidgetView before any forwarded call, since both fields start null.
 */
package com.app.userwidget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.activity.b.BasePresenter;
import com.app.activity.b.ImageLoader2;
import com.app.c.ResponseCallback;
import com.app.g.Res;
import com.app.model.protocol.UserDetailP;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.app.util.DebugLog;
import com.app.widget.CircleImageView;

/**
 * UserMainWidget
 * 我的资料
 */
public  class UserMainWidget extends BaseWidget implements View.OnClickListener, UserMainView
{

    /**
     * Host that receives forwarded calls; it is set by setWidgetView and is null until then, so
     * onPause, onResume, showToast, pickAvatar, openGift, openHivoice and onLoadFailed need it set
     * first.
     */
    private UserMainActions widgetView = null;
    /**
     * Created once by getPresenter and shared with guestAdapter; initView, setAvatar and every
     * navigation method dereference it.
     */
    private UserMainPresenter presenter = null;
    /**
     * Loads remote images into the avatar and the visitor grid, using avatar_default as its
     * placeholder.
     */
    private ImageLoader2 imagePresenter = null;
    private VisitorPhotoAdapter guestAdapter = null;
    /**
     * Registered in initView for the app controller's broadcast action and unregistered in
     * onDestroy; a non-null value also marks that registration has already happened.
     */
    private ActionReceiver actionReceiver = null;
    /**
     * Kept so onDestroy can unregister the receiver; it stays null until initView registers it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Overlay on the avatar that shows its auth state; it is also set to the pending drawable
     * right after a new avatar is picked.
     */
    private ImageView imgAvatarState ;
    private CircleImageView imgAvatar;
    private View layoutMyInfo;
    private View layoutMyPhoto;
    private View layoutMyVerify;
    private View layoutHivoice;
    private View layoutMyLove;
    private View layoutYfzs;
    private View layoutWhoSeenMe;
    private View layoutAppStore;
    private View layoutMyGift;
    private TextView txtUserName;
    private TextView txtUserId;
    private TextView txtUserMoney;
    private GridView gridGuest;
    private View layoutFollowMe;
    private View layoutSettingsItem;
    private View layoutRequestCondition;
    private View btnMedalMember;
    private View btnMedalMonthly;
    private View btnMedalCredit;
    /** 个人资料完整度按钮 */
    private TextView btnPersonalData;
    private Button btnBeanCoin;
    private TextView tvDiscount;
    private View layoutFeedback;
    private TextView tvILoveNum ;
    private TextView tvLoveMeNum;
    private TextView tvLookMeNum;
    private TextView txtViewLookMeNum;
    private TextView txtViewILike ;
    private TextView txtViewLikeMe ;
    private TextView txtViewCount ;
    /**
     * Camera icon over the avatar, shown or hidden by setAvatar according to the auth value.
     */
    private View imgCamera ;
    private ColorMatrixColorFilter grayFilter = null;

    /**
     * Credit badge drawables indexed by UserDetailP.getHonest(); showUserInfo uses only values 0
     * to 5, the array's range.
     */
    private int[] honestIcons = {Res.DrawableRes.honest__0,
                                Res.DrawableRes.honest__1,
                                Res.DrawableRes.honest__2,
                                Res.DrawableRes.honest__3,
                                Res.DrawableRes.honest__4,
                                Res.DrawableRes.honest__5};
    private int[] honestIconsAlt = {Res.DrawableRes.honest__0,
                                    Res.DrawableRes.honest__1,
                                    Res.DrawableRes.honest__2,
                                    Res.DrawableRes.honest__3,
                                    Res.DrawableRes.honest__4,
                                    Res.DrawableRes.honest__5};

    /**
     * Loading spinner toggled by showLoading, hideLoading and onLoadFailed.
     */
    private ProgressBar pgbLoad;
    private ScrollView scrollView;
    public UserMainWidget(Context context)
    {
        super(context);
    }
    
    public UserMainWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public UserMainWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Lifecycle calls are passed straight to the host, which must already have been set through
     * setWidgetView.
     */
    @Override
    public void onPause()
    {
        widgetView.onPause();
    }
    
    @Override
    public void onResume()
    {
        widgetView.onResume();
    }
    
    @Override
    protected void initView()
    {
        // The layout must be inflated before any findViewById below, which would otherwise return
        // null.
        inflateLayout(Res.LayoutRes.user_main_layout);
        layoutMyLove = findViewById(Res.IdRes.layout_my_love);

        layoutWhoSeenMe = findViewById(Res.IdRes.layout_who_has_seen_me);
        layoutAppStore = findViewById(Res.IdRes.layout_app_store);
        layoutYfzs = findViewById(Res.IdRes.layout_yfzs );
        gridGuest =(GridView)findViewById(Res.IdRes.gridview_usercenter_guest);
        btnMedalMember = findViewById(Res.IdRes.btn_usercenter_medal_member);
        btnMedalMonthly = findViewById(Res.IdRes.btn_usercenter_medal_monthly);
        btnBeanCoin = (Button)findViewById(Res.IdRes.btn_usercenter_beanCoin);
        btnMedalCredit = findViewById(Res.IdRes.btn_usercenter_medal_credit);
        imgAvatarState = (ImageView)findViewById(Res.IdRes.imgview_user_avatar_state);
        imgAvatar = (CircleImageView)findViewById(Res.IdRes.imgview_user_avatar);
        layoutMyInfo = findViewById(Res.IdRes.layout_my_info);
        layoutMyPhoto = findViewById(Res.IdRes.layout_my_photo);
        layoutMyVerify = findViewById(Res.IdRes.layout_my_verfity);
        layoutHivoice = findViewById(Res.IdRes.layout_hivoice);
        layoutMyGift = findViewById(Res.IdRes.layout_my_gift);
        tvDiscount = (TextView)findViewById(Res.IdRes.textView1);
        tvILoveNum = (TextView)findViewById(Res.IdRes.tv_ilove_num);
        tvLoveMeNum = (TextView)findViewById(Res.IdRes.tv_love_me_num);
        txtUserName = (TextView)findViewById(Res.IdRes.txt_user_name);
        txtUserMoney = (TextView)findViewById(Res.IdRes.txt_user_money);
        txtUserId = (TextView)findViewById(Res.IdRes.txt_user_id);
        tvLookMeNum = (TextView)findViewById(Res.IdRes.tv_lookme_num);
        txtViewCount = (TextView)findViewById(Res.IdRes.txtView_count);
        txtViewILike = (TextView)findViewById(Res.IdRes.txtView_i_like);
        txtViewLikeMe = (TextView)findViewById(Res.IdRes.txtView_like_me);
        txtViewLookMeNum = (TextView)findViewById(Res.IdRes.txtView_look_me_num);

        layoutFeedback = findViewById(Res.IdRes.layout_feedback);
        imgCamera = findViewById(Res.IdRes.imgView_camare);
        layoutFollowMe = findViewById(Res.IdRes.layout_follow_me);
        layoutSettingsItem = findViewById(Res.IdRes.layout_settings_item);
        layoutRequestCondition = findViewById(Res.IdRes.layout_request_condition);
        pgbLoad = (ProgressBar) findViewById(Res.IdRes.pgb_user_main_widget_load);

        // The image loader is built before guestAdapter, which receives it, so the grid and the
        // avatar share one loader.
        imagePresenter = new ImageLoader2(Res.DrawableRes.avatar_default);
        
        // Keeps the receiver from being registered twice if initView runs again.
        if (actionReceiver == null)
        {
            actionReceiver = new ActionReceiver();
            IntentFilter filter = new IntentFilter();
            
            // Reads the action from the presenter, so getPresenter must already have created it; a
            // null presenter here throws.
            filter.addAction(presenter.getAppController().getBroadcastAction());
            
            // A LocalBroadcastManager delivers only intents sent within this app's process.
            localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.registerReceiver(actionReceiver, filter);
        }
        
        btnPersonalData = (TextView)findViewById(Res.IdRes.btn_personal_data);
        // The adapter reads counts and guests from the presenter whenever it lays out, so new data
        // appears after the notifyDataSetChanged call in showUserInfo.
        guestAdapter = new VisitorPhotoAdapter(getContext(), presenter, imagePresenter);
        gridGuest.setAdapter(guestAdapter);

        scrollView = (ScrollView)findViewById(Res.IdRes.scrollView);
    }
    
    @Override
    protected void initData()
    {
        
    }
    
    @Override
    protected void addListeners()
    {
        layoutMyLove.setOnClickListener(this);
        layoutWhoSeenMe.setOnClickListener(this);
        layoutHivoice.setOnClickListener(this);
        layoutAppStore.setOnClickListener(this);
        layoutYfzs.setOnClickListener(this);
        btnMedalMember.setOnClickListener(this);
        btnMedalMonthly.setOnClickListener(this);
        // The bean coin button may be absent from the layout, so it is the only listener here that
        // is set conditionally.
        if (btnBeanCoin != null) {
            btnBeanCoin.setOnClickListener(this);
        }
        btnMedalCredit.setOnClickListener(this);
        btnPersonalData.setOnClickListener(this);
        layoutFollowMe.setOnClickListener(this);
        layoutMyInfo.setOnClickListener(this);
        layoutMyPhoto.setOnClickListener(this);
        layoutMyVerify .setOnClickListener(this);
        layoutMyGift.setOnClickListener(this);
        layoutSettingsItem .setOnClickListener(this);
        layoutRequestCondition.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        txtViewILike.setOnClickListener(this);
        txtViewLookMeNum.setOnClickListener(this);
        txtViewLikeMe.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        // Every view above shares the single onClick, which dispatches by view id.
        txtUserMoney.setOnClickListener(this);
    }
    
    @Override
    public BasePresenter getPresenter()
    {
        // Lazy creation returns the same presenter on every call, so the widget and the adapter
        // share one instance.
        if (presenter == null)
        {
            presenter = new UserMainPresenter(this);
        }
        return presenter;
    }
    
    @Override
    public void setWidgetView(BaseView iview)
    {
        // The cast requires the host to implement UserMainActions; any other BaseView throws
        // ClassCastException here.
        widgetView = (UserMainActions)iview;
    }
    
    @Override
    public void onDestroy()
    {
        // Runs the base teardown, then drops the broadcast registration made in initView; the null
        // checks cover a widget whose initView never ran.
        super.onDestroy();
        
        if (localBroadcastManager != null && actionReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(actionReceiver);
        }
    }
    
    private class ActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(android.content.Context context, Intent intent)
        {
        }
    }

    @Override
    public void onShow(){
        super.onShow();
        // Each time the widget is shown, it asks the presenter to load the data again.
        refreshData();
    };

    @Override
    public void showUserInfo(UserDetailP currUser)
    {
        // A null user leaves every view as it was.
        if (currUser != null)
        {
            // Refreshes the visitor grid, which reads guest data directly from the presenter.
            guestAdapter.notifyDataSetChanged();

            txtUserName.setText(currUser.getNickname());

            StringBuffer sb = new StringBuffer();
            sb.append(getResources().getString(Res.StringRes.txt_user_id)) ;
            sb.append(currUser.getUid()) ;
            // The id label and uid are parsed as HTML, so markup in the label string is rendered
            // rather than shown as text.
            Spanned sp = Html.fromHtml(sb.toString());
            txtUserId.setText(sp);
            
            int money = currUser.getMoney();
            // Example: a money value of 120 shows as "120 颗".
            txtUserMoney.setText(money + " 颗");

            int integrity = currUser.getIntegrity();
            // Appends the completeness percent to the label; for example, integrity 80 gives the
            // label followed by "80%".
            btnPersonalData.setText(getResources().getString(Res.StringRes.txt_user_personal_data) + integrity + "%");
            setAvatar(currUser);
            // The visitor badge is capped at 99 by setLookedMeNum, while txtViewLookMeNum below
            // shows the full number.
            setLookedMeNum(currUser.getTotal_visitors());
            tvILoveNum.setText(currUser.getTotal_follows()+"");
            tvLoveMeNum.setText(currUser.getTotal_followers()+"");

            // tvDiscount may be missing from the layout, so it is null-checked.
            if(tvDiscount != null){
                tvDiscount.setText(currUser.getDiscount_text());
            }
            txtViewILike.setText(currUser.getTotal_follows()+"\n我喜欢的");
            txtViewLookMeNum.setText(currUser.getTotal_visitors()+"\n谁看过我");
            txtViewLikeMe.setText(currUser.getTotal_followers()+"\n喜欢我的");
            txtViewCount.setText(currUser.getDiscount_text());

            // Only a Button can show a compound drawable; the bounds check keeps the honesty value
            // inside honestIcons, so 3 selects honest__3, while 6 or -1 leaves the icon unchanged.
            if(btnMedalCredit instanceof  Button){
                if(currUser.getHonest() > -1 && currUser.getHonest() < honestIcons.length){
                    Button btn = (Button)btnMedalCredit;
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, honestIcons[currUser.getHonest()], 0, 0);
                }
            }
            // The monthly and VIP badges are set on every call, so a false flag hides a badge
            // shown earlier.
            if(currUser.getMonthly()){
                findViewById(Res.IdRes.imageView_monthly_opened).setVisibility(View.VISIBLE);
            }else{
                findViewById(Res.IdRes.imageView_monthly_opened).setVisibility(View.GONE);
            }
            if(currUser.isVip()){
                findViewById(Res.IdRes.imageView_vip_opened).setVisibility(View.VISIBLE);
            }else{
                findViewById(Res.IdRes.imageView_vip_opened).setVisibility(View.GONE);
            }
        }
    }

    /**
     *  头像
     */
    private void setAvatar(UserDetailP user){
        // With an avatar, the remote image is loaded and the auth state picks the overlay; without
        // one, a gender-based placeholder is shown.
        if(presenter.hasAvatar()){
            Bitmap bt = BitmapFactory.decodeResource(getResources(),// 加载头像资源ID
                    Res.DrawableRes.avatar_default);

            imagePresenter.displayImage(presenter.getAvatarUrl(),imgAvatar);
            DebugLog.log("avatar_auth widget", user.getAvatar_auth()+"###################################");
            // Case -1 shows only the camera icon and leaves imgAvatarState as it was; cases 0, 1
            // and 2 show the state overlay with the matching drawable; any other value hides both.
            switch (user.getAvatar_auth()) {
                case -1:
                    imgCamera.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    //认证中
                    imgAvatarState.setVisibility(View.VISIBLE);
                    imgCamera.setVisibility(View.VISIBLE);
                    imgAvatarState.setImageResource(Res.DrawableRes.avatar_auth_0_yf);
                    break;
                case 1:
                    //认证成功
                    imgAvatarState.setVisibility(View.VISIBLE);
                    imgCamera.setVisibility(View.VISIBLE);
                    imgAvatarState.setImageResource(Res.DrawableRes.avatar_auth_1_yf);
                    break;
                case 2:
                    //认证失败
                    imgAvatarState.setVisibility(View.VISIBLE);
                    imgCamera.setVisibility(View.VISIBLE);
                    imgAvatarState.setImageResource(Res.DrawableRes.avatar_auth_2_yf);
                    break;
                default:
                    imgAvatarState.setVisibility(View.GONE);
                    imgCamera.setVisibility(View.GONE);
                    break;
            }

        }else{
            // presenter.isMale chooses the placeholder drawable when there is no avatar.
            if(presenter.isMale()){
                imgAvatar.setImageResource(Res.DrawableRes.ic_male_1);
            }else{
                imgAvatar.setImageResource(Res.DrawableRes.ic_female_1);
            }
            // This switch has no case 1, so an auth value of 1 without an avatar falls to default
            // and hides both the overlay and the camera icon.
            switch (user.getAvatar_auth()) {
                case -1:
                    imgCamera.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    //认证中
                    imgAvatarState.setVisibility(View.VISIBLE);
                    imgCamera.setVisibility(View.VISIBLE);
                    imgAvatarState.setImageResource(Res.DrawableRes.avatar_auth_0_yf);
                    break;
                case 2:
                    //认证失败
                    imgAvatarState.setVisibility(View.VISIBLE);
                    imgCamera.setVisibility(View.VISIBLE);
                    imgAvatarState.setImageResource(Res.DrawableRes.avatar_auth_2_yf);
                    break;
                default:
                    imgAvatarState.setVisibility(View.GONE);
                    imgCamera.setVisibility(View.GONE);
                    break;
            }
        }
    }



    /**
     * 刷新界面显示
     */
    public void refreshData()
    {
        presenter.loadData();
    }

    @Override
    public void openFollowList() {
        presenter.getNavigator().openFollowers();
    }

    /**
     * 打开个人信息界面
     */
    public void openPersonalInfo()
    {
        presenter.getNavigator().openPersonalInfo();
    }

    /**
     * 打开个人相册界面
     */
    public void openMyPhotos()
    {
        presenter.getNavigator().openMyPhotos();
    }

    public void openWallet()
    {
        // Reached from taps on layout_settings_item; it forwards to the navigator's openSettings.
        presenter.getNavigator().openSettings();
    }
    
    /**
     * 打开信用勋章界面
     */
    public void openCreditMedal()
    {
        presenter.getNavigator().openCreditMedal();
    }
    /**
     * 打开月度勋章界面
     */
    public void openMonthlyMedal()
    {
        presenter.getNavigator().openMonthlyMedal();
    }
    public void openVipMedal()
    {
        presenter.getNavigator().openVipMedal();
    }

    public void openVipPurchase() {
        presenter.getNavigator().openVipPurchase();
    }



    @Override
    public void pickAvatar(ResponseCallback<String> callback) {

        // Avatar selection is handed to the host, which reports the chosen path through the
        // callback.
        widgetView.pickAvatar(callback);

    }

    @Override
    public void onClick(View v)
    {
        // Each branch compares the clicked view's id with a layout id. Several taps log a
        // my_profile event through the user center before navigating. Some pairs of ids reach the
        // same screen: follows, followers, visitors and money.
        int index = v.getId();
        // The completeness button and the info row both open the personal info screen.
        if(Res.IdRes.layout_my_info == index || Res.IdRes.btn_personal_data == index){
            openPersonalInfo();
        }else if(Res.IdRes.layout_my_photo == index){
            openMyPhotos();
        }else if(Res.IdRes.layout_my_verfity == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","product_group ", null,null);
            openVipMedal();
        }else if(Res.IdRes.layout_feedback == index){
            presenter.getNavigator().openFeedback();
        }else if(Res.IdRes.txtView_i_like == index){
            presenter.getNavigator().openMyFollows();
        }else if(Res.IdRes.txtView_like_me == index){
            presenter.getNavigator().openFollowers();
        }else if(Res.IdRes.txtView_look_me_num == index){
            presenter.getNavigator().openVisitors();
        }else if(Res.IdRes.layout_yfzs == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","yuanfen_question", null,null);
            openYuanfenQuestion();
        }else if(Res.IdRes.layout_follow_me == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","follow", null,null);
            presenter.getNavigator().openFollowers();
        }else if(Res.IdRes.layout_settings_item == index){
            openWallet();
        }else if(Res.IdRes.layout_request_condition == index){
            openRequestCondition();
        }else if(Res.IdRes.btn_usercenter_medal_credit == index){
            openCreditMedal();
        }else if(Res.IdRes.imgview_user_avatar == index){
            // The host returns the picked image path; the preview and the pending-state overlay
            // are shown at once, before any upload.
            widgetView.pickAvatar(new ResponseCallback<String>() {
                @Override
                public void onResult(String obj) {

                    Uri uri = Uri.parse(obj);
                    imgAvatar.setImageURI(uri);
                    imgAvatarState.setVisibility(View.VISIBLE);
                    imgAvatarState.setImageResource(Res.DrawableRes.avatar_auth_0_yf);

                    // Decoding the file checks that it is a readable image; only then is the
                    // bitmap released and the path uploaded, so an undecodable file is never
                    // uploaded.
                    Bitmap bit = BitmapFactory.decodeFile(obj);
                    if (bit != null) {
                        if (!bit.isRecycled()) bit.recycle();
                        presenter.uploadAvatar(obj, null);
                    }
                }
            });
        }else if(Res.IdRes.btn_usercenter_medal_monthly == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","monthly", null,null);
            openMonthlyMedal();
        }else if(Res.IdRes.btn_usercenter_medal_member == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","vip", null,null);
            openVipPurchase();
        }else if(Res.IdRes.btn_usercenter_beanCoin == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","money", null,null);
            presenter.getNavigator().openMoney();
        }else if(Res.IdRes.txt_user_money == index){
            presenter.getNavigator().openMoney();
        }else if(Res.IdRes.layout_who_has_seen_me == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","visit", null,null);
            presenter.getNavigator().openVisitors();
        }else if(Res.IdRes.layout_hivoice == index){
            openHivoice();
        }else if(Res.IdRes.layout_app_store == index){
            presenter.getNavigator().openPath("/appstore");
        }else if(Res.IdRes.layout_my_love == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","follow", null,null);
            presenter.getNavigator().openMyFollows();
        }else if(Res.IdRes.layout_my_gift == index){
            presenter.getAppController().getUserCenter().trackEvent("my_profile","gift", null,null);
            openGift();
        }

    }
    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void showToast(String msg) {
        widgetView.showToast(msg);
    }

    /**
     * Lets the host report the failure and stops the spinner.
     */
    @Override
    public void onLoadFailed(String msg) {
        widgetView.onLoadFailed(msg);
        pgbLoad.setVisibility(GONE);

    }

    @Override
    public void hideLoading() {
        pgbLoad.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        pgbLoad.setVisibility(VISIBLE);

    }

    public void setInfoPercent(int percent)
    {

    }
    
    public void setAlumbNum(int albumNum)
    {
        
    }
    
    /**
     * Caps the count shown in tvLookMeNum at 99, so 150 shows "99" and 42 shows "42"; smaller
     * values, including negatives, pass through unchanged.
     */
    public void setLookedMeNum(int lookedMeNum)
    {
        if(lookedMeNum>99){
            lookedMeNum = 99;
        }
        tvLookMeNum.setText(String.valueOf(lookedMeNum));
    }
    
    public void setConcernedMeNum(int concernedMeNum)
    {

    }
    
    public void setMyAttention(int myAttention)
    {
        
    }
    
    /**
     * 交友条件
     */
    public void openRequestCondition()
    {
        presenter.getNavigator().openRequestCondition();
    }


    @Override
    public void showBuyVipDialog() {
        // Builds a fresh dialog on each call; the ignore button only dismisses it, while the
        // update button opens VIP purchase and then dismisses it.
        final Dialog dialog = new Dialog(getContext(), Res.StyleRes.dialog);
        dialog.setContentView(Res.LayoutRes.dialog_buy_vip);
        Button btn_ignore = (Button) dialog.findViewById(Res.IdRes.btn_dialog_buy_vip_ignore);
        Button btn_update = (Button) dialog.findViewById(Res.IdRes.btn_dialog_buy_vip_update);
        TextView txtTitle = (TextView) dialog.findViewById(Res.IdRes.txt_dialog_buy_vip_title);
        TextView txtFeature = (TextView) dialog.findViewById(Res.IdRes.txt_dialog_buy_vip_feature);

            txtTitle.setText(Res.StringRes.widget_user_main_buy_vip_title);
            txtFeature.setText(Res.StringRes.widget_user_main_buy_vip_content);

        btn_ignore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               openVipPurchase();
                dialog.dismiss();
            }
        });
        // Window attributes are read and changed after show() and then applied back to the dialog.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); // 为获取屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // lp.width is 90% of heightPixels when widthPixels is larger, and 50% of heightPixels
        // otherwise. For example, heightPixels 1080 with widthPixels 1920 gives 972, while 1920
        // with 1080 gives 960.
        int width = dm.heightPixels;
        int hight = dm.widthPixels;
        // 横屏
        if (hight > width) {
            lp.width = (int) (width * 0.9); // 宽度
        } else {
            lp.width = (int) (width * 0.5); // 宽度
        }
        dialog.getWindow().setAttributes(lp);

    }


    public void openYuanfenQuestion() {
        // Opened through the user center rather than through the navigator.
        presenter.getAppController().getUserCenter().openYuanfenQuestion();
    }

    /**
     * The gift and Hivoice screens are opened by the host.
     */
    @Override
    public void openGift() {
        widgetView.openGift();
    };
    @Override
    public void openHivoice(){
        widgetView.openHivoice();
    }


}
