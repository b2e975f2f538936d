/*
 * Holds a Boolean LiveData saying whether a dialog is shown; getDialogLiveData returns that same
 * instance, which stays null until a value is set.
 */
package com.ds.dsll.module.base.dialog;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class BaseDialogViewModel extends AndroidViewModel {
    public BaseDialogViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> isDialogShow=new MutableLiveData<>();

    public MutableLiveData<Boolean> getDialogLiveData() {
        return isDialogShow;
    }
}
