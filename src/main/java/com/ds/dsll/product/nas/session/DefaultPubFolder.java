/*
 * Holds the names of the default public folders and gives each one a fixed integer id through a
 * single lookup map. Top-level names get ids 1 to 17 by position, each subFolderN list gets ids
 * N*10, N*10+1 and so on, and getPubIdByName returns the mapped id or 0.
 */
package com.ds.dsll.product.nas.session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPubFolder {

    /**
     * The full list is the five partyGovFolder names followed by the twelve familyFolder names in
     * the same order, and its index decides every top-level id.
     */
    public static final String[] defaultFolderName = {"思想理论","先进典型","文件汇编","党务知识","专题荟萃","电子族谱","全家福",
            "幸福一家人","家庭证照","荣耀时刻","精彩瞬间","宝宝相册","旅行日记","纪念日","我们毕业了","同学少年","亲友相聚"};
    public static final String[] partyGovFolder = {"思想理论","先进典型","文件汇编","党务知识","专题荟萃"};
    public static final String[] familyFolder = {"电子族谱",
            "全家福", "幸福一家人", "家庭证照", "荣耀时刻", "精彩瞬间", "宝宝相册", "旅行日记", "纪念日", "我们毕业了", "同学少年", "亲友相聚"};

    /**
     * The number in each sublist's name equals a top-level id (9 is the ninth name above), and the
     * list's entries take ids starting at that number times ten.
     */
    public static final List<String> subFolder9 = new ArrayList<>(Arrays.asList("身份证", "户口本", "出生证", "驾照", "结婚证", "房产证", "护照"));

    public static final List<String> subFolder10 = new ArrayList<>(Arrays.asList("奖状证书", "重要合影"));

    public static final List<String> subFolder11 = new ArrayList<>(Arrays.asList("舞台表演", "重要讲话"));

    public static final List<String> subFolder14 = new ArrayList<>(Arrays.asList("生日", "婚礼纪念"));

    public static final List<String> subFolder15 = new ArrayList<>(Arrays.asList("幼儿园", "小学", "初中", "高中", "大学"));

    public static final List<String> subFolder16 = new ArrayList<>(Arrays.asList("青春纪念", "同学会"));

    public static final List<String> subFolder17 = new ArrayList<>(Arrays.asList("生日派对", "婚礼纪实", "同事团建"));

    /**
     * Each block of ten ids can hold at most ten names. The longest sublist has seven (90 to 96),
     * so no block runs into the next one. A name repeated across lists would keep only the id put
     * last.
     */
    public static final Map<String, Integer> pubFolderIdMap = new HashMap<String, Integer>() {
        {
            for (int i = 0; i < defaultFolderName.length; i++) {
                put(defaultFolderName[i], i + 1);
            }
            for (int i = 0; i < subFolder9.size(); i++) {
                put(subFolder9.get(i), i + 90);
            }
            for (int i = 0; i < subFolder10.size(); i++) {
                put(subFolder10.get(i), i + 100);
            }
            for (int i = 0; i < subFolder11.size(); i++) {
                put(subFolder11.get(i), i + 110);
            }
            for (int i = 0; i < subFolder14.size(); i++) {
                put(subFolder14.get(i), i + 140);
            }
            for (int i = 0; i < subFolder15.size(); i++) {
                put(subFolder15.get(i), i + 150);
            }
            for (int i = 0; i < subFolder16.size(); i++) {
                put(subFolder16.get(i), i + 160);
            }
            for (int i = 0; i < subFolder17.size(); i++) {
                put(subFolder17.get(i), i + 170);
            }

        }
    };

    /**
     * Unknown names and null return 0, which no entry uses because ids start at 1.
     */
    public static int getPubIdByName(String name) {
        if (pubFolderIdMap.containsKey(name)) {
            return pubFolderIdMap.get(name);
        }
        return 0;
    }
}
