/*
 * Gives UI code a LiveData view of all stored list rows and runs writes off the calling thread.
 * The list is fetched once in the constructor and stays current because the DAO's LiveData
 * re-queries after each write. Add, delete and update go through ListTask, an AsyncTask that picks
 * the DAO call by an action string. addToPlaylistNew instead posts the insert to the handler from
 * getMBgHandler and records the new row id.
 */
package com.syvinor.nurseryrhymespro.roomdb;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

import com.syvinor.commons.viewmodel.BaseViewModel;
import com.syvinor.nurseryrhymespro.fragment.AddToPlaylistFragment;

import logging.Logger;

public class MyListViewModel extends BaseViewModel {
    private static final String ACTION_DELETE = "delete";
    private static final String ACTION_ADD = "add";
    private static final String ACTION_UPDATE = "update";

    private final LiveData<List<MyListModel>> itemAndPersonList;
    private AppDatabase appDatabase;

    public MyListViewModel(Application application) {
        super(application);

        appDatabase = AppDatabase.getDatabase();

        // Fetched once: observers get a fresh list after every write to the table, so nothing
        // needs to fetch it again after add, delete or update.
        itemAndPersonList = appDatabase.myPlayListModel().getAllBorrowedItems();

    }

    public LiveData<List<MyListModel>> getItemAndPersonList() {
        return itemAndPersonList;
    }

    private static class ListTask extends AsyncTask<MyListModel, Void, Void> {

        private AppDatabase db;
        /**
         * Chooses the DAO call in doInBackground; an unknown value makes the task do nothing.
         */
        private String process = "";

        ListTask(AppDatabase appDatabase, String process) {
            db = appDatabase;
            this.process = process;
        }

        @Override
        protected Void doInBackground(final MyListModel... params) {
            // Only params[0] is used, and any further models passed to execute are ignored.
            switch (process) {
                case ACTION_ADD:
                    db.myPlayListModel().addBorrow(params[0]);
                    break;
                case ACTION_DELETE:
                    db.myPlayListModel().deleteBorrow(params[0]);

                    break;
                case ACTION_UPDATE:
                    db.myPlayListModel().updateBorrow(params[0]);
                    break;
                default:
                    break;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public void addBorrow(MyListModel item) {
        new ListTask(appDatabase, ACTION_ADD).execute(item);
    }

    public void addToPlaylistNew(MyListModel item) {
        if (item != null){
            AppDatabase db = appDatabase;
            // Without a database, DAO or handler the item is dropped, and nothing is logged.
            if (db != null && db.myPlayListModel() != null && getMBgHandler() != null) {
                getMBgHandler().post(() -> {
                    long id = db.myPlayListModel().addBorrow(item);
                    Logger.debug("BaseVM", "addToPlaylist:: "+id);
                    // The rowid returned by the insert is stored on AddToPlaylistFragment as the
                    // last selected playlist, which addBorrow does not do.
                    AddToPlaylistFragment.Companion.setLAST_SELECTED_PLAYLIST_ID((int)id);
                });
            }
        }
    }

    public void deleteItem(MyListModel item) {
        new ListTask(appDatabase, ACTION_DELETE).execute(item);
    }

    public void update(MyListModel item) {
        new ListTask(appDatabase, ACTION_UPDATE).execute(item);
    }

}
