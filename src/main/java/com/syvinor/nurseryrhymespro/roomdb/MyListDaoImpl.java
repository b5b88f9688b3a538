/*
 * Stores MyListModel objects in the MyListModel table of a RoomDatabase. The constructor builds
 * three statement adapters that bind a model's fields to insert, delete and update SQL, and each
 * write method runs its adapter inside its own transaction. Both reads turn cursor rows back into
 * models with the same steps: 1/0 becomes a boolean, JSON text becomes the video name list through
 * StringListConverter, and epoch milliseconds become a Date through DateConverter.
 * getAllBorrowedItems returns LiveData that re-runs its query when the table changes, while
 * getItembyId queries once on the calling thread.
 */
package com.syvinor.nurseryrhymespro.roomdb;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class MyListDaoImpl implements MyListDao {
  /**
   * Shared by all three adapters and both queries, so every statement in this class runs against
   * this one database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MyListModel> __insertionAdapterOfMyListModel;

  private final EntityDeletionOrUpdateAdapter<MyListModel> __deletionAdapterOfMyListModel;

  private final EntityDeletionOrUpdateAdapter<MyListModel> __updateAdapterOfMyListModel;

  public MyListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyListModel = new EntityInsertionAdapter<MyListModel>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a model with no id yet is not inserted with key 0;
        // OR REPLACE makes an insert with an existing id overwrite that row.
        return "INSERT OR REPLACE INTO `MyListModel` (`id`,`listName`,`language`,`isContainsSubVideos`,`videoListName`,`date`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyListModel value) {
        // Placeholders are 1-based and follow the column order of the query: 1 id, 2 listName, 3
        // language, 4 isContainsSubVideos, 5 videoListName, 6 date.
        stmt.bindLong(1, value.id);
        if (value.getListName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getListName());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguage());
        }
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false; the readers map any
        // non-zero value back to true.
        _tmp = value.isContainsSubVideos() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The video name list is written as a JSON array string, e.g. a list of "a" and "b"
        // becomes ["a","b"].
        final String _tmp_1 = StringListConverter.fromArrayList(value.getVideoListName());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // Dates are stored as milliseconds since the epoch, and a null date stays NULL in column
        // 6.
        final Long _tmp_2 = DateConverter.toTimestamp(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfMyListModel = new EntityDeletionOrUpdateAdapter<MyListModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched, so the passed model's other fields play no part in which row is
        // removed.
        return "DELETE FROM `MyListModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyListModel value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfMyListModel = new EntityDeletionOrUpdateAdapter<MyListModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint conflict, unlike the insert's REPLACE; the
        // row to change is found through the seventh placeholder.
        return "UPDATE OR ABORT `MyListModel` SET `id` = ?,`listName` = ?,`language` = ?,`isContainsSubVideos` = ?,`videoListName` = ?,`date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyListModel value) {
        // Placeholders 1 to 6 are bound exactly as in the insert adapter.
        stmt.bindLong(1, value.id);
        if (value.getListName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getListName());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguage());
        }
        final int _tmp;
        _tmp = value.isContainsSubVideos() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final String _tmp_1 = StringListConverter.fromArrayList(value.getVideoListName());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toTimestamp(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // The WHERE id gets the same value as the SET id, so an update never changes a row's key,
        // and a model whose id matches no row updates nothing.
        stmt.bindLong(7, value.id);
      }
    };
  }

  /**
   * No extra type converters are reported, because the bind and read code calls the converters
   * directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long addBorrow(MyListModel borrowItem) {
    // Each write follows the same pattern: begin a transaction, run the adapter, mark success, and
    // end the transaction in finally. If the adapter throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId hands the new row's rowid back to the caller.
      long _result = __insertionAdapterOfMyListModel.insertAndReturnId(borrowItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBorrow(MyListModel borrowItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the model's id and runs the DELETE.
      __deletionAdapterOfMyListModel.handle(borrowItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<MyListModel>> getAllBorrowedItems() {
    // Newest date first. SQLite sorts NULL as the smallest value, so rows without a date come
    // last; e.g. rows with dates of 1000 and 2000 ms come back with the 2000 row first.
    final String _sql = "select * from MyListModel Order By date desc";
    // The statement has no arguments and is acquired once, then reused by every re-run of the
    // callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker runs call() again whenever a write touches the MyListModel table and hands the
    // new list to observers; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MyListModel"}, false, new Callable<List<MyListModel>>() {
      @Override
      public List<MyListModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the mapping does not depend on
          // the column order of select *; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfListName = CursorUtil.getColumnIndexOrThrow(_cursor, "listName");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsContainsSubVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "isContainsSubVideos");
          final int _cursorIndexOfVideoListName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoListName");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Sized to the row count up front so the list never has to grow.
          final List<MyListModel> _result = new ArrayList<MyListModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MyListModel _item;
            final String _tmpListName;
            if (_cursor.isNull(_cursorIndexOfListName)) {
              _tmpListName = null;
            } else {
              _tmpListName = _cursor.getString(_cursorIndexOfListName);
            }
            final boolean _tmpIsContainsSubVideos;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsContainsSubVideos);
            // Any non-zero integer counts as true.
            _tmpIsContainsSubVideos = _tmp != 0;
            final ArrayList<String> _tmpVideoListName;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVideoListName)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVideoListName);
            }
            // Gson parses the JSON text back into an ArrayList<String>.
            _tmpVideoListName = StringListConverter.fromString(_tmp_1);
            final Date _tmpDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp_2);
            // The constructor takes no id or language, so both are set after it.
            _item = new MyListModel(_tmpListName,_tmpVideoListName,_tmpIsContainsSubVideos,_tmpDate);
            _item.id = _cursor.getInt(_cursorIndexOfId);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            // This must come after construction: the constructor fills language from
            // ActiveUserType, and this replaces it with the stored value, even when that value is
            // NULL.
            _item.setLanguage(_tmpLanguage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, also when mapping throws, while the statement
          // outlives it.
          _cursor.close();
        }
      }

      // The statement is reused on every re-run of call(), so it is only released here, when
      // the callable is collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public MyListModel getItembyId(String id) {
    final String _sql = "select * from MyListModel where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL is never true in SQL, so the lookup then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Runs on the calling thread, unlike the LiveData query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfListName = CursorUtil.getColumnIndexOrThrow(_cursor, "listName");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsContainsSubVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "isContainsSubVideos");
      final int _cursorIndexOfVideoListName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoListName");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final MyListModel _result;
      // Only the first matching row is mapped; with no match the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpListName;
        if (_cursor.isNull(_cursorIndexOfListName)) {
          _tmpListName = null;
        } else {
          _tmpListName = _cursor.getString(_cursorIndexOfListName);
        }
        final boolean _tmpIsContainsSubVideos;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsContainsSubVideos);
        _tmpIsContainsSubVideos = _tmp != 0;
        final ArrayList<String> _tmpVideoListName;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfVideoListName)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfVideoListName);
        }
        _tmpVideoListName = StringListConverter.fromString(_tmp_1);
        final Date _tmpDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toDate(_tmp_2);
        // As in the list query, id and then the stored language are applied after the constructor
        // has set the active user's language.
        _result = new MyListModel(_tmpListName,_tmpVideoListName,_tmpIsContainsSubVideos,_tmpDate);
        _result.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        _result.setLanguage(_tmpLanguage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement serves one query only, so it is released as soon as the cursor is done,
      // unlike the reused LiveData statement.
      _statement.release();
    }
  }

  @Override
  public void updateBorrow(MyListModel item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all seven placeholders and runs the UPDATE.
      __updateAdapterOfMyListModel.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
