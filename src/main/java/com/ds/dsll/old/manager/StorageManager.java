/*
 * Sorts a list of storage volumes into per-kind lists. setStorageResult empties all four lists,
 * then copies each input volume into a new Volume. Type 1 goes to storageList, storage1List and
 * storageAllList, and any other type goes to storageUsbList and storageAllList. update just calls
 * it, so each call replaces the previous contents.
 */
package com.ds.dsll.old.manager;

import com.ds.dsll.old.bean.StorageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储信息
 */
public class StorageManager {

    public List<StorageBean.Volume> storageList ;

    public List<StorageBean.Volume> storage1List ;//内置存储
    public List<StorageBean.Volume> storageUsbList ;//外置存储
    public List<StorageBean.Volume> storageAllList ;

    public StorageManager() {
        storageList = new ArrayList<>();

        storage1List = new ArrayList<>();

        storageUsbList = new ArrayList<>();

        storageAllList = new ArrayList<>();
    }

    public void clear(){
        storageList.clear();

        storage1List.clear();

        storageUsbList.clear();

        storageAllList.clear();

    }

    /**
     * 存储信息
     *
     * @param storageResult
     */
    public void setStorageResult(List<StorageBean.Volume> storageResult) {
        clear();
        // A null input leaves all four lists empty.
        if (storageResult == null)
            return;
        for (int i = 0; i < storageResult.size(); i++) {
            // A copy is stored, so later changes to the input objects do not reach these lists,
            // and one copy is shared by every list it is added to. Example: input [type 1 A, type
            // 2 B] gives storageList=[A'], storage1List=[A'], storageUsbList=[B'] and
            // storageAllList=[A', B'].
            StorageBean.Volume volume = new StorageBean.Volume();
            if (storageResult.get(i).getType() == 1) {
                volume.setId(storageResult.get(i).getId());
                volume.setFree(storageResult.get(i).getFree());
                volume.setTotal(storageResult.get(i).getTotal());
                volume.setPath(storageResult.get(i).getPath());
                volume.setType(storageResult.get(i).getType());

                storageList.add(volume);
                storage1List.add(volume);
                storageAllList.add(volume);
            } else {
                volume.setId(storageResult.get(i).getId());
                volume.setFree(storageResult.get(i).getFree());
                volume.setTotal(storageResult.get(i).getTotal());
                volume.setPath(storageResult.get(i).getPath());
                volume.setType(storageResult.get(i).getType());

                storageUsbList.add(volume);
                storageAllList.add(volume);
            }
        }
    }

    public void update(List<StorageBean.Volume> bean){
        setStorageResult(bean);
    }
}
