/*
 * Displays the activity_video_rtmp layout and adds no behaviour of its own.
 */
package com.ds.dsll.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

public class VideoRTMPActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_rtmp);
    }
}
