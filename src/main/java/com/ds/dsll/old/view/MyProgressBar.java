/*
 * Wraps a Dialog that shows a determinate progress bar from 0 to 100, a title line and a cancel
 * text view. Build it with an Activity, then call initDialog to inflate the layout, bind the views
 * and show the dialog stretched to the display width. After that, setProgress moves the bar and
 * rewrites the title. A click on the cancel view hands the dialog to the OnActionSheetSelected
 * listener, while a cancel event on the dialog goes to the OnitemClick given to setOnitemClick.
 */
package com.ds.dsll.old.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ds.dsll.R;

public class MyProgressBar {
	public Activity context;
	public Dialog dialog;
	public ProgressBar pro1;
	public TextView tv_canld;
	public TextView tv_title_progress;
	public OnitemClick onitemClick;

	public MyProgressBar(Activity context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog); 
		// The cancel listener is attached before any OnitemClick exists and reads onitemClick only
		// when a cancel happens, so setOnitemClick has to come first.
		dialog.setOnCancelListener(onCancelListener);
	}
	
	public void colseDialog() {
		dialog.dismiss();
	}
	
	/**
	 * Must run before setProgress, because pro1 and tv_title_progress stay null until the
	 * findViewById calls below.
	 */
	public void initDialog(final OnActionSheetSelected listener){
		View inflate = LayoutInflater.from(context).inflate(R.layout.myprogressbar, null);
		dialog.setContentView(inflate);
		// Back key and outside touches no longer cancel the dialog, so it closes through the
		// cancel view's listener or colseDialog.
		dialog.setCancelable(false);
		pro1 = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		tv_canld=(TextView) dialog.findViewById(R.id.tv_canld);
		tv_title_progress=(TextView) dialog.findViewById(R.id.tv_title_progress);
		
		tv_canld.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onClick(dialog);
			}
		});
		pro1.setIndeterminate(false);
		pro1.setMax(100);
		pro1.setProgress(0);
		dialog.show();
		// The width is applied after show(): the window's attributes are read, widened to the
		// default display's width and written back.
		Display msgDisplay = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = msgDisplay.getWidth();
		dialog.getWindow().setAttributes(p); 
	}
	
	public DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface arg0) {
			onitemClick.dismissclick(arg0);
		}
	};
	
	public boolean isShowing(){
		return dialog.isShowing();
	}

	
	public interface OnActionSheetSelected {
		void onClick(Dialog dialog);
	}
	
	//取消
	public interface OnitemClick{
		void dismissclick(DialogInterface arg0);
	}
	
	public void setOnitemClick(OnitemClick onitemClick) {
		this.onitemClick = onitemClick;
	} 
	/**
	 * 设置当前进度
	 */
	@SuppressLint("SetTextI18n")
	public void setProgress(int progress){
		// Expects 0 to 100, matching setMax(100); for example, 42 fills 42% of the bar and the
		// title ends in "42%".
		pro1.setProgress(progress);
		tv_title_progress.setText("正在更新"+progress+"%");
	}
	

}
