/*
 * Lists the visitors of the signed-in user's profile in a pull-to-refresh list whose rows and
 * paging state live in UserCenterVisitAdapter. onCreate starts the adapter with an empty list and
 * registers listeners for pulls and for reaching the last row. It then asks the adapter for the
 * first page of visits. Pulling down calls adapter.refresh; pulling up or reaching the end either
 * loads another page, runs a short task that syncs the adapter or ends the refresh with a "no more
 * data" toast. Tapping a row shows a dialog for that visitor and opens UserDetails for them.
 */
package com.lanbetia.tab5.user;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.lanbetia.model.ModeVisitItem;
import com.lanbetia.tab2.search.UserDetails;

import java.util.LinkedList;

public final class UserCenterVisit extends ListActivity {
    private PullToRefreshListView mPullRefreshListView;
    UserCenterVisitAdapter adapter;

    /**
     * Lets code outside the activity stop the list's refresh indicator.
     */
    public void listRefreshComplete() {
        mPullRefreshListView.onRefreshComplete();
    }

    String uidOwner = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.user_center_visit);

        // The "0" default is replaced by the signed-in user's uid from UsersManager.
        uidOwner = UsersManager.getInstance().getUid();

        LinkedList<ModeVisitItem> _itemList = new LinkedList<ModeVisitItem>();
        adapter = new UserCenterVisitAdapter(this, _itemList);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds an abbreviated date-and-time label that the pull header shows as its
                // last-updated time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                new GetDataTask().execute();
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Another page is fetched only when noData() is true and pages remain:
                // page_current 2 of pages_total 3 calls getVisit, while 3 of 3 runs NoDataTask.
                // When noData() is false, GetDataTask syncs the adapter.
                if (adapter.noData()) {
                    if (adapter.page_current < adapter.pages_total) {
                        adapter.getVisit();
                    } else {
                        new NoDataTask().execute();
                    }
                } else {
                    new GetDataTask().execute();
                }
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down hands the reload to the adapter rather than starting one of the
                // tasks.
                adapter.refresh();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same paging rule as the last-item listener.
                if (adapter.noData()) {
                    if (adapter.page_current < adapter.pages_total) {
                        adapter.getVisit();
                    } else {
                        new NoDataTask().execute();
                    }
                } else {
                    new GetDataTask().execute();
                }

            }
        });

        mPullRefreshListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView positions count header rows, so they are subtracted to index _itemList;
                // with one header, position 3 maps to item 2.
                String uid = adapter._itemList.get(position - actualListView.getHeaderViewsCount()).getUid();
                Show.showDialog(UserCenterVisit.this, uid);
                transfer(uid);
            }
        });
        // BOTH enables pull-down and pull-up, so both refresh callbacks can fire.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Requests the first page of visits; the list stays empty until the adapter fills it.
        adapter.getVisit();

        AppGlobal.getInstance().topBannerLeft(this, "访客", "-1");
    }

    private void transfer(String uid) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // UserDetails receives the visitor's id under the key "uid".
        bundle.putString("uid", uid);
        intent.putExtras(bundle);
        intent.setClass(this, UserDetails.class);
        startActivity(intent);
    }

    private void startImagePagerActivity(int position) {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, so the adapter and list views can be updated
            // here.
            adapter.syncData();
            mPullRefreshListView.onRefreshComplete();
            Toast.makeText(UserCenterVisit.this, "已更新数据!", Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }

    }

    private class NoDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Ends the pull indicator without touching the adapter, since there is nothing new to
            // show.
            mPullRefreshListView.onRefreshComplete();
            Toast.makeText(UserCenterVisit.this, "没有数据了!", Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }
}
