/*
 * Shows the user-editing layout and does nothing beyond inflating it in onCreate.
 */
package com.ds.dsll.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

public class EditUserActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
    }
}
