package com.syvinor.nurseryrhymespro.roomdb;

import androidx.lifecycle.LiveData;

public interface MyListDao {
    /**
     * Returns the row id of the inserted or replaced row.
     */
    long addBorrow(MyListModel borrowItem);

    LiveData getAllBorrowedItems();

    MyListModel getItembyId(String id);

    void deleteBorrow(MyListModel borrowItem);

    void updateBorrow(MyListModel item);

}
