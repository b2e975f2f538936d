/*
 * A CountDownTimer that writes the whole seconds left into a TextView after a msg prefix, and
 * dismisses an optional dialog when it finishes. When a tick's second count reaches "0", it calls
 * the OnMyListener, runs onFinish itself and posts message 0, which the handler turns into
 * cancel(). The constructors differ in which of text view, prefix, dialog and background flag they
 * set.
 */
package com.ds.dsll.old.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ds.dsll.old.utis.LogUtil;

public class MyTimerTick extends CountDownTimer {
	public TextView textView;
	public boolean isSetBackground = false;
	public Dialog dialog;
	public String msg;
	public OnMyListener listener;
	/**
	 * Message 0 cancels the timer on the handler's thread, after the onTick that posted it has
	 * returned.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					cancel();
					LogUtil.e("setProgress==cancel=cancel");
					break;
			}
		}
	};
	public MyTimerTick(TextView text,long millisInFuture, long countDownInterval,Dialog dialog) {
		
		super(millisInFuture, countDownInterval);
		textView = text;
		this.dialog = dialog;
	}
	public MyTimerTick(long millisInFuture, long countDownInterval,Dialog dialog) {
		
		super(millisInFuture, countDownInterval);
		this.dialog = dialog;
		// msg is non-null only after this constructor or the one taking stryz. setButtonInfo skips
		// the text while msg is null or empty.
		msg="";
	}
	public MyTimerTick(TextView text,String stryz, long millisInFuture, long countDownInterval,Dialog dialog) {
		
		super(millisInFuture, countDownInterval);
		textView = text;
		this.dialog = dialog;
		msg=stryz;
	}
	public MyTimerTick(TextView text,long millisInFuture, long countDownInterval, boolean isSet) {
		super(millisInFuture, countDownInterval);
		textView = text;
		isSetBackground = isSet;
	}
	public MyTimerTick(long millisInFuture, long countDownInterval) {
		
		super(millisInFuture, countDownInterval);
	}
	public MyTimerTick(TextView text,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		textView = text;
	}
	@Override
	public void onFinish() {
		if(dialog!=null) {
			dialog.dismiss();
		}
		// The count is empty at the end, so with msg "Resend" the text becomes "Resend(s)".
		setButtonInfo("");
	}
	private void setButtonInfo(String info) {
		if(msg != null && !msg.equals("")) {
			textView.setText(msg+ "(" + info + "s)");
			textView.setTextColor(Color.parseColor("#000000"));
		}
	}
	@Override
	public void onTick(long millisUntilFinished) {
		
		// Integer division truncates: 2999 ms gives "2" and 999 ms gives "0". So the "0" branch
		// runs on a tick with under a second left, before the timer's own onFinish.
		String format = millisUntilFinished / 1000 + "";
		
		setButtonInfo(format);
		
		LogUtil.e("setProgress==time="+format);
		if(format.equals("0")){
			LogUtil.e("setProgress==time22="+format);
			// setOnListener must have been called before this tick.
			listener.myListener();
			onFinish();
			Message message = new Message();
			message.what=0;
			handler.sendMessage(message);
			
		}
		
	}
	
	
	 public interface OnMyListener{
		 public void myListener();
	 }

	public void setOnListener(OnMyListener onListen){
		listener=onListen;
	}
}
