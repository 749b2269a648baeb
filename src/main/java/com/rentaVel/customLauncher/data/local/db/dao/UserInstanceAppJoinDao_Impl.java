/*
 * Implements the link-table DAO on top of Room. Two statement adapters write and delete link rows
 * inside transactions. Each query method binds its arguments to a pooled RoomSQLiteQuery and maps
 * cursor rows to BusinessAppDB or UserInstanceAppJoinDB objects. LiveData methods hand a Callable
 * to the database's invalidation tracker, which re-runs it whenever a listed table changes, so
 * their statement is kept until finalize. Blocking methods run at once and release the statement
 * in their finally block. The base class's convenience overloads all end in these overrides.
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
import com.rentaVel.customLauncher.data.model.db.UserInstanceAppJoinDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Built with the database that all of its statements run on; the adapters are created once in the
 * constructor and reused by every insert and delete.
 */
@SuppressWarnings("unchecked")
public final class UserInstanceAppJoinDao_Impl extends UserInstanceAppJoinDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserInstanceAppJoinDB> __insertionAdapterOfUserInstanceAppJoinDB;

  private final EntityDeletionOrUpdateAdapter<UserInstanceAppJoinDB> __deletionAdapterOfUserInstanceAppJoinDB;

  public UserInstanceAppJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE is how the IGNORE conflict strategy reaches SQLite: a conflicting pair is
    // skipped without an error.
    this.__insertionAdapterOfUserInstanceAppJoinDB = new EntityInsertionAdapter<UserInstanceAppJoinDB>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `user_instance_business_app_join` (`userInstanceId`,`appId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInstanceAppJoinDB value) {
        // Bind positions start at 1 and follow the column list in createQuery, so 1 is
        // userInstanceId and 2 is appId; reordering either side without the other swaps the ids.
        stmt.bindLong(1, value.getUserInstanceId());
        stmt.bindLong(2, value.getAppId());
      }
    };
    this.__deletionAdapterOfUserInstanceAppJoinDB = new EntityDeletionOrUpdateAdapter<UserInstanceAppJoinDB>(__db) {
      @Override
      public String createQuery() {
        // Both key columns appear in the WHERE, so a row is removed only when its userInstanceId
        // and appId both match the given object.
        return "DELETE FROM `user_instance_business_app_join` WHERE `userInstanceId` = ? AND `appId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInstanceAppJoinDB value) {
        stmt.bindLong(1, value.getUserInstanceId());
        stmt.bindLong(2, value.getAppId());
      }
    };
  }

  @Override
  public void insert(final UserInstanceAppJoinDB userBusinessAppJoin) {
    // Checks that the caller is not inside a suspending transaction before doing blocking work.
    __db.assertNotSuspendingTransaction();
    // The write commits only if setTransactionSuccessful is reached; if the adapter throws,
    // endTransaction in finally rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInstanceAppJoinDB.insert(userBusinessAppJoin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserInstanceAppJoinDB userBusinessAppJoin) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the object's two ids to the DELETE and returns how many rows it removed,
      // which is added to _total.
      _total +=__deletionAdapterOfUserInstanceAppJoinDB.handle(userBusinessAppJoin);
      __db.setTransactionSuccessful();
      // The return inside try still runs endTransaction before the caller gets the count, so the
      // count is only seen after the commit.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<UserInstanceAppJoinDB>> getUserInstanceAppJoinList() {
    final String _sql = "SELECT * FROM user_instance_business_app_join";
    // acquire takes a pooled statement sized for 0 arguments; it must be released to return to the
    // pool, which here happens only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only user_instance_business_app_join is watched, so the list re-emits after inserts or
    // deletes of link rows; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_instance_business_app_join"}, false, new Callable<List<UserInstanceAppJoinDB>>() {
      @Override
      public List<UserInstanceAppJoinDB> call() throws Exception {
        // Runs on each invalidation with the same bound statement; false turns off copying the
        // cursor into memory, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order; if a column is
          // missing the lookup throws instead of reading the wrong field.
          final int _cursorIndexOfUserInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "userInstanceId");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          // getCount pre-sizes the list, and an empty table yields an empty list, never null.
          final List<UserInstanceAppJoinDB> _result = new ArrayList<UserInstanceAppJoinDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserInstanceAppJoinDB _item;
            final long _tmpUserInstanceId;
            _tmpUserInstanceId = _cursor.getLong(_cursorIndexOfUserInstanceId);
            final long _tmpAppId;
            _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
            _item = new UserInstanceAppJoinDB(_tmpUserInstanceId,_tmpAppId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a read throws, which matters because
          // this Callable may run many times.
          _cursor.close();
        }
      }

      // Release is left to finalize because the tracker may re-run call() on every table change
      // for as long as the LiveData is reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BusinessAppDB>> getLiveDataBusinessAppsForUserInstance(final long userId,
      final long instanceId) {
    // The eight business_apps columns are listed by name rather than with *, which pins their
    // positions to 0 through 7 for the fixed indexes below.
    final String _sql = "SELECT business_apps.id,business_apps.name,business_apps.description,business_apps.appIconPath,business_apps.checksum,business_apps.path,business_apps.systemLibId,business_apps.secure FROM business_apps INNER JOIN user_instance_business_app_join ON business_apps.id=appId INNER JOIN user_instance_join ON userInstanceId=user_instance_join.id WHERE userId=? AND instanceId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The two ids are bound in WHERE order: userId first, then instanceId.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, instanceId);
    // Watching all three joined tables means linking or unlinking an app, editing an app or
    // changing a pairing each re-runs the query and emits a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps","user_instance_business_app_join","user_instance_join"}, false, new Callable<List<BusinessAppDB>>() {
      @Override
      public List<BusinessAppDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Fixed indexes follow the SELECT order: 0 id, 1 name, 2 description, 3 appIconPath, 4
          // checksum, 5 path, 6 systemLibId, 7 secure.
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
            // Text columns may hold NULL; the isNull check keeps such values as Java null rather
            // than reading them with getString.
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
            // secure is stored as an integer and any nonzero value maps to true: a stored 1 gives
            // true, 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            // The constructor takes the five text fields and the flag; id and systemLibId are not
            // constructor arguments, so they are set through setters afterwards.
            _item = new BusinessAppDB(_tmpName,_tmpDescription,_tmpAppIconPath,_tmpChecksum,_tmpPath,_tmpSecure);
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            // systemLibId is a nullable Long, so a NULL column becomes null instead of 0, keeping
            // "no library" apart from an id of 0.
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BusinessAppDB>> getLiveDataBusinessAppsForUserAndInstance(
      final String userName, final String instanceUrl) {
    // Same column list and order as the id query, so the mapping below uses the same fixed
    // indexes.
    final String _sql = "SELECT business_apps.id,business_apps.name,business_apps.description,business_apps.appIconPath,business_apps.checksum,business_apps.path,business_apps.systemLibId,business_apps.secure FROM business_apps INNER JOIN user_instance_business_app_join ON business_apps.id=appId INNER JOIN user_instance_join ON userInstanceId=user_instance_join.id INNER JOIN users ON user_instance_join.userId=users.id INNER JOIN instances ON user_instance_join.instanceId=instances.id WHERE users.name=? AND instances.url=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null name is bound as SQL NULL; users.name=NULL is never true, so the query then yields an
    // empty list.
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (instanceUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instanceUrl);
    }
    // Also watches users and instances, so renaming a user or changing an instance URL can make
    // apps appear in or vanish from the emitted list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps","user_instance_business_app_join","user_instance_join","users","instances"}, false, new Callable<List<BusinessAppDB>>() {
      @Override
      public List<BusinessAppDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfName = 1;
          final int _cursorIndexOfDescription = 2;
          final int _cursorIndexOfAppIconPath = 3;
          final int _cursorIndexOfChecksum = 4;
          final int _cursorIndexOfPath = 5;
          final int _cursorIndexOfSystemLibId = 6;
          final int _cursorIndexOfSecure = 7;
          // No matching rows give an empty list, which the LiveData emits like any other result.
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
            _item.setId(_cursor.getLong(_cursorIndexOfId));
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<BusinessAppDB> getBusinessAppsForUserSession(final String userName,
      final String instanceUrl) {
    // Same SQL as the LiveData variant above, so both return the same apps for the same name and
    // URL.
    final String _sql = "SELECT business_apps.id,business_apps.name,business_apps.description,business_apps.appIconPath,business_apps.checksum,business_apps.path,business_apps.systemLibId,business_apps.secure FROM business_apps INNER JOIN user_instance_business_app_join ON business_apps.id=appId INNER JOIN user_instance_join ON userInstanceId=user_instance_join.id INNER JOIN users ON user_instance_join.userId=users.id INNER JOIN instances ON user_instance_join.instanceId=instances.id WHERE users.name=? AND instances.url=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (instanceUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instanceUrl);
    }
    // Unlike the LiveData variants, this runs the query immediately on the caller's thread and
    // blocks until every row is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfDescription = 2;
      final int _cursorIndexOfAppIconPath = 3;
      final int _cursorIndexOfChecksum = 4;
      final int _cursorIndexOfPath = 5;
      final int _cursorIndexOfSystemLibId = 6;
      final int _cursorIndexOfSecure = 7;
      // The whole result is read into memory before returning, so a large link set costs one list
      // of that size.
      final List<BusinessAppDB> _result = new ArrayList<BusinessAppDB>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
        _item.setId(_cursor.getLong(_cursorIndexOfId));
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
      // Released right after the cursor because nothing keeps the statement after this call
      // returns, unlike in the LiveData methods.
      _statement.release();
    }
  }

  @Override
  public LiveData<BusinessAppDB> getLiveDataBusinessAppByNameUserAndInstance(
      final String userName, final String instanceUrl, final String appName) {
    // Qualifies appId as user_instance_business_app_join.appId in the first join, while
    // userInstanceId stays unqualified.
    final String _sql = "SELECT business_apps.id,business_apps.name,business_apps.description,business_apps.appIconPath,business_apps.checksum,business_apps.path,business_apps.systemLibId,business_apps.secure FROM business_apps INNER JOIN user_instance_business_app_join ON business_apps.id=user_instance_business_app_join.appId INNER JOIN user_instance_join ON userInstanceId=user_instance_join.id INNER JOIN users ON user_instance_join.userId=users.id INNER JOIN instances ON user_instance_join.instanceId=instances.id WHERE users.name=? AND instances.url=? AND business_apps.name=?";
    // Three arguments are bound in WHERE order: user name, instance URL, then app name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (instanceUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instanceUrl);
    }
    _argIndex = 3;
    if (appName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appName);
    }
    // The Callable yields a single BusinessAppDB, so the LiveData holds null whenever no row
    // matches, and observers must handle that.
    return __db.getInvalidationTracker().createLiveData(new String[]{"business_apps","user_instance_business_app_join","user_instance_join","users","instances"}, false, new Callable<BusinessAppDB>() {
      @Override
      public BusinessAppDB call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfName = 1;
          final int _cursorIndexOfDescription = 2;
          final int _cursorIndexOfAppIconPath = 3;
          final int _cursorIndexOfChecksum = 4;
          final int _cursorIndexOfPath = 5;
          final int _cursorIndexOfSystemLibId = 6;
          final int _cursorIndexOfSecure = 7;
          final BusinessAppDB _result;
          // Only the first row is mapped; any later matches, such as a second linked app with the
          // same name, are ignored.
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
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            final Long _tmpSystemLibId;
            if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
              _tmpSystemLibId = null;
            } else {
              _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
            }
            _result.setSystemLibId(_tmpSystemLibId);
          } else {
            // No linked app with that name for this user and URL gives null rather than an
            // exception.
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
  public BusinessAppDB getBusinessAppByNameUserAndInstance(final String userName,
      final String instanceUrl, final String appName) {
    // Same SQL as the LiveData single-app query, run once on the calling thread.
    final String _sql = "SELECT business_apps.id,business_apps.name,business_apps.description,business_apps.appIconPath,business_apps.checksum,business_apps.path,business_apps.systemLibId,business_apps.secure FROM business_apps INNER JOIN user_instance_business_app_join ON business_apps.id=user_instance_business_app_join.appId INNER JOIN user_instance_join ON userInstanceId=user_instance_join.id INNER JOIN users ON user_instance_join.userId=users.id INNER JOIN instances ON user_instance_join.instanceId=instances.id WHERE users.name=? AND instances.url=? AND business_apps.name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (instanceUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instanceUrl);
    }
    _argIndex = 3;
    if (appName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appName);
    }
    // The blocking check comes after binding and just before the query is run on this thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfDescription = 2;
      final int _cursorIndexOfAppIconPath = 3;
      final int _cursorIndexOfChecksum = 4;
      final int _cursorIndexOfPath = 5;
      final int _cursorIndexOfSystemLibId = 6;
      final int _cursorIndexOfSecure = 7;
      final BusinessAppDB _result;
      // As in the LiveData variant, only the first matching row is read.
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
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final Long _tmpSystemLibId;
        if (_cursor.isNull(_cursorIndexOfSystemLibId)) {
          _tmpSystemLibId = null;
        } else {
          _tmpSystemLibId = _cursor.getLong(_cursorIndexOfSystemLibId);
        }
        _result.setSystemLibId(_tmpSystemLibId);
      } else {
        // A missing link, or any null argument, ends here with a null result, so callers must
        // check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally together with the cursor, on both the found and the not-found path.
      _statement.release();
    }
  }

  /**
   * Empty because every column here maps directly to a long, String or boolean, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
