/*
 * Maps rows of the business_apps table to BusinessAppDB objects and back, implementing the
 * abstract BusinessAppDao for Room. The constructor builds four reusable pieces on the shared
 * RoomDatabase: an insert adapter, a delete adapter and an update adapter that both match on id,
 * and a delete-all statement. Each write method wraps one of these in a begin, mark-successful,
 * end transaction sequence. Reads either return a LiveData whose callable runs the SELECT again
 * each time business_apps changes, or run the SELECT once and return the rows. Every read path
 * converts a row the same way: five nullable strings and the secure flag go to the constructor,
 * then id and systemLibId are set through setters.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BusinessAppDao_Impl extends BusinessAppDao {
  // Database handle shared by every adapter and query. Its transaction calls make each write
  // atomic, and its invalidation tracker tells the LiveData queries when to run again.
  private final RoomDatabase __db;

  // Insert adapter used by both _insert overloads. Its compiled statement is built once and reused
  // across calls, so a change to its SQL affects single and batch inserts alike.
  private final EntityInsertionAdapter<BusinessAppDB> __insertionAdapterOfBusinessAppDB;

  // Deletes one row matched by id alone. No other field of the object passed in affects which row
  // goes.
  private final EntityDeletionOrUpdateAdapter<BusinessAppDB> __deletionAdapterOfBusinessAppDB;

  // Rewrites every column of the row whose id equals the object's id, using the same binding
  // layout as the insert for the first eight parameters.
  private final EntityDeletionOrUpdateAdapter<BusinessAppDB> __updateAdapterOfBusinessAppDB;

  // Compiled DELETE for the whole table, reused between calls. Every caller must acquire it and
  // later release it so the next call can use it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBusinessApps;

  public BusinessAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 8 follow the column list in createQuery one for one. Adding, removing or
    // moving a column means changing the query and these binds together.
    this.__insertionAdapterOfBusinessAppDB = new EntityInsertionAdapter<BusinessAppDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflict return -1 instead of throwing, which the DAO's insert
        // relies on. nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR IGNORE INTO `business_apps` (`id`,`name`,`description`,`appIconPath`,`checksum`,`path`,`systemLibId`,`secure`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessAppDB value) {
        // The primitive id is always bound. Combined with the nullif in the query, a new object
        // with id 0 receives the next rowid, while an object with id 7 is stored under 7.
        stmt.bindLong(1, value.getId());
        // A nullable String is bound as SQL NULL when absent, because bindString does not accept
        // null. The same pattern repeats for description, icon path, checksum and path.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getAppIconPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppIconPath());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChecksum());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        // systemLibId is a boxed Long, so an absent value stays NULL in the column instead of
        // turning into 0.
        if (value.getSystemLibId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSystemLibId());
        }
        final int _tmp;
        // SQLite has no boolean type, so secure is stored as 1 for true and 0 for false. The read
        // paths turn any non-zero value back into true.
        _tmp = value.isSecure() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    // The count that handle() returns comes from this statement, so 0 means no row had that id.
    this.__deletionAdapterOfBusinessAppDB = new EntityDeletionOrUpdateAdapter<BusinessAppDB>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `business_apps` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessAppDB value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBusinessAppDB = new EntityDeletionOrUpdateAdapter<BusinessAppDB>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw. The surrounding update() then never reaches
        // setTransactionSuccessful, so the transaction is rolled back.
        return "UPDATE OR ABORT `business_apps` SET `id` = ?,`name` = ?,`description` = ?,`appIconPath` = ?,`checksum` = ?,`path` = ?,`systemLibId` = ?,`secure` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessAppDB value) {
        // Positions 1 to 8 mirror the insert adapter's binds. Both adapters must change together
        // whenever the column list changes.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getAppIconPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppIconPath());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChecksum());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        if (value.getSystemLibId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSystemLibId());
        }
        final int _tmp;
        _tmp = value.isSecure() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // The ninth placeholder is the WHERE id, and it is filled from getId() just like position
        // 1. An update therefore cannot move a row to another id: an object with id 5 yields SET
        // id=5 ... WHERE id=5.
        stmt.bindLong(9, value.getId());
      }
    };
    // Compiled once and kept for reuse; deleteAllBusinessApps is its only user here.
    this.__preparedStmtOfDeleteAllBusinessApps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM business_apps";
        return _query;
      }
    };
  }

  @Override
  protected long _insert(final BusinessAppDB element) {
    // Fails fast if this blocking call is made while a suspending Room transaction is active,
    // before any database work starts.
    __db.assertNotSuspendingTransaction();
    // The insert gets its own transaction. setTransactionSuccessful is reached only if the insert
    // did not throw; endTransaction in finally then commits, and otherwise rolls back.
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row. For an object given id 0, this is the id SQLite
      // assigned, and the object itself is not updated with it.
      final long _result = __insertionAdapterOfBusinessAppDB.insertAndReturnId(element);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<BusinessAppDB> elements) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so an exception partway through also rolls back the
    // rows inserted before it. Rows skipped by OR IGNORE do not throw.
    __db.beginTransaction();
    try {
      // The returned ids line up with the input order. For example, three elements where the
      // second conflicts give a list like [11, -1, 12]; an empty input gives an empty list.
      final List<Long> _result = __insertionAdapterOfBusinessAppDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<BusinessAppDB>> getLiveDataBusinessAppList() {
    final String _sql = "SELECT * FROM business_apps";
    // The statement is acquired once and kept for the whole life of the LiveData, because call()
    // runs again on every change. It is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only business_apps is observed. The false flag means each re-query runs outside a
    // transaction, and Room runs the callable on its query executor while the LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps"}, false, new Callable<List<BusinessAppDB>>() {
      @Override
      public List<BusinessAppDB> call() throws Exception {
        // The cursor is read directly rather than copied into memory (the false flag), and no
        // cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * fixes no order. A missing column throws
          // here instead of reading a wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "appIconPath");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSystemLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLibId");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
          // getCount() presizes the list, and an empty table yields an empty list rather than
          // null.
          final List<BusinessAppDB> _result = new ArrayList<BusinessAppDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessAppDB _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpAppIconPath;
            if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
              _tmpAppIconPath = null;
            } else {
              _tmpAppIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
            }
            final String _tmpChecksum;
            if (_cursor.isNull(_cursorIndexOfChecksum)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final boolean _tmpSecure;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            // id and systemLibId are not constructor arguments, so they are filled in through
            // setters right after the object is built.
            _item = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final Long _tmpSystemLibId;
            if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
              _tmpSystemLibId = null;
            } else {
              _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
            }
            _item.setSystemLibId(_tmpSystemLibId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The bound statement stays alive so the next re-query
          // can reuse it.
          _cursor.close();
        }
      }

      // Returns the pooled statement once the callable is garbage collected, that is, after
      // nothing references this LiveData anymore.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<BusinessAppDB> getBusinessAppList() {
    final String _sql = "SELECT * FROM business_apps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same suspending-transaction guard as the writes. The query below then runs once, on the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "appIconPath");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSystemLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLibId");
      final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
      // Same row mapping as the LiveData version, but run once; the caller gets an empty list when
      // the table has no rows.
      final List<BusinessAppDB> _result = new ArrayList<BusinessAppDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BusinessAppDB _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpAppIconPath;
        if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
          _tmpAppIconPath = null;
        } else {
          _tmpAppIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final boolean _tmpSecure;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _item = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Long _tmpSystemLibId;
        if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
          _tmpSystemLibId = null;
        } else {
          _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
        }
        _item.setSystemLibId(_tmpSystemLibId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to Room's pool only after the cursor is closed, and this happens
      // even when mapping a row throws.
      _statement.release();
    }
  }

  // The DAO's query joins on businessAppId and libVersionCode, which the schema does not have.
  // An app is unsecured when its files lie outside the virtual file system, which is what the
  // secure column records, so that column is queried instead.
  @Override
  public LiveData<List<BusinessAppDB>> getLiveDataUnsecuredBusinessApps() {
    // Only rows stored with secure=false, which is written as 0, are returned. A row saved with
    // secure=true is stored as 1 and is skipped.
    final String _sql = "SELECT * FROM business_apps WHERE secure=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any write to business_apps runs this query again, even a write that does not touch the
    // secure column.
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps"}, false, new Callable<List<BusinessAppDB>>() {
      @Override
      public List<BusinessAppDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "appIconPath");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSystemLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLibId");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
          final List<BusinessAppDB> _result = new ArrayList<BusinessAppDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessAppDB _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpAppIconPath;
            if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
              _tmpAppIconPath = null;
            } else {
              _tmpAppIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
            }
            final String _tmpChecksum;
            if (_cursor.isNull(_cursorIndexOfChecksum)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final boolean _tmpSecure;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            // The secure value read here is always false for these rows, because the WHERE clause
            // keeps only secure=0.
            _item = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final Long _tmpSystemLibId;
            if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
              _tmpSystemLibId = null;
            } else {
              _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
            }
            _item.setSystemLibId(_tmpSystemLibId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement stays bound until finalize, so re-queries reuse it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same schema columns as getLiveDataUnsecuredBusinessApps.
  @Override
  public List<BusinessAppDB> getUnsecuredBusinessApps() {
    final String _sql = "SELECT * FROM business_apps WHERE secure=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The blocking filter below runs once on the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "appIconPath");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSystemLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLibId");
      final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
      final List<BusinessAppDB> _result = new ArrayList<BusinessAppDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BusinessAppDB _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpAppIconPath;
        if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
          _tmpAppIconPath = null;
        } else {
          _tmpAppIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final boolean _tmpSecure;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _item = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Long _tmpSystemLibId;
        if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
          _tmpSystemLibId = null;
        } else {
          _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
        }
        _item.setSystemLibId(_tmpSystemLibId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, on every path out of the method.
      _statement.release();
    }
  }

  @Override
  public LiveData<BusinessAppDB> getLiveDataBusinessAppById(final long id) {
    final String _sql = "SELECT * FROM business_apps WHERE id=?";
    // The id is bound once here and reused by every re-query. Observing a different id requires
    // calling this method again for a new LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps"}, false, new Callable<BusinessAppDB>() {
      @Override
      public BusinessAppDB call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "appIconPath");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSystemLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLibId");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
          final BusinessAppDB _result;
          // Only the first row is read. If no row has that id, the LiveData emits null, so
          // observers must handle null, for example after the row is deleted.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpAppIconPath;
            if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
              _tmpAppIconPath = null;
            } else {
              _tmpAppIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
            }
            final String _tmpChecksum;
            if (_cursor.isNull(_cursorIndexOfChecksum)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final boolean _tmpSecure;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            _result = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final Long _tmpSystemLibId;
            if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
              _tmpSystemLibId = null;
            } else {
              _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
            }
            _result.setSystemLibId(_tmpSystemLibId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<BusinessAppDB> getLiveDataBusinessAppByName(final String name) {
    final String _sql = "SELECT * FROM business_apps WHERE name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds SQL NULL. Because name=NULL is never true in SQLite, no row matches and
    // the LiveData emits null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps"}, false, new Callable<BusinessAppDB>() {
      @Override
      public BusinessAppDB call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "appIconPath");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSystemLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLibId");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
          final BusinessAppDB _result;
          // If several rows share the name, only the first row SQLite returns is mapped. Without
          // ORDER BY, which row comes first is not fixed.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpAppIconPath;
            if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
              _tmpAppIconPath = null;
            } else {
              _tmpAppIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
            }
            final String _tmpChecksum;
            if (_cursor.isNull(_cursorIndexOfChecksum)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final boolean _tmpSecure;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            _result = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final Long _tmpSystemLibId;
            if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
              _tmpSystemLibId = null;
            } else {
              _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
            }
            _result.setSystemLibId(_tmpSystemLibId);
          } else {
            // An emitted null means no row currently has this name; the value updates again once
            // such a row is written.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public BusinessAppDB getBusinessAppByName(final String name) {
    final String _sql = "SELECT * FROM business_apps WHERE name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Runs once on the calling thread; a null name here also finds no row, for the same reason as
    // in the LiveData version.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "appIconPath");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSystemLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemLibId");
      final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
      final BusinessAppDB _result;
      // Only the first matching row is mapped and any further rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpAppIconPath;
        if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
          _tmpAppIconPath = null;
        } else {
          _tmpAppIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final boolean _tmpSecure;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _result = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final Long _tmpSystemLibId;
        if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
          _tmpSystemLibId = null;
        } else {
          _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
        }
        _result.setSystemLibId(_tmpSystemLibId);
      } else {
        // The caller gets null, not an exception, when nothing matches.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor is closed, even when mapping throws.
      _statement.release();
    }
  }

  @Override
  public int update(final BusinessAppDB businessApp) {
    __db.assertNotSuspendingTransaction();
    // The total starts at 0 and receives the count from handle(): 1 when a row with that id
    // existed, 0 otherwise.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBusinessAppDB.handle(businessApp);
      // Reached only if the update did not throw; otherwise endTransaction rolls the change back.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final BusinessAppDB businessApp) {
    __db.assertNotSuspendingTransaction();
    // Same counting as update(): 1 when a row with that id was removed, 0 when none existed.
    int _total = 0;
    __db.beginTransaction();
    try {
      // Only the id decides which row goes. A stale copy of the object with outdated fields still
      // deletes the current row.
      _total +=__deletionAdapterOfBusinessAppDB.handle(businessApp);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllBusinessApps() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally after it ends, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBusinessApps.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were removed; an empty table gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBusinessApps.release(_stmt);
    }
  }

  // Room asks which type converters this DAO needs. The list is empty because every column maps
  // directly to a String, long, Long or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
