/*
 * One shared instance maps each task day to its status bean. parseStatus replaces the whole map,
 * and getStatus looks up a day by its key.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.text.TextUtils;

import com.ds.dsll.module.http.bean.response.D8TaskStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task status per calendar day, keyed by the date without dashes.
 */
public enum TaskViewModel {
    Instance;
    public final Map<String, D8TaskStatus.DataBean> calendarStatusMap = new HashMap<>();

    public void parseStatus(List<D8TaskStatus.DataBean> list) {
        // Clearing first drops days missing from the latest response; a null or empty list leaves
        // the map empty.
        calendarStatusMap.clear();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                D8TaskStatus.DataBean bean = list.get(i);
                // Beans with an empty mdate are skipped. A later bean for the same day overwrites
                // an earlier one.
                if (!TextUtils.isEmpty(bean.mdate))
                    calendarStatusMap.put(bean.mdate.replace("-", ""), bean);
            }
        }
    }

    public D8TaskStatus.DataBean getStatus(String day) {
        return calendarStatusMap.get(day);
    }
}
