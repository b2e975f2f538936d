/*
 * Holds one process-wide list of picked LocalFiles, shared by the document list and its activity.
 * addSelectResult skips an entry the list already contains, but addAllSelectResult adds without
 * that check. getSelectedResult returns the live list, so callers that remove from it change the
 * shared state directly.
 */
package com.ds.dsll.product.nas.selector;

import java.util.ArrayList;

public class FileSelectedManager {
    public static final ArrayList<LocalFile> selectedResult = new ArrayList<>();

    public static synchronized void addSelectResult(LocalFile localFile) {
        if (!selectedResult.contains(localFile)) {
            selectedResult.add(localFile);
        }
    }


    public static synchronized void addAllSelectResult(ArrayList<LocalFile> list) {
        selectedResult.addAll(list);
    }

    public static synchronized ArrayList<LocalFile> getSelectedResult() {
        return selectedResult;
    }


    public static synchronized void clearSelectResult() {
        if (selectedResult.size() > 0) {
            selectedResult.clear();
        }
    }

    public static int getSelectCount() {
        return selectedResult.size();
    }
}
