/*
 * Shows a right-side popup of up to five radio buttons for volume choices taken from a Float
 * array. The constructor inflates pop_voice, sets up the window, looks up the buttons, then
 * reveals and labels them by the array's length before setting the content view. A tapped button
 * sends a label and its value from infos to the VoiceOnclickListner and then dismisses the window.
 */
package io.dcloud.H57C6F73B.popWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.utils.LogUtils;

public class VoicePopWindow extends PopupWindow implements View.OnClickListener{
	private RadioGroup pop_voice_group;
	private ListView pop_voice_list;
	private RadioButton pop_voice_rd1;
	private RadioButton pop_voice_rd2;
	private View pop_voice_rd2_view;
	private RadioButton pop_voice_rd3;
	private View pop_voice_rd3_view;
	private RadioButton pop_voice_rd4;
	private View pop_voice_rd4_view;
	private RadioButton pop_voice_rd5;
	private View pop_voice_rd5_view;
	
	/**
	 * Read by index in both initDataByArry and onClick, where button n uses infos[n-1].
	 */
	private Float[] infos;
	private VoiceOnclickListner voiceOnclickListner;
	
	public VoicePopWindow(Context context,Float[] infos,VoiceOnclickListner voiceOnclickListner) {
		this.voiceOnclickListner = voiceOnclickListner;
		this.infos = infos;
		LogUtils.i("--tag--", "length:"+this.infos.length);
		View view=LayoutInflater.from(context).inflate(R.layout.pop_voice, null);
		initPop();
		initView(view);
		// Runs after initView, which fills in the button fields it uses.
		initDataByArry();
		setContentView(view);
	}

	private void initView(View view) {
		pop_voice_group = view.findViewById(R.id.pop_voice_group);
		pop_voice_group.setVisibility(View.VISIBLE);
		pop_voice_rd1 = view.findViewById(R.id.pop_voice_rd1);
		pop_voice_rd2 = view.findViewById(R.id.pop_voice_rd2);
		pop_voice_rd3 = view.findViewById(R.id.pop_voice_rd3);
		pop_voice_rd4 = view.findViewById(R.id.pop_voice_rd4);
		pop_voice_rd5 = view.findViewById(R.id.pop_voice_rd5);
		pop_voice_list = view.findViewById(R.id.pop_voice_list);
		pop_voice_rd2_view = view.findViewById(R.id.pop_voice_rd2_view);
		pop_voice_rd3_view = view.findViewById(R.id.pop_voice_rd3_view);
		pop_voice_rd4_view = view.findViewById(R.id.pop_voice_rd4_view);
		pop_voice_rd5_view = view.findViewById(R.id.pop_voice_rd5_view);
		pop_voice_rd1.setOnClickListener(this);
		pop_voice_rd2.setOnClickListener(this);
		pop_voice_rd3.setOnClickListener(this);
		pop_voice_rd4.setOnClickListener(this);
		pop_voice_rd5.setOnClickListener(this);
	}
	
	/**
	 * Shows buttons from the fifth down to the first while their index is within the array. Only
	 * the first three get text, and that text is fixed ("1.0x", "2.0x", "3.0x") rather than taken
	 * from the values. Buttons 4 and 5 keep the text from their layout.
	 */
	private void initDataByArry() {
				if (infos.length > 4) {
					pop_voice_rd5_view.setVisibility(View.VISIBLE);
					pop_voice_rd5.setVisibility(View.VISIBLE);
				}
				if (infos.length > 3) {
					pop_voice_rd4_view.setVisibility(View.VISIBLE);
					pop_voice_rd4.setVisibility(View.VISIBLE);
				}
				if (infos.length > 2) {
					pop_voice_rd3_view.setVisibility(View.VISIBLE);
					pop_voice_rd3.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_voice_rd3, infos[2],"3.0x");
				}
				if (infos.length > 1) {
					pop_voice_rd2_view.setVisibility(View.VISIBLE);
					pop_voice_rd2.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_voice_rd2, infos[1],"2.0x");
				}
				if (infos.length > 0) {
					pop_voice_rd1.setVisibility(View.VISIBLE);
					setRadioButtonText(pop_voice_rd1, infos[0],"1.0x");
				}
	}
	
	/**
	 * The check state changes only when the value equals 1.0, and otherwise the button keeps its
	 * current state; the label is the given string whatever the value.
	 */
	private void setRadioButtonText(RadioButton pop_voice_rd, float textVoice, String text) {
		if (textVoice == 1.0f) {
			pop_voice_rd.setChecked(true);
		} else if(textVoice == 1.0f){
			pop_voice_rd.setChecked(false);
		}
		pop_voice_rd.setText(text);
	}

	private void initPop() {
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		// Same size as the speed popup: 370 px wide and the parent's full height.
		setWidth(370);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.enterandentrance);
	}
	
	public VoicePopWindow showPopupWindow(View parent){
		showAtLocation(parent, Gravity.RIGHT, 0, 370);
		return this;
	}
	public interface VoiceOnclickListner{
		void onClick(String textVoice,float dataVoice);
	}

	@Override
	public void onClick(View v) {
		// Buttons 1 to 3 send fixed labels, while buttons 4 and 5 build the label from the value
		// plus "x"; each sends the value from infos at that button's position as the number.
		if (v == pop_voice_rd1) {
			voiceOnclickListner.onClick("音量",infos[0]);
			dismiss();
		} else if(v == pop_voice_rd2){
			voiceOnclickListner.onClick("2.0x",infos[1]);
			dismiss();
		} else if(v == pop_voice_rd3){
			voiceOnclickListner.onClick("3.0x",infos[2]);
			dismiss();
		} else if(v == pop_voice_rd4){
			voiceOnclickListner.onClick(infos[3]+"x",infos[3]);
			dismiss();
		} else if(v == pop_voice_rd5){
			voiceOnclickListner.onClick(infos[4]+"x",infos[4]);
			dismiss();
		}
		
	}
	
}
