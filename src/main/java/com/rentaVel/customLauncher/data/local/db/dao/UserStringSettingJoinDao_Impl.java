/*
 * Maps each abstract DAO method onto SQL over user_string_setting_join and string_settings. The
 * constructor builds every statement object once and keeps it in a final field, so all calls on
 * one instance share these objects and bind fresh arguments each time. Single-link writes go
 * through the entity adapters, and the key swap goes through two shared statements. Reads use
 * pooled RoomSQLiteQuery objects that each call acquires and later gives back.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.StringSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserStringSettingJoinDB;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserStringSettingJoinDao_Impl extends UserStringSettingJoinDao {
  // The database every statement and transaction here runs against; its invalidation tracker
  // drives the LiveData query.
  private final RoomDatabase __db;

  // Binds userId then settingId into an INSERT OR FAIL, so a constraint violation throws instead
  // of being skipped or replacing the row.
  private final EntityInsertionAdapter<UserStringSettingJoinDB> __insertionAdapterOfUserStringSettingJoinDB;

  // Matches by the full (userId, settingId) pair, so only that one link can go.
  private final EntityDeletionOrUpdateAdapter<UserStringSettingJoinDB> __deletionAdapterOfUserStringSettingJoinDB;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSettingForAllUsers;

  private final SharedSQLiteStatement __preparedStmtOfInsertSettingForAllUsers;

  public UserStringSettingJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserStringSettingJoinDB = new EntityInsertionAdapter<UserStringSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR FAIL INTO `user_string_setting_join` (`userId`,`settingId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStringSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
    this.__deletionAdapterOfUserStringSettingJoinDB = new EntityDeletionOrUpdateAdapter<UserStringSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user_string_setting_join` WHERE `userId` = ? AND `settingId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStringSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
    this.__preparedStmtOfDeleteSettingForAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches links by the key of the linked setting, not by settingId, so links to every
        // value of that key are dropped.
        final String _query = "DELETE FROM user_string_setting_join WHERE settingId IN (SELECT id FROM string_settings WHERE identifier=?)";
        return _query;
      }
    };
    this.__preparedStmtOfInsertSettingForAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Adds one row per user, all with the same bound settingId; the select order id, ? lines
        // up with the column list userId, settingId.
        final String _query = "INSERT INTO user_string_setting_join (userId, settingId) SELECT id, ? FROM users";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserStringSettingJoinDB userStringSettingJoinDB) {
    // Refuses to run inside a suspending transaction, because the write below uses the blocking
    // transaction calls.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserStringSettingJoinDB.insert(userStringSettingJoinDB);
      // Success is marked only after the insert has returned; if it threw, endTransaction rolls
      // the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserStringSettingJoinDB userStringSettingJoinDB) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the DELETE removed: 1 for a pair that exists and 0 otherwise.
      _total +=__deletionAdapterOfUserStringSettingJoinDB.handle(userStringSettingJoinDB);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected LiveData<String> _getStringSetting(final long userId, final String key) {
    final String _sql = "SELECT value FROM string_settings INNER JOIN user_string_setting_join ON id=settingId WHERE userId=? AND identifier=?";
    // Takes a pooled query sized for two arguments; it goes back to the pool only in finalize
    // below, because the LiveData may run it many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // A null key binds SQL NULL, and identifier=NULL is never true, so no row matches and the
    // result is null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The two table names are the ones whose changes make the query run again; false means it is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"string_settings","user_string_setting_join"}, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Only the first row is read; with no row, or a NULL value, the LiveData holds null.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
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
  public StringSettingDB getStringSettingByUserAndKey(final long userId, final String key) {
    // The columns are listed as id, identifier, value to match the fixed cursor indexes 0, 1 and 2
    // used below.
    final String _sql = "SELECT string_settings.id,string_settings.identifier,string_settings.value FROM string_settings INNER JOIN user_string_setting_join ON id=settingId WHERE userId=? AND identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfKey = 1;
      final int _cursorIndexOfValue = 2;
      final StringSettingDB _result;
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        // The constructor takes only the key and the value, so the id is read afterwards and set
        // through setId.
        _result = new StringSettingDB(_tmpKey,_tmpValue);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Here the query goes back to the pool at once, since it runs only once.
      _statement.release();
    }
  }

  @Override
  public void setSettingForAllUsers(final long settingId, final String key) {
    __db.assertNotSuspendingTransaction();
    // Shared statements are acquired on each call and released in finally, so a later call can
    // reuse them.
    final SupportSQLiteStatement _stmtDelete = __preparedStmtOfDeleteSettingForAllUsers.acquire();
    if (key == null) {
      _stmtDelete.bindNull(1);
    } else {
      _stmtDelete.bindString(1, key);
    }
    final SupportSQLiteStatement _stmtInsert = __preparedStmtOfInsertSettingForAllUsers.acquire();
    _stmtInsert.bindLong(1, settingId);
    // Both statements run in one transaction: every link to a setting with this key goes,
    // then each user is linked to the given setting, so no user is left with two values or
    // none.
    __db.beginTransaction();
    try {
      // The delete must come first, because the new links point at a setting with this same key.
      // Reversed, the delete would remove them too. For example, with key theme and settingId 7,
      // links to the theme rows 3 and 7 go, then each user gets (userId, 7).
      _stmtDelete.executeUpdateDelete();
      _stmtInsert.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSettingForAllUsers.release(_stmtDelete);
      __preparedStmtOfInsertSettingForAllUsers.release(_stmtInsert);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty: every bound and read column is a long or a string, so no type converter is needed.
    return Collections.emptyList();
  }
}
