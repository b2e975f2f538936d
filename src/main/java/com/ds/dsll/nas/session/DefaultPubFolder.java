/*
 * Assigns numeric ids to fixed folder names and looks them up by name. The top-level names get 1
 * to 17 in array order. Each sub-folder list gets its own block starting at ten times its list
 * number, such as 90 for subFolder9. Unknown names map to 0.
 */
package com.ds.dsll.nas.session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPubFolder {
    public static final String[] defaultFolderName ={"思想理论",
            "先进典型",
            "文件汇编",
            "党务知识",
            "专题荟萃",
            "电子族谱",
            "全家福",
            "幸福一家人",
            "家庭证照",
            "荣耀时刻",
            "精彩瞬间",
            "宝宝相册",
            "旅行日记",
            "纪念日",
            "我们毕业了",
            "同学少年",
            "亲友相聚"
    };
    public static final String[] partyGovFolder = {"思想理论","先进典型","文件汇编","党务知识","专题荟萃"};
    public static final String[] familyFolder = {"电子族谱","全家福","幸福一家人","家庭证照","荣耀时刻","精彩瞬间","宝宝相册","旅行日记","纪念日","我们毕业了","同学少年","亲友相聚"};
    public static final List<String> subFolder9 = new ArrayList<>(Arrays.asList("身份证","户口本","出生证","驾照","结婚证","房产证","护照"));
    public static final List<String> subFolder10 = new ArrayList<>(Arrays.asList("奖状证书","重要合影"));
    public static final List<String> subFolder11 = new ArrayList<>(Arrays.asList("舞台表演","重要讲话"));
    public static final List<String> subFolder14 = new ArrayList<>(Arrays.asList("生日","婚礼纪念"));
    public static final List<String> subFolder15 = new ArrayList<>(Arrays.asList("幼儿园","小学","初中","高中","大学"));
    public static final List<String> subFolder16 = new ArrayList<>(Arrays.asList("青春纪念","同学会"));
    public static final List<String> subFolder17 = new ArrayList<>(Arrays.asList("生日派对","婚礼纪实","同事团建"));

    /**
     * Returns 0 when the name is absent, including null, which HashMap accepts as a key but finds
     * no entry for here.
     */
    public static int getPubIdByName(String folderName) {
        if (pubFolderIdMap.containsKey(folderName)) {
            return pubFolderIdMap.get(folderName);
        }
        return 0;
    }

    /**
     * Static fields initialise in textual order, so the arrays and lists above are ready when this
     * block reads them; if a name repeats, the later put wins.
     */
    public static Map<String, Integer> pubFolderIdMap = new HashMap<String, Integer>() {
        {
            int i = 0;
            for (String name : defaultFolderName)
                put(name, ++i);

            // Sub-folder ids are base plus index: the first entry of subFolder9 gets 90 and its
            // seventh gets 96.
            for (i = 0; i < subFolder9.size(); i++)
                put(subFolder9.get(i), i+90);

            for (i = 0; i < subFolder10.size(); i++)
                put(subFolder10.get(i), i+100);

            for (i = 0; i < subFolder11.size(); i++)
                put(subFolder11.get(i), i+110);

            for (i = 0; i < subFolder14.size(); i++)
                put(subFolder14.get(i), i+140);

            for (i = 0; i < subFolder15.size(); i++)
                put(subFolder15.get(i), i+150);

            for (i = 0; i < subFolder16.size(); i++)
                put(subFolder16.get(i), i+160);

            for (i = 0; i < subFolder17.size(); i++)
                put(subFolder17.get(i), i+170);
        }
    };


}
