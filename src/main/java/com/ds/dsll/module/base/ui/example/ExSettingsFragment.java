/*
 * Example preference screen inflated from the root_preferences XML, starting at rootKey when a key
 * is given.
 */
package com.ds.dsll.module.base.ui.example;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.ds.dsll.R;

public class ExSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }
}
