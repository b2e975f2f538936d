/*
 * Tracks a set of input fields and restyles a main button according to whether all of them hold
 * text. Fields are registered with addViews, which attaches this watcher to each one and at once
 * evaluates the current state; after that, each text edit in any field reruns afterTextChanged,
 * which rescans the whole list and picks the incomplete or complete background and text color.
 * setEnabled is a separate path that toggles the button's enabled state with fixed backgrounds and
 * an optional half alpha. removeViews detaches the watcher and drops the list.
 */
package com.ds.dsll.old.view;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;

public class TextInputHelperChange implements TextWatcher {
	
	public final TextView mMainView;

	// 资源id
	public final int resource1;
	public final int resource2;

	public final boolean isAlpha;
	// 输入框的集合
	public List<TextView> mViewSet;
	
	/**
	 * A color of 0 means unset: afterTextChanged then leaves the text color untouched, so a fully
	 * transparent color cannot be applied.
	 */
	public int incompleteTextColor = 0;
	public int completeTextColor = 0;

	public List<CheckBox> mCheBoxViewSet;

	/**
	 * @param mainView
	 *            按钮
	 */
	public TextInputHelperChange(TextView mainView) {
		this(mainView, true, R.drawable.login_btn_bg_hui_selector,
				R.drawable.login_btn_bg_lan_selector);
	}

	/**
	 * 设置按钮Enable
	 * 
	 * @param isEnable
	 */
	@SuppressLint("NewApi")
	public void setEnabled(boolean isEnable) {
		// Changes enabled state, background and alpha.
		if (isEnable == mMainView.isEnabled())
			return;
		// Reached only when the state actually changes, so background and alpha are not reapplied
		// on every call.
		mMainView.setEnabled(isEnable);
		if (isEnable) {
			mMainView.setBackgroundResource(R.drawable.login_btn_bg_lan_selector);
			if (isAlpha)
				mMainView.setAlpha(1f);
		} else {
			mMainView.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
			if (isAlpha)
				mMainView.setAlpha(0.5f);
		}
	}

	/**
	 * @param mainView
	 *            改变的view
	 * @param isAlpha
	 *            是否修改透明度
	 * @param resource1
	 *            输入不完全的背景id
	 * @param resource2
	 *            输入完全的背景id
	 */
	public TextInputHelperChange(TextView mainView, boolean isAlpha,
			int resource1, int resource2) {
		if (mainView == null)
			throw new IllegalArgumentException("The view is empty");
		this.mMainView = mainView;
		this.isAlpha = isAlpha;
		this.resource1 = resource1;
		this.resource2 = resource2;
	} 
	
	public TextInputHelperChange(TextView mainView, boolean isAlpha,
			int resource1, int resource2, int incomplete, int complete) {
		if (mainView == null)
			throw new IllegalArgumentException("The view is empty");
		this.mMainView = mainView;
		this.isAlpha = isAlpha;
		this.resource1 = resource1;
		this.resource2 = resource2;
		this.incompleteTextColor = incomplete;
		this.completeTextColor = complete;
	}

	/**
	 * 增加监听器
	 * 
	 * @param views
	 */
	public void addViews(TextView... views) {
		if (views == null)
			return;
		if (mViewSet == null)
			mViewSet = new ArrayList<TextView>(views.length - 1);
		for (TextView textView : views) {
			textView.addTextChangedListener(this);
			mViewSet.add(textView);
		}

		// Passing null works because the argument is ignored; this applies the button state for
		// the fields' current text right away.
		afterTextChanged(null);

	}

	/**
	 * 增加监听器
	 * 
	 * @param views
	 */
	public void addVies(CheckBox... views) {
		if (views == null)
			return;
		if (mCheBoxViewSet == null)
			mCheBoxViewSet = new ArrayList<CheckBox>(views.length - 1);
		for (CheckBox checkBox : views) {
			// CheckBox is a TextView subclass, so it can take the same watcher.
			checkBox.addTextChangedListener(this);
			mCheBoxViewSet.add(checkBox);

		}

		afterTextChanged(null);

	}

	/**
	 * 移除所有监听器
	 */
	public void removeViews() {
		if (mViewSet == null)
			return;
		for (TextView textView : mViewSet) {
			textView.removeTextChangedListener(this);
		}
		mViewSet.clear();
		// A null list makes afterTextChanged do nothing until addViews runs again.
		mViewSet = null;
	}

	@Override 
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void afterTextChanged(Editable s) {
		if (mViewSet == null)
			return;

		// Example: with two fields, if either one is empty the loop returns with resource1; only
		// when both have text does control reach resource2.
		for (TextView textView : mViewSet) {

			String pwdStr = textView.getText().toString();
			if ("".equals(pwdStr)) {
				mMainView.setBackgroundResource(resource1);
				if(incompleteTextColor != 0)
					mMainView.setTextColor(incompleteTextColor);
				return;
			}
		}

		mMainView.setBackgroundResource(resource2);
		if(completeTextColor != 0)
			mMainView.setTextColor(completeTextColor);
	}

}
