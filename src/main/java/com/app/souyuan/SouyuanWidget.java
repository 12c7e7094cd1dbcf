/*
 * Displays a pull-to-refresh list of users through SouyuanAdapter and serves as the action view
 * for SouyuanPresenter. Most result callbacks are passed on to the host SouyuanView supplied
 * through setWidgetView. initViews gives the adapter whatever the presenter field holds at that
 * moment, and getPresenter creates that presenter lazily, so getPresenter must run before
 * initViews. Pulling down calls adapter.refresh and pulling up calls adapter.loadMore. A lazily
 * built filter popup with province, age, height and income spinners writes each choice both to the
 * presenter and to the conditions array shown in the header. The header text also reflects whether
 * the presenter is in online mode.
 */
package com.app.souyuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.activity.b.BasePresenter;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.app.util.DebugLog;
import com.app.widget.ToastManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SouyuanWidget extends BaseWidget implements View.OnClickListener,
        SouyuanActionView {

    private View conditionLayout;
    private TextView conditionText;
    private ProgressBar progressBar = null;
    private PullToRefreshListView refreshListView = null;
    private SouyuanView view = null;
    private SouyuanPresenter presenter = null;
    private SouyuanAdapter adapter = null;
    private View totalLayout;
    private PopupWindow filterPopup;
    private Button confirmButton;
    /**
     * Width and height are filled in only when the widget gains window focus, so both getters
     * return 0 before that.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Slots follow the spinner listeners: 0 holds province, 1 age, 2 height and 3 income. Empty
     * and null slots are skipped when the header text is built.
     */
    private String[] conditions;
    /**
     * Set to true the first time any spinner picks a non-zero position and never reset here. The
     * income listener uses it to decide whether to push its value.
     */
    private boolean hasFilterChanged = false;
    /**
     * Placed before the joined condition slots, with the suffix after them, in
     * updateConditionText.
     */
    private String conditionPrefix = "\ufffd\ufffd\ufffd\ufffd\ufffd\u866b\ufffd\u53e5\ufffd\ufffd\u6d93\ufffd";
    private String conditionSuffix = "\ufffd\ufffd\ufffd\u6fc2\u51b2\ufffd\ufffd";
    private boolean searchPending = false;

    public SouyuanWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SouyuanWidget(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    public SouyuanWidget(Context p_context) {
        super(p_context);
    }

    @Override
    protected void initViews() {
        setContentLayout(AppResources.layout.souyuan_widget);
        conditionLayout = findViewById(AppResources.id.layout_condition);
        conditionText = (TextView) findViewById(AppResources.id.txt_my_condition);
        conditions = new String[4];
        progressBar = (ProgressBar) findViewById(AppResources.id.pgb_wait);
        refreshListView = (PullToRefreshListView) findViewById(AppResources.id.prl_souyuan);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setShowIndicator(false);
        adapter = new SouyuanAdapter(getContext(), presenter,
                refreshListView.getListView());
        refreshListView.setAdapter(adapter);
        totalLayout = findViewById(AppResources.id.layout_total);
    }

    @Override
    public void setWidgetView(BaseView p_iview) {
        // The cast requires the host to implement SouyuanView; any other BaseView throws
        // ClassCastException here.
        this.view = (SouyuanView) p_iview;
    }

    @SuppressLint("NewApi")
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void loadData() {

        adapter.refresh();
    }

    /**
     * 绑定组件监听器
     */
    @Override
    protected void bindListeners() {
        // Pulling down reloads through adapter.refresh, and pulling up appends the next page
        // through adapter.loadMore.
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        adapter.refresh();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        adapter.loadMore();
                    }
                });
        conditionLayout.setOnClickListener(this);
    }

    /**
     * Joins the non-empty slots in slot order. For example, {"A", "", null, "B"} gives prefix +
     * "AB" + suffix. It then turns online mode off and updates the title for that mode.
     */
    private void updateConditionText() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < conditions.length; i++) {
            if (conditions[i] != null && !conditions[i].equals("")) {
                buf.append(conditions[i]);
            }
        }
        conditionText.setText(conditionPrefix + buf.toString() + conditionSuffix);
        presenter.setOnlineMode(false);
        updateTitleState();

    }

    @Override
    public BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new SouyuanPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onConnectFailed() {
        hideProgress();
        refreshListView.onRefreshComplete();
        view.onConnectFailed();

    }

    @Override
    public void onNetworkError() {
        hideProgress();
        refreshListView.onRefreshComplete();
        view.onNetworkError();

    }

    @Override
    public void onEmpty() {
        view.onEmpty();

    }

    @Override
    public void onDataFail(String msg) {
        refreshListView.onRefreshComplete();
        if (msg.contains("VIP")) {
            ToastManager.getInstance().showVipTip(getContext());
            presenter.setOnlineMode(false);
        } else {
            view.onDataFail(msg);
        }

        if (DebugLog.DEBUG) {
            Log.d("XX", "getDataFail:()");
        }
        updateTitleState();
        hideProgress();
    }

    @Override
    public void getDataSuccess() {
        refreshListView.onRefreshComplete();
        adapter.refreshData();
        view.getDataSuccess();

        if (DebugLog.DEBUG) {
            Log.d("XX", "getDataSuccess:changVipState()");
        }
        updateTitleState();
        hideProgress();
    }

    @Override
    public void onShowMessage(String msg) {
        view.onShowMessage(msg);

    }

    @Override
    public void onCloseReason(String reason) {
        view.onCloseReason(reason);
    }

    @Override
    public void onNotice(String msg) {
        view.onNotice(msg);
    }

    @Override
    public void onUserAction(String uid) {
        view.onUserAction(uid);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGreetFail(String reason, String uid, View buttonView) {
        view.onCloseReason(reason);
    }

    @Override
    public void onErrorMessage(String msg) {
        refreshListView.onRefreshComplete();
        view.onErrorMessage(msg);
    }

    @Override
    public void onDataEmpty() {
        refreshListView.onRefreshComplete();
        view.onDataEmpty();
    }


    public void refreshList() {
        // Puts the list into its refreshing state from the top edge.
        refreshListView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
    }


    @Override
    public void onNoData() {

        view.onDataFail(getContext().getString(AppResources.string.souyuan_no_data));
    }

    /**
     * The popup is built on first use and reused after that. It always drops down below the
     * condition layout; the passed view is not used.
     */
    public void showFilterPopup(View v){
        if(filterPopup == null){
            buildFilterPopup();
        }

        filterPopup.showAsDropDown(conditionLayout);
    }

    public boolean isFilterShowing(){
        // Returns false before the popup has been built for the first time.
        return filterPopup == null ? false : filterPopup.isShowing();
    }

    /**
     * Requires showFilterPopup to have run at least once, because the popup is dereferenced
     * without a null check. When the condition text is exactly eight characters long, it is
     * replaced with a fixed string before closing.
     */
    public void dismissFilter(){
        if(conditionText.getText().toString().length() == 8){
            conditionText.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u866b\ufffd\u53e5\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd\u7f02\ufffd\ufffd\ufffd\ufffd\u6fc2\u51b2\ufffd\ufffd");
        }

        filterPopup.dismiss();
    }

    @Override
    public void onOpenCondition() {
        view.onOpenCondition();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.layout_condition) {
            onOpenCondition();
        } else if (v.getId() == AppResources.id.btn_pop_confirm) {
            dismissFilter();
            presenter.setOnlineMode(false);
            adapter.refresh();
        }
    }


    /**
     * With the search ability, it switches to online mode and reloads at once. Without it, it
     * records a statistics event and requests abilities; getAbilitiesSuccess then performs the
     * same switch and reload.
     */
    public void onSearchClick() {
        if (presenter.hasSearchAbility()) {

            presenter.setOnlineMode(true);
            adapter.refresh();
        } else {
            presenter.getAppController().getStatistics().onEvent("search","online_people",null,null);

            presenter.requestAbilities();
        }
    }

    /**
     * Overwrites the condition text with the online-users string or the recently-online string,
     * depending on the presenter's mode.
     */
    private void updateTitleState() {
        if (presenter.isOnlineMode()) {
            conditionText.setText(AppResources.string.souyuan_online_user);
        } else {

            conditionText
                    .setText(AppResources.string.souyuan_online_user_recently);
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Size is captured only when focus is gained, so values from an earlier layout stay until
        // the next focus gain.
        if (hasFocus) {
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
        }

    }

    @Override
    public void onAdapterDataChanged() {
        if (DebugLog.DEBUG) {
            Log.d("XX", "onAapterDataChanged:changVipState()");
        }

        updateTitleState();
    }

    @Override
    public void onVipRequired() {
        ToastManager.getInstance().showVipTip(getContext());
    }

    @Override
    public void getAbilitiesSuccess() {

        presenter.setOnlineMode(true);
        adapter.refresh();
    }

    @Override
    public void onRefreshBase() {
        super.onRefreshBase();
    }

    /**
     * Inflates the popup content, fills each of the four spinners from its string array resource
     * and attaches a selection listener to each. It also routes the confirm button to onClick.
     */
    private void buildFilterPopup(){
        View contentView = LayoutInflater.from(getContext()).
                inflate(AppResources.layout.pop_selection_view, this, false);

        // The popup covers the full display width and height.
        filterPopup = new PopupWindow(contentView, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        filterPopup.setAnimationStyle(AppResources.style.PopAnimStyle);

        confirmButton = (Button) contentView.findViewById(AppResources.id.btn_pop_confirm);
        provinceSpinner = (Spinner) contentView
                .findViewById(AppResources.id.spn_souyuan_province);
        String[] array = contentView.getContext().getResources()
                .getStringArray(AppResources.array.souyuan_search_province);
        SpinnerArrayAdapter tagsAd = new SpinnerArrayAdapter(
                getContext(), android.R.layout.simple_spinner_item, array);
        provinceSpinner.setAdapter(tagsAd);
        ageSpinner = (Spinner) contentView
                .findViewById(AppResources.id.spn_souyuan_age);
        array = contentView.getContext().getResources()
                .getStringArray(AppResources.array.souyuan_search_age);
        SpinnerArrayAdapter ageAd = new SpinnerArrayAdapter(contentView.getContext(),
                android.R.layout.simple_spinner_item, array);
        ageSpinner.setAdapter(ageAd);

        heightSpinner = (Spinner) contentView
                .findViewById(AppResources.id.spn_souyuan_height);
        array = contentView.getContext().getResources()
                .getStringArray(AppResources.array.souyuan_search_height);
        SpinnerArrayAdapter heightAd = new SpinnerArrayAdapter(contentView.getContext(),
                android.R.layout.simple_spinner_item, array);
        heightSpinner.setAdapter(heightAd);
        incomeSpinner = (Spinner) contentView
                .findViewById(AppResources.id.spn_souyuan_income);
        array = contentView.getContext().getResources()
                .getStringArray(AppResources.array.souyuan_search_income);
        SpinnerArrayAdapter incomeAd = new SpinnerArrayAdapter(contentView.getContext(),
                android.R.layout.simple_spinner_item, array);
        incomeSpinner.setAdapter(incomeAd);


        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Position 0 clears the age in the presenter and in slot 1 but leaves the header
                // text unchanged. Any other position sends the item text to the presenter, stores
                // it in slot 1 and rebuilds the header.
                if (ageSpinner.getSelectedItemPosition() == 0) {
                    presenter.setAge("");
                    conditions[1] = "";
                } else {
                    String age = ageSpinner.getSelectedItem().toString();
                    hasFilterChanged = true;
                    presenter.setAge(age);
                    if (conditions[1] == null || !conditions[1].equals(age)) {
                        conditions[1] = ageSpinner.getSelectedItem()
                                .toString();
                    }
                    updateConditionText();
                }
            }
        });
        heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if (heightSpinner.getSelectedItemPosition() == 0) {
                    presenter.setHeight("");
                    conditions[2] = "";
                } else {
                    String height = heightSpinner.getSelectedItem().toString();
                    hasFilterChanged = true;
                    presenter.setHeight(height);
                    if (conditions[2] == null || !conditions[2].equals(height)) {
                        conditions[2] = heightSpinner.getSelectedItem()
                                .toString();
                    }
                    updateConditionText();
                }
            }
        });
        incomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Unlike the other spinners, it pushes a value whenever any filter has changed
                // before, even at position 0. For example, after an age is picked, returning
                // income to position 0 sends setIncome(0) and stores the income label plus the
                // first item's text in slot 3. The presenter receives the position, not the text.
                if (incomeSpinner.getSelectedItemPosition() > 0) {
                    hasFilterChanged = true;
                } else {
                    conditions[3] = "";
                }
                if (hasFilterChanged) {
                    String income = incomeSpinner.getSelectedItem()
                            .toString();
                    presenter.setIncome(incomeSpinner
                            .getSelectedItemPosition());
                    if (conditions[3] == null
                            || !conditions[3].equals(income)) {
                        conditions[3] = getResString(AppResources.string.souyuan_income)
                                + incomeSpinner.getSelectedItem().toString();
                    }
                    updateConditionText();
                }
            }
        });
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Position 0 clears the province. Otherwise the presenter receives the position as
                // a string, so the third item sends "2", while slot 0 keeps the item's display
                // text.
                if (provinceSpinner.getSelectedItemPosition() == 0) {
                    presenter.setProvince("");
                    conditions[0] = "";

                } else {
                    hasFilterChanged = true;
                    String province = provinceSpinner.getSelectedItem()
                            .toString();
                    presenter.setProvince(Integer.toString(provinceSpinner
                            .getSelectedItemPosition()));
                    if (conditions[0] == null
                            || !conditions[0].equals(province)) {
                        conditions[0] = provinceSpinner.getSelectedItem()
                                .toString();
                    }
                    updateConditionText();
                }
            }
        });
        confirmButton.setOnClickListener(this);
    }

    /**
     * Created and filled only in buildFilterPopup, so they are null until the popup has been
     * built.
     */
    private Spinner provinceSpinner = null;
    private Spinner ageSpinner = null;
    private Spinner heightSpinner = null;
    private Spinner incomeSpinner = null;
}
