/*
 * A dialog fragment that shows a string resource as its main text and, when one is set, a second
 * string as tips. setText and setTips store their ids in the arguments, onCreate reads them back,
 * and initView puts them into the views. The setters must therefore run before the dialog is
 * created.
 */
package com.ds.dsll.utis;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;

public class HomeTextDialog extends BaseDialogFragment {

  public TextView tipsTv;
  @StringRes
  public int textId;
  @StringRes
  public int tipsId;
  public boolean hasTips;

  /**
   * An empty Bundle is set at construction so that setText and setTips can write to getArguments
   * before the dialog is shown.
   */
  public HomeTextDialog() {
    setArguments(new Bundle());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setText and setTips keep their ids in the arguments, so a re-created dialog shows the same
    // text and tips.
    textId = getArguments().getInt("textId");
    tipsId = getArguments().getInt("tipsId");
    // Tips count as set when the key is present; if setText was never called, textId is 0.
    hasTips = getArguments().containsKey("tipsId");
  }

  @Override
  public void initView() {
    super.initView();
    ((TextView) rootView.findViewById(R.id.text)).setText(textId);
    tipsTv = (TextView) rootView.findViewById(R.id.tips);
    // Without tips, the tips view keeps whatever visibility the layout gives it.
    if (hasTips) {
      tipsTv.setVisibility(View.VISIBLE);
      tipsTv.setText(tipsId);
    }
  }

  public void setText(@StringRes int textId) {
    this.textId = textId;
    getArguments().putInt("textId", textId);
  }

  public void setTips(@StringRes int tipsId) {
    this.tipsId = tipsId;
    hasTips = true;
    getArguments().putInt("tipsId", tipsId);
  }

  @Override
  public int getBodyLayoutId() {
    return R.layout.dialog_home_text;
  }
}
