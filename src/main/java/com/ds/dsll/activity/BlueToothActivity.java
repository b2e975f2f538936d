/*
 * Shows the activity_blue_tooth layout and holds no state or handlers of its own.
 */
package com.ds.dsll.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

public class BlueToothActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth);
    }
}
