/*
 * Stores and reads the links between business apps and managed libraries kept in
 * business_app_managed_lib_join, each link being an (appId, libId) pair. The constructor builds
 * three adapters on the shared RoomDatabase: a batch insert that skips existing links, a single
 * insert that aborts on them, and a delete matched on both ids. Each write runs its adapter inside
 * its own transaction. Reads either list the raw pairs or join the link table to managed_libs or
 * business_apps, re-running LiveData queries when any table read changes.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.BusinessAppManagedLibJoinDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BusinessAppManagedLibJoinDao_Impl extends BusinessAppManagedLibJoinDao {
  // Shared handle used for transactions, statement compilation and the invalidation tracker behind
  // the LiveData queries.
  private final RoomDatabase __db;

  // Batch insert adapter that backs insert(List).
  private final EntityInsertionAdapter<BusinessAppManagedLibJoinDB> __insertionAdapterOfBusinessAppManagedLibJoinDB;

  // Same statement as the batch adapter but with ABORT on conflict; it backs insert(join).
  private final EntityInsertionAdapter<BusinessAppManagedLibJoinDB> __insertionAdapterOfBusinessAppManagedLibJoinDB_1;

  // Deletes a link only when both ids match. Removing app 3's link to lib 8 leaves app 3's other
  // links and lib 8's other apps untouched.
  private final EntityDeletionOrUpdateAdapter<BusinessAppManagedLibJoinDB> __deletionAdapterOfBusinessAppManagedLibJoinDB;

  public BusinessAppManagedLibJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBusinessAppManagedLibJoinDB = new EntityInsertionAdapter<BusinessAppManagedLibJoinDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a link that is stored already instead of failing the batch.
        return "INSERT OR IGNORE INTO `business_app_managed_lib_join` (`appId`,`libId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessAppManagedLibJoinDB value) {
        // appId is bound first and libId second, following the column order in the query. The two
        // other adapters bind in the same order.
        stmt.bindLong(1, value.getAppId());
        stmt.bindLong(2, value.getLibId());
      }
    };
    this.__insertionAdapterOfBusinessAppManagedLibJoinDB_1 = new EntityInsertionAdapter<BusinessAppManagedLibJoinDB>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `business_app_managed_lib_join` (`appId`,`libId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessAppManagedLibJoinDB value) {
        stmt.bindLong(1, value.getAppId());
        stmt.bindLong(2, value.getLibId());
      }
    };
    this.__deletionAdapterOfBusinessAppManagedLibJoinDB = new EntityDeletionOrUpdateAdapter<BusinessAppManagedLibJoinDB>(__db) {
      @Override
      public String createQuery() {
        // Both ids must match for a row to be deleted.
        return "DELETE FROM `business_app_managed_lib_join` WHERE `appId` = ? AND `libId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessAppManagedLibJoinDB value) {
        stmt.bindLong(1, value.getAppId());
        stmt.bindLong(2, value.getLibId());
      }
    };
  }

  @Override
  public void insert(final List<BusinessAppManagedLibJoinDB> joinDBs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in inside one transaction. Either every non-ignored pair is stored,
      // or, if an exception occurs, none is; an empty list commits nothing.
      __insertionAdapterOfBusinessAppManagedLibJoinDB.insert(joinDBs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The single insert keeps Room's default ABORT, so an existing link throws here.
  @Override
  public void insert(final BusinessAppManagedLibJoinDB join) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failure here throws out of the method before setTransactionSuccessful, so endTransaction
      // rolls the insert back.
      __insertionAdapterOfBusinessAppManagedLibJoinDB_1.insert(join);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<BusinessAppManagedLibJoinDB>> getBusinessAppManagedLibJoinList() {
    // Only the link table is observed, so changes to apps or libs alone do not re-run this query.
    final String _sql = "SELECT * FROM business_app_managed_lib_join";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_app_managed_lib_join"}, false, new Callable<List<BusinessAppManagedLibJoinDB>>() {
      @Override
      public List<BusinessAppManagedLibJoinDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfLibId = CursorUtil.getColumnIndexOrThrow(_cursor, "libId");
          final List<BusinessAppManagedLibJoinDB> _result = new ArrayList<BusinessAppManagedLibJoinDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessAppManagedLibJoinDB _item;
            final long _tmpAppId;
            _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
            final long _tmpLibId;
            _tmpLibId = _cursor.getLong(_cursorIndexOfLibId);
            // Each row maps straight to the two-argument constructor, and no setters are needed.
            _item = new BusinessAppManagedLibJoinDB(_tmpAppId,_tmpLibId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the LiveData's callable is garbage collected.
        _statement.release();
      }
    });
  }

  // The DAO's query names businessAppId, libVersionCode and versionCode, which the schema does
  // not have; the join table links appId to managed_libs.id through libId.
  @Override
  public LiveData<List<ManagedLibDB>> getManagedLibsForBusinessApp(final long businessAppId) {
    // Returns one ManagedLibDB per link whose appId equals businessAppId. An app with no links
    // yields an empty list, not null.
    final String _sql = "SELECT managed_libs.id,managed_libs.name,managed_libs.version,managed_libs.checksum,managed_libs.relativePath,managed_libs.path FROM managed_libs INNER JOIN business_app_managed_lib_join ON libId=managed_libs.id WHERE appId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The app id is bound once and reused by every re-query of this LiveData.
    _statement.bindLong(_argIndex, businessAppId);
    // Both tables are observed, so adding or removing a link or editing a lib row runs the join
    // again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"managed_libs","business_app_managed_lib_join"}, false, new Callable<List<ManagedLibDB>>() {
      @Override
      public List<ManagedLibDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions 0 to 5 follow the explicit SELECT list. Reordering the columns there
          // requires changing these constants, because no lookup by name checks them.
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfName = 1;
          final int _cursorIndexOfVersion = 2;
          final int _cursorIndexOfChecksum = 3;
          final int _cursorIndexOfRelativePath = 4;
          final int _cursorIndexOfPath = 5;
          final List<ManagedLibDB> _result = new ArrayList<ManagedLibDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ManagedLibDB _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }
            final String _tmpChecksum;
            if (_cursor.isNull(_cursorIndexOfChecksum)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            }
            final String _tmpRelativePath;
            if (_cursor.isNull(_cursorIndexOfRelativePath)) {
              _tmpRelativePath = null;
            } else {
              _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            // ManagedLibDB takes the five strings in its constructor; its id is set afterwards
            // through setId.
            _item = new ManagedLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed; the bound statement stays alive for the next re-query until
          // finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same schema columns as getManagedLibsForBusinessApp.
  @Override
  public List<ManagedLibDB> getManagedLibsForBusinessAppSync(final long businessAppId) {
    final String _sql = "SELECT managed_libs.id,managed_libs.name,managed_libs.version,managed_libs.checksum,managed_libs.relativePath,managed_libs.path FROM managed_libs INNER JOIN business_app_managed_lib_join ON libId=managed_libs.id WHERE appId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, businessAppId);
    // Runs the same join once on the calling thread, guarded against use inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same fixed positions as the LiveData version, tied to the SELECT list order.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfVersion = 2;
      final int _cursorIndexOfChecksum = 3;
      final int _cursorIndexOfRelativePath = 4;
      final int _cursorIndexOfPath = 5;
      final List<ManagedLibDB> _result = new ArrayList<ManagedLibDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ManagedLibDB _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpRelativePath;
        if (_cursor.isNull(_cursorIndexOfRelativePath)) {
          _tmpRelativePath = null;
        } else {
          _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item = new ManagedLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released after the cursor closes, on every path out of the method.
      _statement.release();
    }
  }

  // As above, appId and libId take the place of the DAO's column names.
  @Override
  public LiveData<List<BusinessAppDB>> getBusinessAppsForManagedLib(final long managedLibId) {
    // Mirror of the lib query: returns the full business_apps row for every link whose libId
    // matches. For example, lib 8 linked to apps 3 and 5 yields those two apps.
    final String _sql = "SELECT business_apps.id,business_apps.name,business_apps.description,business_apps.appIconPath,business_apps.checksum,business_apps.path,business_apps.systemLibId,business_apps.secure FROM business_apps INNER JOIN business_app_managed_lib_join ON appId=business_apps.id WHERE libId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, managedLibId);
    // A change to either the apps table or the link table runs this query again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps","business_app_managed_lib_join"}, false, new Callable<List<BusinessAppDB>>() {
      @Override
      public List<BusinessAppDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions 0 to 7 follow the eight columns named in the SELECT, in that order.
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfName = 1;
          final int _cursorIndexOfDescription = 2;
          final int _cursorIndexOfAppIconPath = 3;
          final int _cursorIndexOfChecksum = 4;
          final int _cursorIndexOfPath = 5;
          final int _cursorIndexOfSystemLibId = 6;
          final int _cursorIndexOfSecure = 7;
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
            // Any non-zero stored value reads as secure, matching how BusinessAppDao_Impl writes 1
            // and 0.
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
            // systemLibId stays null when the column is NULL rather than becoming 0.
            _item.setSystemLibId(_tmpSystemLibId);
            _result.add(_item);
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
  public int delete(final BusinessAppManagedLibJoinDB join) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 when that exact pair existed and was removed, and 0 when it did not.
      _total +=__deletionAdapterOfBusinessAppManagedLibJoinDB.handle(join);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are required, because both the link columns and the joined columns map
  // directly to longs, strings and a boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
