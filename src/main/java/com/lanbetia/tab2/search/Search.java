/*
 * Shows a pull-to-refresh list of search results filtered by province, age, height and income
 * spinners. Each spinner listener turns the chosen position into filter fields, where -1 or null
 * means no bound, sets reset to true and asks SearchAdapter to load page 0. onResume also loads
 * page 0 while the adapter is empty. Pull-down calls adapter.refresh(). Pull-up either fetches the
 * next page, or ends the gesture with a "no data" toast once the last page is reached, or runs a
 * short background task that syncs data already loaded.
 */
package com.lanbetia.tab2.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.BaseListActivity;
import com.app.camera.CameraManager;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.lanbetia.model.ModeSearchItem;

import java.util.LinkedList;

public final class Search extends BaseListActivity {
	private PullToRefreshListView mPullRefreshListView;
	SearchAdapter adapter;
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Set to true by every filter change just before page 0 is reloaded, and exposed through
	 * isReset and setReset.
	 */
	private boolean reset=false;
	/**
	 * Position 0 is the header label and position 1 means no limit; later entries map to province
	 * id position-1, so 北京 at position 2 sends "1".
	 */
	String[] provinces = new String[] { "省份", "不限", "北京", "上海", "天津", "重庆",
			"河北", "山西", "河南", "辽宁", "吉林", "黑龙江", "内蒙古", "江苏", "山东", "安徽", "浙江",
			"福建", "湖北", "湖南", "广东", "广西", "江西", "四川", "海南", "贵州", "云南", "西藏", "陕西",
			"甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门" };
	String[] income = new String[] { "收入", "不限", "小于2000元","2000-5000元","5000-10000元","10000-20000元","20000以上" };
	String[] height = new String[] { "身高","不限", "小于160cm","161-165cm","166-170cm","171-175cm","176-180cm","180cm以上" };
	String[] age = new String[] {"不限", "18-25岁","26-35岁","36-45岁","46-55岁","56-65岁"};
	/**
	 * Filter bounds: -1 for a height or age bound, and null for income or province, leave that
	 * side unrestricted.
	 */
	int min_height=-1;
	int max_height=-1;
	int min_age=-1;
	int max_age=-1;
	String min_income=null;
	String province_id=null;
	/**
	 * Replaced in onCreate by the current user's id from UsersManager.
	 */
	String uidOwner="0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initWebPannel(Constants.getAd());
		initSpinner();
		uidOwner=UsersManager.getInstance().getUid();
		LinkedList<ModeSearchItem> _itemList = new LinkedList<ModeSearchItem>();
		adapter=new SearchAdapter(this,_itemList);
		
		// The list view must be stored before any getmPullRefreshListView call below, since the
		// getter would otherwise return null.
		setmPullRefreshListView((PullToRefreshListView) findViewById(R.id.pull_refresh_list));
		ListView actualListView = getmPullRefreshListView().getRefreshableView();
		getmPullRefreshListView().setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						adapter.refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When noData() holds, either another page exists (page_current below
						// pages_total) and getData() fetches it, or NoDataTask ends the gesture
						// and shows the end-of-list toast; otherwise GetDataTask syncs what is
						// already loaded.
						if (adapter.noData()) {
							if(adapter.page_current<adapter.pages_total){
								adapter.getData();
							}else{
								new NoDataTask().execute();
							}
							
						}
						else{
							new GetDataTask().execute();
						}
					}
		});
		getmPullRefreshListView().setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// BOTH enables the pull-down and the pull-up gesture, each handled by the listener above.
		getmPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		AppGlobal.getInstance().topBanner(this, "搜缘");
	}
	/**
	 * Lets other code stop the refresh indicator once an asynchronous load has finished.
	 */
	public void listRefreshComplete() {
		mPullRefreshListView.onRefreshComplete();
	}

	/*******
	 * 上拉时同步已加载的数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The pause is only 2 ms; syncData and onRefreshComplete then run in onPostExecute
				// on the UI thread, after onPullUpToRefresh has returned.
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			adapter.syncData();
			getmPullRefreshListView().onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/*******
	 * 没有数据了
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Same pattern with a 5 ms pause; the refresh indicator is stopped and the toast
				// shown from onPostExecute.
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			getmPullRefreshListView().onRefreshComplete();
			Show.ToastMakeText(Search.this, "没有数据了!", false);
			super.onPostExecute(result);
		}
	}
	
	private void initSpinner(){
		//省份
		Spinner spinner1=(Spinner)findViewById(R.id.search_spinner_item1);
		SpinnerAdapter adapter1=new SpinnerAdapter(this, android.R.layout.simple_spinner_item,provinces);
		spinner1.setAdapter(adapter1);
		
		Spinner spinner2=(Spinner)findViewById(R.id.search_spinner_item2);
		SpinnerAdapter adapter2=new SpinnerAdapter(this, android.R.layout.simple_spinner_item,age);
		spinner2.setAdapter(adapter2);
		
		Spinner spinner3=(Spinner)findViewById(R.id.search_spinner_item3);
		SpinnerAdapter adapter3=new SpinnerAdapter(this, android.R.layout.simple_spinner_item,height);
		spinner3.setAdapter(adapter3);
		Spinner spinner4=(Spinner)findViewById(R.id.search_spinner_item4);
		SpinnerAdapter adapter4=new SpinnerAdapter(this, android.R.layout.simple_spinner_item,income);
		spinner4.setAdapter(adapter4);
		
		spinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header label, so selecting it, including the selection made
				// when the spinner is first laid out, leaves the filter and the list alone.
				if(position<=0) return ;
				if(position>1){
                   // For example, position 3 (上海) gives province_id "2".
                   province_id=(position-1)+"";
                    
				}else{
					province_id=null;
				}
                reset = true;
                adapter.getData(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is "不限" here, so it clears both age bounds and reloads instead of
				// being ignored; with no bounds set (the first layout) onResume loads page one.
				if(position<=0){
					if(min_age==-1 && max_age==-1) return ;
					min_age=-1;
					max_age=-1;
                    reset = true;
                    adapter.getData(0);
					return ;
				}
				// 年龄列表没有标题项，位置0即为“不限”
				if(position>0){
					// Strips the 岁 suffix and splits on the dash, so "26-35岁" at position 2 gives
					// min_age 26 and max_age 35; an entry without a dash leaves both bounds
					// unchanged.
					String[] ages=age[position].replace("岁", "").split("-");
					if(ages.length==2){
						min_age=Integer.parseInt(ages[0]);
						max_age=Integer.parseInt(ages[1]);
					}
				}else{
					min_age=-1;
					max_age=-1;
				}
                reset = true;
                adapter.getData(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position<=0)return ;
				// Bucket positions map to fixed bounds: 2 sets only max_height 160, 3 to 6 set
				// consecutive five-centimetre ranges such as 165 to 170 for position 4, and 7 sets
				// only min_height 180; position 1 clears both.
				if(position>1){
					if(position==2){
						min_height=-1;
						max_height=160;
					}
					if(position==3){
						min_height=160;
						max_height=165;
					}
					if(position==4){
						min_height=165;
						max_height=170;
					}
					if(position==5){
						min_height=170;
						max_height=175;
					}
					if(position==6){
						min_height=175;
						max_height=180;
					}
					if(position==7){
						min_height=180;
						max_height=-1;
					}
				}else{
					min_height=-1;
					max_height=-1;
				}
                reset = true;
                adapter.getData(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner4.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position<=0) return ;
				if(position>1){
					// Income buckets become a 1-based code, so position 2 (小于2000元) sends "1" and
					// position 6 (20000以上) sends "5".
					min_income=(position-1)+"";
				}else{
					min_income=null;
				}
                reset = true;
                adapter.getData(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Shows each filter compactly in the closed spinner and larger in its dropdown, keeping its
	 * own reference to the label array for both views.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {
        Context context;
        String[] items = new String[] {};
        public SpinnerAdapter(final Context context, final int textViewResourceId, final String[] objects)
        {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }
        
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the list supplies one and inflates the platform dropdown
            // layout only when it does not.
            if(convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            
            TextView tv  = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextSize(20);
            
            return convertView;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	if(convertView == null)
        	{
        		LayoutInflater inflater = LayoutInflater.from(context);
        		convertView = inflater.inflate(R.layout.search_drop_item, parent, false);
        	}
        	
        	TextView tv  = (TextView)convertView.findViewById(R.id.search_drop_textview_item);
			// The closed spinner adds a ▼ marker and uses 12sp text, against 20sp in the dropdown
			// rows.
			tv.setText(items[position]+"▼");
			tv.setTextSize(12);
        	
        	return convertView;
        }
    }
	
	/**
	 * Opens UserDetails for the given user, passing the id under the "uid" extra.
	 */
	void transfer(String uid){
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        intent.putExtras(bundle);
        intent.setClass(this,UserDetails.class);
        startActivity(intent);
	}
	public PullToRefreshListView getmPullRefreshListView() {
		return mPullRefreshListView;
	}
	public void setmPullRefreshListView(
			PullToRefreshListView mPullRefreshListView) {
		this.mPullRefreshListView = mPullRefreshListView;
	}
	public boolean isReset() {
		return reset;
	}
	public void setReset(boolean reset) {
		this.reset = reset;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads page 0 only while the adapter holds no items, so returning to an already populated
		// list keeps its contents.
		if(adapter.getItemCount()<=0){
			adapter.getData(0);
		}
		Constants.isAvateDialogShow=false;
		new CameraManager(this);
	}
	
}
