/*
 * Implements the module-link DAO on one RoomDatabase, which both methods share. The list insert
 * writes every link through one reused INSERT OR IGNORE statement inside a single transaction. The
 * base class's insert(long, List<Long>) builds the link entries and ends here. The module lookup
 * joins the modules table with the link table and turns each row into a ModuleDB.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.BusinessAppModuleJoinDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BusinessAppModuleJoinDao_Impl extends BusinessAppModuleJoinDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every call to the list insert.
  private final EntityInsertionAdapter<BusinessAppModuleJoinDB> __insertionAdapterOfBusinessAppModuleJoinDB;

  public BusinessAppModuleJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBusinessAppModuleJoinDB = new EntityInsertionAdapter<BusinessAppModuleJoinDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a link that is stored already instead of failing the batch.
        return "INSERT OR IGNORE INTO `business_app_module_join` (`appId`,`moduleId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessAppModuleJoinDB value) {
        // Parameter 1 takes the app id and parameter 2 the module id, matching the column order in
        // the SQL above; a link of app 3 to module 7 binds 3, then 7.
        stmt.bindLong(1, value.getAppId());
        stmt.bindLong(2, value.getModuleId());
      }
    };
  }

  @Override
  public void insert(final List<BusinessAppModuleJoinDB> joinDBs) {
    // Stops a blocking write made from inside a suspending transaction before any transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBusinessAppModuleJoinDB.insert(joinDBs);
      // Success is marked only after every row is written. If a row throws, this line is skipped
      // and endTransaction rolls the whole batch back, so no partial set of links is stored.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The columns are listed in entity order, so the fixed indexes below line up with them.
  @Override
  public List<ModuleDB> getModulesForBusinessApp(final long businessAppId) {
    final String _sql = "SELECT modules.id,modules.name,modules.checksum,modules.path,modules.secure FROM modules INNER JOIN business_app_module_join ON modules.id=moduleId WHERE appId=?";
    // Takes a pooled statement with one argument slot; the finally block releases it so it can be
    // reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, businessAppId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfChecksum = 2;
      final int _cursorIndexOfPath = 3;
      final int _cursorIndexOfSecure = 4;
      // Sized from the row count; an app without links gives an empty list, not null.
      final List<ModuleDB> _result = new ArrayList<ModuleDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ModuleDB _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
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
        // The flag is stored as an integer: 0 reads as false, and any other value, such as 1,
        // reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _item = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
        // The id is not a constructor argument, so it is set on the built object afterwards.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because these columns need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
