/*
 * Base class for the app's pop-up dialogs. Each constructor stores the host activity, gravity and
 * window animation style, and then init applies them, asks the subclass for its content through
 * getView, and stretches the window to the full display width. onContentChanged repeats the width
 * and gravity step whenever content is set again.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.H57C6F73B.R;

/**
 * 类描述：
 *        底部弹窗的父类         
 */
public abstract class BottomDialog extends Dialog{
	
	protected Activity context;
	private View view;
	
	private int gravity = Gravity.BOTTOM;
	private int style = R.style.AnimUp; //默认动画类型为从底部向上


	/**
	 * init runs inside this constructor, so a subclass's getView executes before the subclass's
	 * own field initializers and constructor body. Only the protected context is ready at that
	 * point, and any subclass field that has an initializer is reset after getView returns.
	 */
	public BottomDialog(Activity context) {
		super(context,R.style.bottom_dialog);
		this.context = context;
		init();
	}
	
	public BottomDialog(Activity context, int gravity) {
		super(context,R.style.bottom_dialog);
		this.context = context;
		this.gravity = gravity;
		init();
	}
	
	public BottomDialog(Activity context, int style, int gravity) {
		super(context,R.style.bottom_dialog);
		this.gravity = gravity;
		this.context = context;
		this.style = style;
		init();
	}

	public BottomDialog(FragmentActivity context, int gravity) {
		super(context,R.style.bottom_dialog);
		this.context = context;
		this.gravity = gravity;
		init();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = context.getWindowManager().getDefaultDisplay().getWidth();
		getWindow().setAttributes(params);	
		getWindow().setGravity(gravity);
	}
	
	private void init(){
		Window window = getWindow();
		window.setGravity(gravity);

		window.setWindowAnimations(style);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		view = getView();
		
		//给dialog内容设置布局
		setContentView(view);
		
		//跟据屏幕分辨率设置有效宽度
		Display display = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = display.getWidth();
		getWindow().setAttributes(params);	


	}
	
	/**
	 * 获取需要显示的view界面
	 * @return
	 */
	public abstract View getView();
		
}
