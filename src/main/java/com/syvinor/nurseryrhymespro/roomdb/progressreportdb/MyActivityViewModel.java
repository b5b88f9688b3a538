/*
 * Exposes every my_activity_table row to the UI as LiveData.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;

import java.util.List;

public class MyActivityViewModel extends AndroidViewModel {


    private final LiveData<List<MyActivity>> itemMyActivityList;

    public MyActivityViewModel(Application application) {
        super(application);
        // Queried once per ViewModel, so all observers share this LiveData, which Room refreshes
        // whenever the table changes.
        itemMyActivityList = AppDatabase.getDatabase().daoProgress().getAllMyActivity();
    }

    public LiveData<List<MyActivity>> getMyActivityList() {
        return itemMyActivityList;
    }

}
