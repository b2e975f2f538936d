/*
 * Copies volume records into new Volume objects and files them by type. A type 1 volume goes into
 * storageList, storage1List and storageAllList as one shared object; any other type goes into
 * storageUsbList and storageAllList. Each set empties all four lists first, and a null input
 * leaves them empty. For example, types 1, 2, 1 give two entries in each type 1 list, one USB
 * entry and three entries in the combined list, in input order.
 */
package com.ds.dsll.manager;

import com.ds.dsll.bean.StorageBean;

import java.util.ArrayList;
import java.util.List;

public class StorageManager {

    public List<StorageBean.Volume> storageList = new ArrayList<>();

    public List<StorageBean.Volume> storage1List = new ArrayList<>();

    public List<StorageBean.Volume> storageUsbList = new ArrayList<>();

    public List<StorageBean.Volume> storageAllList = new ArrayList<>();

    public StorageManager() {

    }

    public void clear() {
        storageList.clear();
        storage1List.clear();
        storageUsbList.clear();
        storageAllList.clear();
    }


    public void setStorageResult(List<StorageBean.Volume> data) {
        clear();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            StorageBean.Volume volume = new StorageBean.Volume();
            if (data.get(i).getType() == 1){
                volume.setId(data.get(i).getId());
                volume.setFree(data.get(i).getFree());
                volume.setTotal(data.get(i).getTotal());
                volume.setPath(data.get(i).getPath());
                volume.setType(data.get(i).getType());
                storageList.add(volume);
                storage1List.add(volume);
                storageAllList.add(volume);
            }else{
                volume.setId(data.get(i).getId());
                volume.setFree(data.get(i).getFree());
                volume.setTotal(data.get(i).getTotal());
                volume.setPath(data.get(i).getPath());
                volume.setType(data.get(i).getType());
                storageUsbList.add(volume);
                storageAllList.add(volume);
            }
        }
    }

    /**
     * Same as setStorageResult; the lists are rebuilt rather than merged.
     */
    public void update(List<StorageBean.Volume> data){
        setStorageResult(data);
    }
}
