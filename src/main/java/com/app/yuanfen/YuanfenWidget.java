/*
 * Hosts a swipeable card stack, drives it through a CardPresenter and forwards most result
 * callbacks to a host view set with setWidgetView. onInitView creates the presenter lazily,
 * inflates the layout, hands the card container to the presenter and attaches a standard card
 * adapter. onAfterCreate then uses that presenter to load users and check the gender prompt.
 * Swipes, including like and dislike, are throttled by a flag that a background delay task
 * restores 250 ms later. When the container reports that all cards are cleared, users are loaded
 * again.
 */
package com.app.yuanfen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvazo.view.CardContainer;
import com.syvazo.view.StandardCardAdapter;
import com.app.activity.base.BasePresenter;
import com.app.res.R2;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.app.util.AppPrefs;
import com.norravio.main.R;

public class YuanfenWidget extends BaseWidget implements YuanfenCardView {

    /**
     * Receives forwarded callbacks; it is null until setWidgetView runs, and every method that
     * delegates to it needs it set.
     */
    private YuanfenResultView resultView = null;
    private CardPresenter presenter = null;
    private ProgressBar progressBar = null;
    private CardContainer mCardContainer;
    /**
     * False while a swipe is being throttled; it is read in the swipe handlers and reset to true
     * in DelayTask.onPostExecute.
     */
    private boolean buttonEnabled = true;

    public YuanfenWidget(Context context) {
        super(context);
    }

    public YuanfenWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YuanfenWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void searchByProvince(String province) {
        presenter.requestProvinceUsers(getContext(), province);
    }

    @Override
    protected void addViewAction() {

    }

    @Override
    public BasePresenter getPresenter() {
        // Created on the first call with whatever container is set at that moment. onInitView
        // calls this before the container is looked up, so it passes null and the container is set
        // afterwards through setCardContainer.
        if (presenter == null) {
            presenter = new CardPresenter(this, mCardContainer);
        }
        return presenter;
    }

    @Override
    protected void onAfterCreate() {
        // Dereferences the presenter directly, so getPresenter must have run before this.
        presenter.loadUsers(getContext());
        presenter.checkGenderPrompt();
    }

    private void setButtonEnabled(boolean isEnabled) {
        buttonEnabled = isEnabled;
    }

    @Override
    protected void onInitView() {
        getPresenter();
        inflateLayout(R2.layout.card_widget);
        mCardContainer = (CardContainer) findViewById(R2.id.layout_view);
        presenter.setCardContainer(mCardContainer);

        this.progressBar = (ProgressBar) findViewById(R2.id.pgb_wait);
        StandardCardAdapter adapter = new StandardCardAdapter(getContext());
        mCardContainer.setAdapter(adapter);
        mCardContainer.setOnItemClearListener(new CardContainer.OnItemClearListener() {

            @Override
            public void onItemClear() {
                // Refills the stack once every card has been cleared.
                presenter.loadUsers(getContext());
            }
        });
    }

    // Re-enables the swipe actions after a short delay
    private class DelayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeping off the UI thread keeps the interface responsive; any swipe within
                // these 250 ms is ignored.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, the same thread on which the swipe handlers
            // read the flag.
            setButtonEnabled(true);
            super.onPostExecute(result);
        }
    }

    @Override
    public void setWidgetView(BaseView iview) {
        // The cast throws unless the host implements YuanfenResultView.
        this.resultView = (YuanfenResultView) iview;
    }

    @Override
    public void startRequestData() {
        this.resultView.startRequestData();
    }

    @Override
    public void requestDataFinish() {
        this.resultView.requestDataFinish();
        hideProgressBar();
    }

    @Override
    public void requestDataFail(String msg) {
        this.resultView.requestDataFail(msg);
        hideProgressBar();
    }

    @Override
    public void netUnable() {
        hideProgressBar();
        this.resultView.netUnable();
    }

    @Override
    public void netUnablePrompt() {
        this.resultView.netUnablePrompt();
    }

    public void hideProgressBar() {
        // Requires onInitView to have found the progress bar; otherwise progressBar is null here.
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProvince(String province) {
        this.resultView.showProvince(province);
    }

    @Override
    public void showWarning(String msg) {
        this.resultView.showWarning(msg);
    }

    @Override
    public void showInfo(String msg) {
        this.resultView.showInfo(msg);
    }

    @Override
    public void showTip(String msg) {
    }

    @Override
    public void showEmpty() {
        this.resultView.showEmpty();
    }

    @Override
    public void showLoading() {
        this.showProgressBar();
    }

    @Override
    public void hideLoading() {
        this.hideProgressBar();
    }

    @Override
    public void refreshCards() {
        presenter.refreshCards();
    }

    @Override
    public void onSwipeRight() {
        // The flag is set false right after the swipe and a new DelayTask restores it, so a swipe
        // while it is false does nothing.
        if (buttonEnabled) {
            presenter.swipeRight();
            setButtonEnabled(false);
            new DelayTask().execute();
        }
    }

    @Override
    public void onSwipeLeft() {
        if (buttonEnabled) {
            presenter.swipeLeft();
            setButtonEnabled(false);
            new DelayTask().execute();
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void showDialog(String message) {
        // Shown only while the preference flag first is false. Each call builds a new dialog with
        // a transparent window background and a button that dismisses it.
        if (!AppPrefs.getInstance().getBoolean("first")) {
            final Dialog dialog = new Dialog(getContext(), R2.style.PauseDialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View v = LayoutInflater.from(getContext())
                    .inflate(R2.layout.dialog_layout, null);
            TextView txtView_dialog = (TextView) v.findViewById(R2.id.txtView_dialog);
            txtView_dialog.setText(message);
            Button btn = (Button) v.findViewById(R2.id.btn_dialog);
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(v);
            dialog.show();

        }
    }

    public void getDataSuccess() {
        this.hideProgressBar();
    }

    public void reloadCards() {
        presenter.loadUsers(getContext());
    }

    public void checkPresenterData() {
        if (presenter.getCardAdapter() == null) {
        }
    }

    @Override
    public void showName(String name) {
        this.resultView.showName(name);
    }

    @Override
    public void greetSuccess(String msg) {
        this.resultView.greetSuccess(msg);
    }

    @Override
    public void firstGreetSuccess(String msg) {
        this.resultView.firstGreetSuccess(msg);
    }

    @Override
    public void like() {
        // Routed through onSwipeRight so liking obeys the same throttle as a swipe.
        onSwipeRight();
    }

    @Override
    public void dislike() {
        // Routed through onSwipeLeft so disliking shares the swipe throttle.
        onSwipeLeft();
    }

    @Override
    public void setProvince(String province) {
        showProvince(province);
    }

    @Override
    public void onProvinceChanged(String province) {
        showProvince(province);
    }

    /** A province request has started. */
    @Override
    public void showInfo() {
        showProgressBar();
    }

    /** The name on the left opens the province picker. */
    @Override
    public void showGenderPrompt() {
        showName(getContext().getString(R.string.app_select_province));
    }

    @Override
    public void showGreetSuccess(String msg) {
        // Forwards to greetSuccess on the host, the same path as the greetSuccess override.
        this.resultView.greetSuccess(msg);
    }

    /** Greets past the presenter's count are still sent; only the message is the plain warning. */
    @Override
    public void showGreetLimit(String msg) {
        this.resultView.showWarning(msg);
    }
}
