/*
 * An Android screen that lists search results in a pull-to-refresh list backed by
 * NearbySearchAdapter and filters them with four spinners: province, age, height and income.
 * onCreate builds the spinners, reads the owner's uid, wraps an empty LinkedList in the adapter,
 * wires the list's pull and last-item listeners, and asks the adapter for its first page. Each
 * spinner selection rewrites the filter fields below and then calls adapter.refresh(). The short
 * AsyncTasks move follow-up work to a later UI-thread step, where the list's refreshing state is
 * ended.
 */
package com.lanbetia.tab4.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.BaseListActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.tab2.search.UserDetails;

import java.util.LinkedList;

public final class NearbySearch extends BaseListActivity{
	private final String LOG_TAG = this.getClass().getSimpleName();
	NearbySearchAdapter adapter;
	private TextView header_title;

	/**
	 * In each array, index 0 is the title shown on the closed spinner and index 1 means no limit.
	 * The listeners ignore position 0 and reset their fields on position 1, so reordering or
	 * inserting entries changes the values they derive.
	 */
	String[] provinces = {"省份", "不限", "北京", "上海", "天津", "重庆",
			"河北", "山西", "河南", "辽宁", "吉林", "黑龙江", "内蒙古", "江苏", "山东", "安徽", "浙江", "福建", "湖北", "湖南", "广东", "广西", "江西", "四川",
			"海南", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门", };
	String[] income = {"收入","不限", "小于2000元", "2000-5000元",
			"5000-10000元", "10000-20000元", "20000以上"};
	String[] height = {"身高","不限", "小于160cm", "160-165cm",
			"165-170cm", "171-175cm", "176-180cm", "180cm以上"};
	String[] age = {"年龄","不限", "18-25岁", "26-35岁",
			"36-45岁", "46-55岁", "56-65岁"};

	/**
	 * A value of -1 means that side of the range is open, and null means no filter. These are the
	 * values set when "不限" is picked.
	 */
	int min_height = -1;
	int	max_height = -1;
	int min_age = -1;
	int max_age = -1;
	String min_income = null;
	String province_id = null;
	/**
	 * Holds "0" only until onCreate replaces it with the current owner's uid.
	 */
	String uidOwner = "0";

	private PullToRefreshListView mPullRefreshListView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initSpinner();
		uidOwner = UsersManager.getInstance().getUserOwner().getUid();
		final LinkedList<ModeSearchItem> itemList = new LinkedList<ModeSearchItem>();

		// The adapter receives the list that will hold the result rows. Paging, refresh and sync
		// all go through this adapter instance.
		adapter = new NearbySearchAdapter(this, itemList);

		setmPullRefreshListView((PullToRefreshListView)findViewById(R.id.pull_refresh_list));

		getmPullRefreshListView().setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});

		getmPullRefreshListView().setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// When the adapter holds no rows, it requests the next page while page_current is
				// below pages_total, and otherwise shows the "no more data" toast. When rows
				// exist, it syncs them through GetDataTask.
				if (adapter.getListCount() <=0) {
					if (adapter.page_current < adapter.pages_total) {
						adapter.getData();
					}else{
						new NoDataTask().execute();
					}
				}else {
					new GetDataTask().execute();
				}
			}
		});

		ListView actualListView = getmPullRefreshListView().getRefreshableView();

		// Pulling down restarts the search through adapter.refresh(). Pulling up repeats the
		// paging decision used for the last-item listener, except that emptiness is tested with
		// noData().
		getmPullRefreshListView().setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (adapter.noData()) {
					if (adapter.page_current < adapter.pages_total) {
						adapter.getData();
					}else{
						new NoDataTask().execute();
					}
				}else {
					new GetDataTask().execute();
				}
			}
		});


		getmPullRefreshListView().setAdapter(adapter);

		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// BOTH enables pulling from the top and the bottom, which onPullUpToRefresh needs in order
		// to fire.
		getmPullRefreshListView().setMode(Mode.BOTH);
		// Starts the first load with the filters at their defaults: every field is -1 or null.
		adapter.getData();
		AppGlobal.getInstance().topBanner(this, "搜缘");
	}

    /**
     * The override is empty and does not call super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void showList() {
    }

    /**
     * Lets other code, such as the adapter, hide the list's refresh indicator once its load
     * finishes.
     */
    public void listRefreshComplete() {
		getmPullRefreshListView().onRefreshComplete();
	}

	/**
	 * The spinner IDs map in order to province (item1), age (item2), height (item3) and income
	 * (item4). Each spinner gets a SpinnerAdapter and then a listener.
	 */
	private void initSpinner(){
		Spinner spinner;
		SpinnerAdapter adapter;
		spinner = (Spinner) findViewById(R.id.search_spinner_item1);

		adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, provinces);

		spinner.setAdapter(adapter);

		spinner = (Spinner) findViewById(R.id.search_spinner_item2);
		adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, age);
		spinner.setAdapter(adapter);

		spinner = (Spinner) findViewById(R.id.search_spinner_item3);
		adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, height);
		spinner.setAdapter(adapter);

		spinner = (Spinner) findViewById(R.id.search_spinner_item4);
		adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, income);
		spinner.setAdapter(adapter);

		OnItemSelectedListener spinnerListener;
		Spinner spinner1;
		spinnerListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the title entry and is also a spinner's starting selection, so it
				// triggers no refresh. For example, position 2 (北京) gives province_id "1", and
				// position 1 clears the filter.
				if (position > 0) {
					if (position > 1) {
						province_id = (position - 1) + "";
					}else{
						province_id = null;
					}
					NearbySearch.this.adapter.refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		spinner1 = (Spinner) findViewById(R.id.search_spinner_item1);
		spinner1.setOnItemSelectedListener(spinnerListener);

		spinnerListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					if (position > 1) {
						// The bounds are parsed from the label itself. For example, "26-35岁"
						// becomes "26-35", which splits into min_age 26 and max_age 35. The length
						// check skips any label that does not split into two parts.
						String[] ages = age[position].replace("岁", "").split("-");
						if (ages.length == 2) {
							min_age = Integer.parseInt(ages[0]);
							max_age = Integer.parseInt(ages[1]);
						}
					}else{
						min_age = -1;
						max_age = -1;
					}
					NearbySearch.this.adapter.refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		spinner1 = (Spinner) findViewById(R.id.search_spinner_item2);
		spinner1.setOnItemSelectedListener(spinnerListener);



		spinnerListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					if (position > 1) {
						// Unlike age, the height bounds are hard-coded per position instead of
						// parsed from the labels, and -1 marks an open end. For example, position
						// 2 ("小于160cm") gives max 160 with no minimum, and position 7 gives min
						// 180 with no maximum.
						if (position == 2) {
							min_height = -1;
							max_height = 160;
						}
						if (position == 3) {
							min_height = 160;
							max_height = 165;
						}
						if (position == 4) {
							min_height = 165;
							max_height = 170;
						}
						if (position == 5) {
							min_height = 170;
							max_height = 175;
						}
						if (position == 6) {
							min_height = 175;
							max_height = 180;
						}
						if (position == 7) {
							min_height = 180;
							max_height = -1;
						}
					}else{
						min_height = -1;
						max_height = -1;
					}
					NearbySearch.this.adapter.refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		spinner1 = (Spinner) findViewById(R.id.search_spinner_item3);
		spinner1.setOnItemSelectedListener(spinnerListener);


		spinnerListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					if (position > 1) {
						// Stores the bracket index as a string, not an amount. For example,
						// position 2 ("小于2000元") gives "1" and position 6 gives "5".
						min_income = (position-1)+"";
					}else{
						min_income = null;
					}
					NearbySearch.this.adapter.refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		spinner1 = (Spinner) findViewById(R.id.search_spinner_item4);
		spinner1.setOnItemSelectedListener(spinnerListener);
	}

	/**
	 * Keeps its own reference to the label array so both views can index it by position. Recycled
	 * convertViews are reused, and a view is inflated only when none is passed in.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String>{
		String[] items = new String[] {};
		Context context;
		public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextSize(20);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.search_drop_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.search_drop_textview_item);
			tv.setText(items[position]+"▼");
			tv.setTextSize(12);
			return convertView;
		}
	}

	/**
	 * Opens UserDetails, passing the chosen user's uid under the key "uid".
	 */
	void transfer(String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(NearbySearch.this, UserDetails.class);
		startActivity(intent);
	}

	private void startImagePagerActivity(int position) {
	}

	/**
	 * The 2 ms sleep runs off the UI thread and returns nothing. It only delays onPostExecute, so
	 * the work runs after the listener that started the task has returned.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread. It syncs the adapter's rows first and then stops the list's
			// refreshing animation.
			adapter.syncData();
			getmPullRefreshListView().onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 没有数据了则显示友好提示
	 *
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Waits 5 ms in the background. The refresh indicator is then closed before the toast
		 * appears.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			getmPullRefreshListView().onRefreshComplete();
			Show.ToastMakeText(NearbySearch.this, "没有数据了!", true);
			super.onPostExecute(result);
		}
	}

	/**
	 * The pull-to-refresh list is reached through this accessor everywhere, including inside the
	 * tasks. It is null until onCreate sets it.
	 */
	public PullToRefreshListView getmPullRefreshListView() {
		return mPullRefreshListView;
	}

	public void setmPullRefreshListView(PullToRefreshListView mPullRefreshListView) {
		this.mPullRefreshListView = mPullRefreshListView;
	}
}
