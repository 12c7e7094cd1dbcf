/*
 * Shows two kinds of dialog and reports the user's choice through a callback interface. showSheet
 * opens a bottom-aligned sheet with two tappable rows that report 0 or 1. showWheel opens a
 * centred dialog with two linked wheels, where the second wheel's entries depend on the first
 * wheel's position. createProvinceCity and updateWheelSecond keep the two wheels in step, using
 * the shared scrolling flag, and ProvinceAdapter supplies string items to each wheel. Each call
 * builds and shows a new Dialog and returns it, so the caller can dismiss it later.
 */
package com.app.widget.expansion;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravio.main.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 底部弹出框窗口
 */
public class ActionSheet {
	/**
	 * Set while the first wheel is being dragged so that per-step change events do not rebuild the
	 * second wheel. It is an instance field on the shared singleton, so every wheel dialog opened
	 * through getInstance uses the same flag.
	 */
	private boolean scrolling;
	
	private static ActionSheet actionSheet = null;
	
	/**
	 * Lazily creates one shared instance. There is no synchronization, so this is meant to be
	 * called from a single thread.
	 */
	public static ActionSheet getInstance() {
		if (actionSheet == null) {
			actionSheet = new ActionSheet();
		}
		return actionSheet;
	}
	
	/**
	 * 弹出的选择框
	 */
	public Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected, String title) {
		final Dialog dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.delete_dialog, null);
		layout.setMinimumWidth(10000);
		TextView mContent = (TextView)layout.findViewById(R.id.content);
		TextView mCancel = (TextView)layout.findViewById(R.id.cancel);
		TextView title_ms = (TextView)layout.findViewById(R.id.title);
		title_ms.setText(title);

		mContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The content row reports 0 and the cancel row reports 1. The callback runs before
				// the dialog is dismissed.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		// Pushes the edited params (left offset, y offset, bottom gravity) to the dialog window
		// before the content is set and the dialog is shown.
		dlg.onWindowAttributesChanged(lp);
		// Touching outside does not close the sheet, so it closes through one of the two rows, or
		// through whatever default cancel the Dialog keeps.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		
		dlg.show();
		return dlg;
	}
	
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}
	
	public interface OnActionWheelSelected
	{
		/**
		 * Receives the text of the current entry on each wheel: the first-wheel value, then the
		 * matching second-wheel value.
		 */
		public void select(String firstResult ,String secondResult);
	}
	

	/**
	 * 弹出滚轮选择框
	 * @param context
	 * @param actionwheelSelected //点击传递回调地址
	 * @param title //标题栏名称
	 * @param first_res //第一条滚筒
	 * @param second_res //第二条滚筒
	 * @return
	 */
	public Dialog showWheel(Context context, final OnActionWheelSelected actionwheelSelected, String title, final String[] first_res, final String[][] second_res ){
		final Dialog dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_wheel, null);
		layout.setMinimumWidth(10000);
		TextView okView = (TextView)layout.findViewById(R.id.dialog_wheelview_ok);
		TextView title_ms = (TextView)layout.findViewById(R.id.title);
		final WheelView firstwheel = (WheelView)layout.findViewById(R.id.wheelview_first);
		final WheelView secondwheel = (WheelView)layout.findViewById(R.id.wheelview_second);
		// second_res must be parallel to first_res: second_res[i] holds the second-wheel entries
		// for first_res[i]. For example, first_res = {"A","B"} needs second_res of length 2.
		createProvinceCity(context, firstwheel, secondwheel, first_res, second_res);
		// 点击标题栏传送省市
		title_ms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int wheel1 = firstwheel.getCurrentItem();
				int wheel2 = secondwheel.getCurrentItem();
				String provinces = first_res[wheel1];
				// The second index is only valid if the second wheel currently shows
				// second_res[wheel1], which updateWheelSecond ensures after each change of the
				// first wheel.
				String city = second_res[wheel1][wheel2];
				actionwheelSelected.select(provinces, city);
			}
		});
		// 点击确定传送省市并关闭
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int wheel1 = firstwheel.getCurrentItem();
				actionwheelSelected.select(first_res[wheel1], second_res[wheel1][secondwheel.getCurrentItem()]);
				dlg.dismiss();
			}
		});
		
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		
		dlg.show();
		return dlg;
	}

	private void createProvinceCity(final Context context,final WheelView wheelFirst,final WheelView wheelSecond,final String[] wheelfirstvalues,final String[][] wheelsocondvalues)
	{
		// With either wheel missing from the layout, no adapters or listeners are attached.
		if(wheelFirst == null || wheelSecond == null)
		{
		  return;
		}
		// The first wheel shows 3 rows at once and the second shows 5.
		wheelFirst.setVisibleItems(3);
		final ProvinceAdapter provinceAdapter = new ProvinceAdapter(context,wheelfirstvalues);
		wheelFirst.setViewAdapter(provinceAdapter);
		
		wheelSecond.setVisibleItems(5);
		wheelFirst.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// During a drag this is skipped, and the rebuild happens once in
				// onScrollingFinished with the final position.
				if(!scrolling)
				{
				  updateWheelSecond(context,wheelSecond,wheelsocondvalues,newValue);
				}
			}
		});
		wheelFirst.addScrollingListener(new OnWheelScrollListener(){

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateWheelSecond(context, wheelSecond, wheelsocondvalues, wheelFirst.getCurrentItem());
			}
		});
		// Starts the first wheel on its second entry (index 1) rather than the first.
		wheelFirst.setCurrentItem(1);
	}
		
		/**
		 * 更新第二个滚轮中的数据
		 * @param context
		 * @param wheelsocond
		 * @param index
		 */
		private void updateWheelSecond(Context context,WheelView wheelsocond,String[][] wheelsocondvalues,int index)
		{
			 // A new adapter is built over wheelsocondvalues[index] on each change. The position
			 // is reset to 0 so an old index cannot point past a shorter new array, for example
			 // index 4 after switching to a 2-entry list.
			 ProvinceAdapter provinceAdapter = new ProvinceAdapter(context, wheelsocondvalues[index]);
			 wheelsocond.setViewAdapter(provinceAdapter);
			 wheelsocond.setCurrentItem(0);
		}
		
	private class ProvinceAdapter extends AbstractWheelTextAdapter
	{
		/**
		 * The backing array is read directly by getItemsCount and getItemText, so it must be
		 * non-null before the wheel asks for items.
		 */
		String[] items;
		public void setItems(String[] items) {
			this.items = items;
		}
		protected ProvinceAdapter(Context context,String[] items)
		{
			// Each row is inflated from user_center_wheelitem, and its text goes into the view set
			// by setItemTextResource.
			super(context, R.layout.user_center_wheelitem, NO_RESOURCE);
			setItemTextResource(R.id.wheelview_itemname);
			this.items = items;
		}
		@Override
		public View getItem(final int index, View cachedView, final ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		@Override
		public int getItemsCount() {
			return items.length;
		}
		@Override
		protected CharSequence getItemText(final int index) {
			return items[index];
		}
	}
}
