/*
 * Shows a preview image inside an inflated layout, either from a drawable, a bitmap, or a
 * thumbnail looked up by md5. For an md5, it first tries the cached file `<thumbs dir>/<md5>.png`.
 * If the file is missing, it asks the client session for the thumbnail and listens for an event
 * with what 52 whose arg2 equals that md5. pendingMd5 holds the md5 while that request is
 * outstanding. Detaching disposes the listener, and re-attaching re-issues the request if it is
 * still pending.
 */
package com.ds.dsll.nas.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class NasMediaView extends FrameLayout{
    public ImageView preView;
    public Disposable disposable;
    private String pendingMd5;

    public NasMediaView(Context context) {
        this(context,null);
    }

    public NasMediaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NasMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        inflate(context, R.layout.view_nas_media,this);
        preView = findViewById(R.id.preview_img);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A non-null pendingMd5 means a request started but no matching event arrived. If detach
        // disposed the listener, the request is restarted; a still-live listener is left alone so
        // the thumbnail is not requested twice.
        if (pendingMd5 != null && (disposable == null || disposable.isDisposed())) {
            setPreView(pendingMd5);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    public void setPreBitmap(Bitmap bitmap){
        preView.setImageBitmap(bitmap);
    }

    public void setPreView(@DrawableRes int id){
        preView.setImageResource(id);
    }

    public void setPreView(String md5) {
        // Stops any earlier listener, so a thumbnail arriving late for a previously requested md5
        // cannot overwrite the image chosen now.
        if (disposable != null) {
            disposable.dispose();
        }
        // Cleared so that a cache hit leaves nothing pending for onAttachedToWindow to retry.
        pendingMd5 = null;
        // Example: md5 "abc" gives `<thumbs dir>/abc.png`, the same layout PathUtil.getThumbPath
        // is built for.
        String path = PathUtil.getThumbPath() + File.separator + md5 + ".png";
        File file = new File(path);
        if (file.exists()) {
            // BitmapFactory.decodeFile returns null for an undecodable file, in which case
            // setImageBitmap(null) simply clears the preview.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            preView.setImageBitmap(bitmap);
        } else {
            // Recorded before the request so a detach before the reply can still trigger a retry
            // on re-attach.
            pendingMd5 = md5;
            SessionManager.getInstance().clientSession.getThumb(md5);
            disposable = new EventObserver(true) {
                @Override
                public void onEvent(EventInfo event) {
                    // 52: thumbnail for the requested md5 has arrived
                    if (event.what == 52 && md5.equals(event.arg2)) {
                        // The listener disposes itself on the first match, and clearing pendingMd5
                        // stops onAttachedToWindow from requesting again.
                        dispose();
                        pendingMd5 = null;
                        Bitmap bitmap = (Bitmap) event.arg3;
                        preView.setImageBitmap(bitmap);
                    }
                }
            };
        }
    }

}
