/*
 * Lists nearby Wi-Fi networks, one row per network name, and returns the tapped network's SSID to
 * the caller under RESULT_KEY_SSID with RESULT_OK. On creation it turns Wi-Fi on if it is off. It
 * then reads scan results once fine-location permission is held, requesting that permission with
 * code 1001 when it is missing. Pull-to-refresh repeats the permission check and the read. The
 * shown list merges results that share an SSID and keeps the strongest signal.
 */
package com.ds.dsll.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.adapter.WifiListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WifiDetailActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Extra key under which the chosen SSID is returned in the result intent.
     */
    public static final String RESULT_KEY_SSID = "key_ssid";

    public WifiManager wifiManager;

    public RecyclerView wifiListView;
    public WifiListAdapter adapter;
    /**
     * Merged scan results last given to the adapter. A new list replaces it on each non-empty
     * read.
     */
    public List<ScanResult> nlist;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        initView();
        initData();
        // Runs after initData so wifiManager is set before getWifiList uses it.
        checkLocation();
    }

    private void initData() {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        openWifi();
    }

    private void initView() {
        ImageView barBack = findViewById(R.id.bar_back);
        TextView barTitle = findViewById(R.id.bar_title);
        barTitle.setText(R.string.select_wifi_network);
        barTitle.setTextSize(18);

        barBack.setOnClickListener(this);

        wifiListView = findViewById(R.id.wifi_list);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        wifiListView.setLayoutManager(manager);
        adapter = new WifiListAdapter(new WifiListAdapter.OnItemClick() {
            @Override
            public void onClick(ScanResult wifiInfo) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_SSID, wifiInfo.SSID);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        wifiListView.setAdapter(adapter);

        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bar_back) {
            finish();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh indicator stops at once. The list then updates from whatever scan results
        // the system holds at that moment.
        refreshLayout.finishRefresh(true);
        checkLocation();
    }

    private void checkLocation() {
        // Scan results need location permission. Without it the list stays empty until the user
        // grants the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        } else {
            getWifiList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            // A denied request, or a cancelled one with empty grantResults, leaves the list as it
            // was.
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                getWifiList();
            }
        }

    }

    private void getWifiList() {
        List<ScanResult> list = wifiManager.getScanResults();
        // An empty read returns early and keeps the previous list on screen instead of clearing
        // it.
        if (list == null || list.size() <= 0) {
            return;
        }
        // 合并
        nlist = new ArrayList<>();
        // Keeps each SSID at its first-seen position and swaps in a stronger duplicate. Example: A
        // at -70, B at -60 and A at -50 yield [A at -50, B at -60], because level is in dBm and
        // -50 is the stronger signal.
        for (int i = 0; i < list.size(); i++) {
            int index = getItemPosition(nlist, list.get(i));
            if (index != -1) {
                if (nlist.get(index).level < list.get(i).level) {
                    nlist.remove(index);
                    nlist.add(index, list.get(i));
                }
            } else {
                nlist.add(list.get(i));
            }

        }
        adapter.setList(nlist);

    }

    /**
     * Linear search by exact SSID text that returns the first matching index or -1. This makes the
     * merge quadratic in the number of results.
     */
    private int getItemPosition(List<ScanResult> list, ScanResult wifiInfo) {
        for (int i = 0; i < list.size(); i++) {
            if (wifiInfo.SSID.equals(list.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 判断wifi是否打开,没有打开的话自动打开
     */
    private void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            // Requests Wi-Fi on without waiting for it to start, so the first scan read may still
            // find no results.
            wifiManager.setWifiEnabled(true);
        }
    }
}
