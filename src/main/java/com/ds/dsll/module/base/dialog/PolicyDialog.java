/*
 * Dialog that shows the privacy policy text with the link string inserted at its placeholder;
 * tapping the link opens SecretAgreementActivity.
 */
package com.ds.dsll.module.base.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.SecretAgreementActivity;

public class PolicyDialog extends BaseDialogFragment {


    @Override
    public int getBodyLayoutId() {
        return R.layout.privacy_view;
    }

    @Override
    public void initView() {
        super.initView();
        Context context = getContext();
        String content = context.getString(R.string.splash_privacy_policy);
        // The index is taken before replace, so it marks where the link text starts in the new
        // string. For example, with the placeholder at 10 and a 6-character link, the spans cover
        // 10 to 16.
        int startIndex = content.indexOf("%1$s");
        String link = context.getString(R.string.privacy_link);
        content = content.replace("%1$s", link);
        SpannableString spannableString = new SpannableString(content);
        // A missing placeholder (-1) or one at index 0 leaves the text without spans. replace
        // changes every occurrence, but only the first one gets the spans.
        if (startIndex > 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(context, SecretAgreementActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
            }, startIndex, startIndex + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, startIndex + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView contentTv = rootView.findViewById(R.id.content);
        contentTv.setText(spannableString);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the link only
        // looks clickable.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
