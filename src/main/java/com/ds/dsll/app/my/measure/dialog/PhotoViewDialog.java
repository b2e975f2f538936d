/*
 * Non-cancelable dialog fragment that shows one picked or captured image. The caller hands in the
 * LocalMedia with setPhotoUrl before the view is created. Once the view exists, initView finds the
 * image view, wires the close button and loads the media through Glide. Glide fits the image to
 * the view, rounds its corners and caches all variants on disk.
 */
package com.ds.dsll.app.my.measure.dialog;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

public class PhotoViewDialog extends DialogFragment {
    public LocalMedia localMedia;
    public ImageView photoIv;

    private void initView() {
        View view = getView();
        photoIv = view.findViewById(R.id.iv_photo);
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        new RequestOptions();
        // FitCenter runs first and RoundedCorners then clips the scaled bitmap with a 14-pixel
        // radius, so the rounding is applied at display size rather than to the source image.
        RequestOptions transformation = RequestOptions.bitmapTransform(
                new MultiTransformation<>(new FitCenter(), new RoundedCorners(14)));
        // localMedia must already be set through setPhotoUrl, since it is dereferenced here
        // without a check.
        String availablePath = localMedia.getAvailablePath();
        // Untouched content URIs are loaded as Uri, everything else as a path
        boolean isContentUri = PictureMimeType.isContent(availablePath) && !localMedia.isCut() && !localMedia.isCompressed();
        Object resource = isContentUri ? Uri.parse(availablePath) : availablePath;
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getContext())
                .load(resource)
                .fitCenter()
                .apply(transformation);
        drawableRequestBuilder
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photoIv);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_UpdateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which is why
        // it runs here ahead of returning the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.layout_photo_view_dialog, container, false);

        getDialog().getWindow().setWindowAnimations(R.style.BaseDialogAni);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Back presses and outside taps no longer close the dialog, so the close button is the
        // only way out.
        setCancelable(false);
    }

    /**
     * Only stores the media; it is read once in initView, so calling this after the view is
     * created does not reload the image.
     */
    public void setPhotoUrl(LocalMedia url) {
        this.localMedia = url;
    }
}
