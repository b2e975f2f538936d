package com.ds.dsll.old.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Avatar picker without a screen of its own: the user picks a picture from the gallery and crops
 * it in ClipImageActivity. The cropped file's path comes back as the "image" extra with result
 * code 104; backing out of either step returns RESULT_CANCELED.
 */
public class MyPhotoActivity extends AppCompatActivity {
    public static final int RESULT_IMAGE = 104;
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CLIP = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "未找到相册", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        if (uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (requestCode == REQUEST_PICK) {
            Intent clip = new Intent(this, ClipImageActivity.class);
            clip.setData(uri);
            clip.putExtra("type", 1);
            startActivityForResult(clip, REQUEST_CLIP);
        } else if (requestCode == REQUEST_CLIP) {
            // ClipImageActivity answers with a file:// Uri of the cropped picture.
            Intent result = new Intent();
            result.putExtra("image", uri.getPath());
            setResult(RESULT_IMAGE, result);
            finish();
        }
    }
}
