/*
 * Shows the product-category screen, binding a sort ListView, a product GridView and three header
 * icons. The activity registers itself as the click listener for the icons. Only the back icon has
 * an action: it finishes the screen.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.ProductAdapter;
import com.ds.dsll.adapter.ProductSortAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseProductActivity extends AppCompatActivity implements View.OnClickListener {

    public GridView grid_cpfl_choose;
    public ImageView img_cpfl_back;
    public ImageView img_cpfl_lanya;
    public ImageView img_cpfl_saosao;
    public Intent intent;
    public ListView list_cpfl_sort;
    public ProductAdapter productAdapter;
    public ProductSortAdapter productSortAdapter;
    public TextView tv_cpfl_choose;
    /**
     * Both lists are final, so their references cannot change, though their contents can.
     */
    public final List<Map<String, String>> sortList = new ArrayList<>();
    public final List<Map<String, String>> productList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sort);
        initData();
    }

    private void initData() {
        img_cpfl_back = (ImageView) findViewById(R.id.img_cpfl_back);
        img_cpfl_saosao = (ImageView) findViewById(R.id.img_cpfl_saosao);
        img_cpfl_lanya = (ImageView) findViewById(R.id.img_cpfl_lanya);
        list_cpfl_sort = (ListView) findViewById(R.id.list_cpfl_sort);
        tv_cpfl_choose = (TextView) findViewById(R.id.tv_cpfl_choose);
        grid_cpfl_choose = (GridView) findViewById(R.id.grid_cpfl_choose);

        img_cpfl_back.setOnClickListener(this);
        img_cpfl_saosao.setOnClickListener(this);
        img_cpfl_lanya.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the back icon's id has a case; taps on the scan and Bluetooth icons fall to default
        // and do nothing.
        switch (view.getId()) {
            case R.id.img_cpfl_back:
                finish();
                break;
            default:
                break;
        }
    }
}
