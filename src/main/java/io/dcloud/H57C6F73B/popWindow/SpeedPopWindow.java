/*
 * Shows a right-side popup that offers playback-speed choices from a Float array as up to five
 * radio buttons, with a list adapter that reads the same array. A constructor inflates pop_speed,
 * sets up the window in initPop and looks up the buttons in initView. For the array form, it then
 * labels and reveals the buttons in initDataByArry before setting the content view. Tapping a
 * button or list row sends a label (the value plus "x") and a number to the speedOnclickListner,
 * then dismisses the window. The buttons, the adapter and the click handlers all read infos and
 * currentItem, so infos must be set before any of them use it.
 */
package io.dcloud.H57C6F73B.popWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.utils.LogUtils;

public class SpeedPopWindow extends PopupWindow implements View.OnClickListener{
	private RadioGroup pop_sepeed_group;
	private ListView pop_sepeed_list;
	private RadioButton pop_sepeed_rd1;
	private RadioButton pop_sepeed_rd2;
	private View pop_sepeed_rd2_view;
	private RadioButton pop_sepeed_rd3;
	private View pop_sepeed_rd3_view;
	private RadioButton pop_sepeed_rd4;
	private View pop_sepeed_rd4_view;
	private RadioButton pop_sepeed_rd5;
	private View pop_sepeed_rd5_view;
	
	private String info;
	private Context context;
	private speedOnclickListner speedOnclickListner;
	/**
	 * Values read by index by the buttons and the adapter; the String constructor leaves this
	 * unset.
	 */
	private Float[] infos;
	/**
	 * -1 matches no row, so no row is highlighted until setCurrentItem or a row click sets it.
	 */
	private int currentItem = -1;//列表当前选中Item
	private ClarityPopAdapter adapter;
	
	public SpeedPopWindow(Context context, String info,speedOnclickListner speedOnclickListner) {
		this.speedOnclickListner = speedOnclickListner;
		this.info = info;
		this.context = context;
		// Inflated with a null parent because the popup, not a view hierarchy, hosts it through
		// setContentView.
		View view=LayoutInflater.from(context).inflate(R.layout.pop_speed, null);
		initPop();
		initView(view);
		setContentView(view);
	}
	
	public SpeedPopWindow(Context context, Float[] infos,speedOnclickListner speedOnclickListner) {
		this.speedOnclickListner = speedOnclickListner;
		this.context = context;
		this.infos = infos;
		LogUtils.i("--tag--", "length:"+this.infos.length);
		View view=LayoutInflater.from(context).inflate(R.layout.pop_speed, null);
		initPop();
		initView(view);
		// Must come after initView, because it writes to the button fields that initView fills in.
		initDataByArry();
		setContentView(view);
	}
	
	/**
	 * The buttons are labelled again from the new array, and setting the same adapter again makes
	 * the list reload from it.
	 */
	public void setInfos(Float[] infos){
		this.infos = infos;
		initDataByArry();
		pop_sepeed_list.setAdapter(adapter);
	}
	
	/**
	 * The adapter colors the row at this position, so notifying it redraws the highlight; a value
	 * outside 0 to length-1 leaves every row in the default color.
	 */
	public void setCurrentItem(int clickItem){
		this.currentItem = clickItem;
		adapter.notifyDataSetChanged();
	}
	
	private void initList(View view) {
		
		pop_sepeed_list = view.findViewById(R.id.pop_clarity_list);
		pop_sepeed_list.setVisibility(View.VISIBLE);
		
		adapter = new ClarityPopAdapter();
		pop_sepeed_list.setAdapter(adapter);
		
		pop_sepeed_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The float argument here is the row position, not the speed: for infos {0.5, 1.0,
				// 1.5}, tapping row 2 reports "1.5x" and 2.
				speedOnclickListner.onClick(infos[position]+"x",position);
				currentItem = position;
				LogUtils.i("--tag", "position"+currentItem);
				adapter.notifyDataSetChanged();
				dismiss();
			}
		});
	}

	private void initView(View view) {
		pop_sepeed_group = view.findViewById(R.id.pop_sepeed_group);
		pop_sepeed_group.setVisibility(View.VISIBLE);
		pop_sepeed_rd1 = view.findViewById(R.id.pop_sepeed_rd1);
		pop_sepeed_rd2 = view.findViewById(R.id.pop_sepeed_rd2);
		pop_sepeed_rd3 = view.findViewById(R.id.pop_sepeed_rd3);
		pop_sepeed_rd4 = view.findViewById(R.id.pop_sepeed_rd4);
		pop_sepeed_rd5 = view.findViewById(R.id.pop_sepeed_rd5);
		pop_sepeed_list = view.findViewById(R.id.pop_sepeed_list);
		// A fresh adapter is created here so that setInfos can attach it to the list later.
		adapter = new ClarityPopAdapter();
		pop_sepeed_rd2_view = view.findViewById(R.id.pop_sepeed_rd2_view);
		pop_sepeed_rd3_view = view.findViewById(R.id.pop_sepeed_rd3_view);
		pop_sepeed_rd4_view = view.findViewById(R.id.pop_sepeed_rd4_view);
		pop_sepeed_rd5_view = view.findViewById(R.id.pop_sepeed_rd5_view);
		pop_sepeed_rd1.setOnClickListener(this);
		pop_sepeed_rd2.setOnClickListener(this);
		pop_sepeed_rd3.setOnClickListener(this);
		pop_sepeed_rd4.setOnClickListener(this);
		pop_sepeed_rd5.setOnClickListener(this);
	}
	
	/**
	 * Works from the fifth button down to the first, showing and labelling each button whose index
	 * is within the array; buttons past the end keep whatever visibility they already had. For
	 * infos of length 3, buttons 1 to 3 get text and buttons 4 and 5 are left alone. Button 1 has
	 * no separator view to show.
	 */
	private void initDataByArry() {
				if (infos.length > 4) {
					pop_sepeed_rd5_view.setVisibility(View.VISIBLE);
					pop_sepeed_rd5.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_sepeed_rd5, infos[4]);
				}
				if (infos.length > 3) {
					pop_sepeed_rd4_view.setVisibility(View.VISIBLE);
					pop_sepeed_rd4.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_sepeed_rd4, infos[3]);
				}
				if (infos.length > 2) {
					pop_sepeed_rd3_view.setVisibility(View.VISIBLE);
					pop_sepeed_rd3.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_sepeed_rd3, infos[2]);
				}
				if (infos.length > 1) {
					pop_sepeed_rd2_view.setVisibility(View.VISIBLE);
					pop_sepeed_rd2.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_sepeed_rd2, infos[1]);
				}
				if (infos.length > 0) {
					pop_sepeed_rd1.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_sepeed_rd1, infos[0]);
				}
	}
	
	/**
	 * Checks the button exactly when the value is 1.0 and labels it with the float's string form
	 * plus "x", so 1.0f shows "1.0x" and 1.25f shows "1.25x".
	 */
	private void setRadioButtonText(RadioButton pop_sepeed_rd, float textSpeed) {
		if (textSpeed == 1.0f) {
			pop_sepeed_rd.setChecked(true);
		} else{
			pop_sepeed_rd.setChecked(false);
		}
		pop_sepeed_rd.setText(textSpeed+"x");
	}

	/**
	 * Width is 370 px, and height is MATCH_PARENT. A background drawable is set so outside
	 * touches can dismiss the window on older platform versions.
	 */
	private void initPop() {
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		setWidth(370);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.enterandentrance);
	}
	
	public SpeedPopWindow showPopupWindow(View parent){
		// Anchored to the right edge with a vertical offset of 370 px; returning this lets a
		// caller chain further calls.
		showAtLocation(parent, Gravity.RIGHT, 0, 370);
		return this;
	}
	
	
	public interface speedOnclickListner{
		/**
		 * textSpeed is the displayed label; dataSpeed is the chosen value when a button is tapped,
		 * but the row position when a list row is tapped.
		 */
		void onClick(String textSpeed,float dataSpeed);
	}

	@Override
	public void onClick(View v) {
		// Each button maps to the same position in infos, so button n sends infos[n-1], and its
		// label and value reach the listener before the window closes.
		if (v == pop_sepeed_rd1) {
			speedOnclickListner.onClick(infos[0]+"x",infos[0]);
			dismiss();
		} else if(v == pop_sepeed_rd2){
			speedOnclickListner.onClick(infos[1]+"x",infos[1]);
			dismiss();
		} else if(v == pop_sepeed_rd3){
			speedOnclickListner.onClick(infos[2]+"x",infos[2]);
			dismiss();
		} else if(v == pop_sepeed_rd4){
			speedOnclickListner.onClick(infos[3]+"x",infos[3]);
			dismiss();
		} else if(v == pop_sepeed_rd5){
			speedOnclickListner.onClick(infos[4]+"x",infos[4]);
			dismiss();
		}
	}
	
	private final class ViewHolder {
		TextView mTextView;
	}
	
	/**
	 * Shows one row per entry in infos, reusing recycled rows through ViewHolder and giving only
	 * the row at currentItem the selected color.
	 */
	class ClarityPopAdapter extends BaseAdapter{
		
		public ClarityPopAdapter() {
		}

		@Override
		public int getCount() {
			return infos.length;
		}

		@Override
		public Object getItem(int position) {
			return infos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// A recycled row already carries its ViewHolder in its tag, which saves the
			// findViewById lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pop_clarity_item, parent, false);
				mHolder = new ViewHolder();
				mHolder.mTextView = convertView.findViewById(R.id.pop_clarity_item_type);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			mHolder.mTextView.setText(infos[position]+"x");
			if (position == currentItem) {
				mHolder.mTextView.setTextColor(context.getResources().getColor(R.color.clarity_select));
			} else {
				mHolder.mTextView.setTextColor(context.getResources().getColor(R.color.ffffff));
			}
			
			return convertView;
		}
		
	}
	
}
