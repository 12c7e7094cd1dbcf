/*
 * Provides a composite view for a followers screen. It inflates a layout with a title bar, a grid
 * area, a pull-to-refresh list, a count label and a button. Taps on the title's left item and on
 * the button are forwarded to the IConcernedWidgetView set through setWidgetView, which must be
 * set before either tap. The host supplies adapters and switches between the grid area and the
 * list. Pulling the list in either direction only runs NoDataTask, which ends the refresh
 * indicator without loading anything.
 */
package com.app.widget.expansion;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.lanbetia.tab3.messages.IConcernedView;
import com.lanbetia.tab3.messages.IConcernedWidgetView;
import com.lanbetia.tab3.messages.MessagesFllowerMeAdapter;

public class Concernedwidget extends FrameLayout implements IConcernedView {

	/**
	 * Receives finish and pay; this view itself does no navigation or payment.
	 */
	IConcernedWidgetView widgetView;
		
	public IConcernedWidgetView getWidgetView() {
		return widgetView;
	}

	public void setWidgetView(IConcernedWidgetView widgetView) {
		this.widgetView = widgetView;
	}

	private GridView gridView;
	private PullToRefreshListView listView;
	private TextView txt_concerned_num;
	TextView left,center,right;
	private Button btn_concerned;
	private LinearLayout linear_concerned;
	
	private Context context;

	public Concernedwidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initChild();
	}

	public Concernedwidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initChild();
	}

	/**
	 * This constructor skips initChild, so every child view stays null until initChild is called.
	 * Only the methods that check for null are no-ops before then.
	 */
	public Concernedwidget(Context context) {
		super(context);
		this.context = context;
	}
	
	public void initChild(){
		// Inflates straight into this FrameLayout, so the lookups below search the inflated
		// children.
		View.inflate(context, R.layout.widgetconcerned, this);
		gridView = (GridView)findViewById(R.id.gridview_concerned);
		listView = (PullToRefreshListView) findViewById(R.id.lst_concerned);
		txt_concerned_num = (TextView)findViewById(R.id.txt_concerned_num);
		btn_concerned = (Button)findViewById(R.id.btn_concerned);
		linear_concerned = (LinearLayout)findViewById(R.id.linear_concerned);
		left = (TextView)findViewById(R.id.top_left);
		center = (TextView)findViewById(R.id.top_center);
		// The centre title is forced visible with a fixed label, because the shared top bar layout
		// may hide it.
		center.setVisibility(View.VISIBLE);
		center.setText("关注您的");
		right = (TextView)findViewById(R.id.top_right);
		// BOTH enables pull-down and pull-up. Each one needs onRefreshComplete afterwards, or the
		// indicator stays spinning.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new NoDataTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new NoDataTask().execute();
			}
		});
		// Only the button and the left title item get the click handler; the right title item has
		// none.
		clickAction(btn_concerned);
		clickAction(left);
	}
	
	public void setGroupVisibility(boolean flag){
		// true shows both the grid container and the list, and false hides both.
		if(flag){
			linear_concerned.setVisibility(VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}else{
			linear_concerned.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示grid，隐藏listview
	 */
	public void setGridVisibility(){
		linear_concerned.setVisibility(VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示listview，隐藏grid
	 */
	public void setLinearVisibility(){
		linear_concerned.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	public void clickAction(View view){
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener instance per view, dispatched by id. Any other id is ignored.
				switch (v.getId()) {
				case R.id.top_left:
					finish();
					break;
				case R.id.btn_concerned:
					pay();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 完成
	 */
	@Override
	public void finish(){
		widgetView.finish();
	}

	/**
	 * 刷新listview完成
	 */
	public void refeshComplete(){
		if(listView!=null){
			listView.onRefreshComplete();
		}
	}
	/**
	 * 设置gridview适配器
	 * @param adapter
	 */
	public void setGridAdapter(MessagesFllowerMeAdapter adapter) {
		if(gridView!=null){
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * 设置listview的适配器
	 */
	public void setListAdapter(MessagesFllowerMeAdapter adapter) {
		if(listView!=null){
			listView.setAdapter(adapter);
		}
	}

	/**
	 * A count of zero or below hides the label. For example, num = 3 renders the sentence with a
	 * bold red "3" through Html.fromHtml and shows it.
	 */
	public void txtCountVisibility(int num) {
		if(txt_concerned_num!=null){
			if(num<=0){
				txt_concerned_num.setVisibility(View.GONE);
			}else{
				String txt="当前有<b><font color='red'>"+num+"</font></b>个人关注了你 ";
				txt_concerned_num.setText(Html.fromHtml(txt));
				txt_concerned_num.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void pay() {
		widgetView.pay();
	}
	/**
	 * 结束列表刷新状态
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The short sleep moves completion to onPostExecute on the UI thread, after the
				// pull gesture has entered its refreshing state.
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
