/*
 * Declares insert, update, delete and id lookup of MyListModel rows, plus an observable list of
 * all rows.
 */
package com.syvinor.nurseryrhymespro.roomdb;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface MyListDao {
    long addBorrow(MyListModel borrowItem);

    LiveData<List<MyListModel>> getAllBorrowedItems();

    MyListModel getItembyId(String id);

    void deleteBorrow(MyListModel borrowItem);

    void updateBorrow(MyListModel item);

}
