/*
 * Shows a thumbnail for a file identified by its md5. It first looks for a PNG in the local thumbs
 * directory, and if none exists it asks the client session for the thumbnail and listens for event
 * 52 carrying the same md5 and a Bitmap. disposable holds the current subscription and pendingMd5
 * the md5 still awaited. Detaching disposes the subscription, and re-attaching restarts the
 * request for pendingMd5, so a view scrolled off screen stops listening but still completes its
 * load later.
 */
package com.ds.dsll.product.nas.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.product.d8.conncetion.SessionManager;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class NasMediaView extends FrameLayout {

    public ImageView preView;

    /**
     * The current event subscription. Each new setPreView disposes it first, so a late event for
     * an earlier md5 cannot replace the newer image.
     */
    public Disposable disposable;
    /**
     * Non-null only while a network thumbnail is awaited; it is cleared once the matching bitmap
     * arrives.
     */
    private String pendingMd5;

    public NasMediaView(@NonNull Context context) {
        this(context, null);
    }

    public NasMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NasMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_nas_media, this);
        preView = findViewById(R.id.preview_img);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the subscription is disposed, so this re-requests the thumbnail. A
        // subscription that is still live is left alone to avoid a duplicate request.
        if (pendingMd5 != null && (disposable == null || disposable.isDisposed())) {
            setPreView(pendingMd5);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // pendingMd5 is kept here on purpose, so that onAttachedToWindow can resume the load.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    public void setPreBitmap(Bitmap bitmap) {
        preView.setImageBitmap(bitmap);
    }

    /**
     * Builds the path thumbs/<md5>.png: for an md5 of "abc" it looks for abc.png under
     * PathUtil.getThumbPath(). A cached file is decoded synchronously on the calling thread.
     */
    public void setPreView(String md5) {
        if (disposable != null) {
            disposable.dispose();
        }
        // Cleared first so a cache hit does not leave a stale md5 to be reloaded on the next
        // attach.
        pendingMd5 = null;
        String fullPath = PathUtil.getThumbPath() + File.separator + md5 + ".png";
        File file = new File(fullPath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
            preView.setImageBitmap(bitmap);
        } else {
            //联网获取bitmap
            pendingMd5 = md5;
            // The request goes out before the observer is created, and the md5 check below pairs
            // the reply with this view.
            SessionManager.getInstance().clientSession.getThumb(md5);
            disposable = new EventObserver(true) {
                @Override
                public void onEvent(EventInfo eventInfo) {
                    if (eventInfo.what == 52) {
                        // Every thumbnail view receives the same event stream, so only the reply
                        // for this view's md5 is used.
                        if (md5.equals(eventInfo.arg2)) {
                            // Disposing on the first match makes the subscription one-shot.
                            dispose();
                            pendingMd5 = null;
                            Bitmap bitmap = (Bitmap) eventInfo.arg3;
                            preView.setImageBitmap(bitmap);
                        }
                    }
                }
            };
        }

    }

    /**
     * Sets a static drawable directly. Any md5 subscription and pendingMd5 are left as they are.
     */
    public void setPreView(@DrawableRes int resId) {
        preView.setImageResource(resId);
    }


}
