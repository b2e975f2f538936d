/*
 * Lists nearby Wi-Fi networks, one entry per SSID, and returns the tapped network's SSID to the
 * caller under RESULT_KEY_SSID with RESULT_OK. initData gets the WifiManager and turns Wi-Fi on if
 * it is off. setDataToView and each pull-to-refresh call checkLocation, which either requests fine
 * location or reads the scan results at once. A grant in onRequestPermissionsResult then reads
 * them. getWifiList keeps the strongest result for each SSID and passes the list to the adapter.
 */
package com.ds.dsll.old.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.adapter.WifiListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WifiDetailActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Result extra key the caller reads to get the chosen SSID.
     */
    public static final String RESULT_KEY_SSID = "key_ssid";

    public WifiManager wifiManager;
    public RecyclerView wifiListView;

    public WifiListAdapter adapter;
    /**
     * Deduplicated scan results last passed to the adapter.
     */
    public List<ScanResult> nlist;

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Reads wifiManager through getWifiList, so initData must already have set it.
        checkLocation();
    }

    @Override
    public void initData() {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        openWifi();
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.select_wifi_network);
        wifiListView = findViewById(R.id.wifi_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        wifiListView.setLayoutManager(layoutManager);
        adapter = new WifiListAdapter(new WifiListAdapter.OnItemClick() {
            @Override
            public void onClick(ScanResult scanResult) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_SSID, scanResult.SSID);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        wifiListView.setAdapter(adapter);
        ((SmartRefreshLayout)findViewById(R.id.refreshLayout)).setOnRefreshListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_detail;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh indicator is closed at once; the list is then rebuilt from the manager's
        // latest scan results.
        refreshLayout.finishRefresh(true);
        checkLocation();
    }

    private void checkLocation() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if(hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 1001 is matched in onRequestPermissionsResult; until then the list is
            // not loaded.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        } else {
            getWifiList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial, or an empty result from a cancelled request, leaves the list unchanged.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getWifiList();
        }
    }

    private void getWifiList() {
        @SuppressLint("MissingPermission") List<ScanResult> list = wifiManager.getScanResults();
        // A null or empty scan leaves the adapter showing its previous list.
        if(list != null && list.size() > 0) {
            nlist = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Keeps one result per SSID at the position where it first appeared, replacing it
                // only with a stronger level. Example: A(-70), B(-50), A(-40) gives [A(-40),
                // B(-50)], since -40 is higher than -70.
                int position = getItemPosition(nlist, list.get(i));
                if(position != -1) {
                    if(nlist.get(position).level < list.get(i).level) {
                        nlist.remove(position);
                        nlist.add(position, list.get(i));
                    }
                } else {
                    nlist.add(list.get(i));
                }
            }
            adapter.setList(nlist);
        }
    }

    /**
     * Linear search that returns the index of the first entry with an equal SSID, or -1 if none
     * matches.
     */
    private int getItemPosition(List<ScanResult> list, ScanResult result) {
        int position = -1;
        for (int i = 0 ; i < list.size(); i++) {
            if(result.SSID.equals(list.get(i).SSID)) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void openWifi() {
        // Turns Wi-Fi on only when it is off, so the scan results can hold networks.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
}
