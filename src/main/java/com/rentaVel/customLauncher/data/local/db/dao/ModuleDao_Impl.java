/*
 * Stores modules in the modules table for ModuleDao and reads them back as ModuleDB objects.
 * Writes go through an insertion adapter, a deletion adapter and an update adapter, or through one
 * shared cleanup statement, each wrapped in a transaction on the shared RoomDatabase. The cleanup
 * statement removes modules that no business_app_module_join row refers to. Reads either return
 * LiveData whose query runs again when a listed table changes, or run once on the calling thread.
 * Every read turns a row into an object the same way: columns are looked up by name, nullable
 * strings stay null, secure comes from an integer, and the id is set after construction.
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

import com.rentaVel.customLauncher.data.model.db.ModuleDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ModuleDao_Impl extends ModuleDao {
  // Database that every adapter and query is bound to; the transactions begun here cover the
  // statements the adapters run.
  private final RoomDatabase __db;

  // Backs both _insert overloads; the adapter prepares its statement from createQuery and binds
  // each element in turn.
  private final EntityInsertionAdapter<ModuleDB> __insertionAdapterOfModuleDB;

  // Deletes by primary key only, so every other field of the passed ModuleDB is ignored.
  private final EntityDeletionOrUpdateAdapter<ModuleDB> __deletionAdapterOfModuleDB;

  // Overwrites every column of the row whose id matches the passed module.
  private final EntityDeletionOrUpdateAdapter<ModuleDB> __updateAdapterOfModuleDB;

  // Cleanup statement for deleteNotRequiredModules, acquired before and released after each call
  // so its compiled form can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotRequiredModules;

  // Builds all adapters up front; none of them touches the database until a DAO method uses it.
  public ModuleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfModuleDB = new EntityInsertionAdapter<ModuleDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflict return -1 instead of throwing, which the DAO's insert
        // relies on. nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR IGNORE INTO `modules` (`id`,`name`,`checksum`,`path`,`secure`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleDB value) {
        // A non-zero id is inserted as is, so inserting a module whose id is already stored
        // conflicts and the row is skipped.
        stmt.bindLong(1, value.getId());
        // Each nullable string is bound as NULL when absent and as text otherwise; the same
        // pattern follows for checksum and path.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChecksum());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        final int _tmp;
        // SQLite has no boolean type, so secure is stored as 1 for true and 0 for false; the
        // readers below treat any non-zero value as true.
        _tmp = value.isSecure() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfModuleDB = new EntityDeletionOrUpdateAdapter<ModuleDB>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `modules` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleDB value) {
        // Only the key is bound, matching the single parameter of the DELETE.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfModuleDB = new EntityDeletionOrUpdateAdapter<ModuleDB>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, new values that break a constraint make the statement throw;
        // setTransactionSuccessful is then skipped and endTransaction rolls the update back.
        return "UPDATE OR ABORT `modules` SET `id` = ?,`name` = ?,`checksum` = ?,`path` = ?,`secure` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleDB value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChecksum());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        final int _tmp;
        _tmp = value.isSecure() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Parameter 6 is the WHERE key and equals parameter 1, so the id column is rewritten to
        // its own value, and a module whose id is not stored changes no row.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteNotRequiredModules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: with modules 1, 2 and 3 and join rows naming modules 1 and 3, only module 2 is
        // deleted.
        final String _query = "DELETE FROM modules WHERE id NOT IN (SELECT moduleId FROM business_app_module_join)";
        return _query;
      }
    };
  }

  @Override
  protected long _insert(final ModuleDB element) {
    // Guards this blocking call against being made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row.
      final long _result = __insertionAdapterOfModuleDB.insertAndReturnId(element);
      // Without this mark, endTransaction in the finally block rolls back, so an exception from
      // the adapter leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<ModuleDB> elements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives one id per element in list order, with -1 for each skipped element. All rows share
      // one transaction, so an exception undoes the whole batch, and an empty list gives an empty
      // result.
      final List<Long> _result = __insertionAdapterOfModuleDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ModuleDB module) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when the id is stored, 0 when it is not.
      _total +=__updateAdapterOfModuleDB.handle(module);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ModuleDB module) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds 0 when no row has the module's id, so callers can tell a missing module from a
      // deleted one.
      _total +=__deletionAdapterOfModuleDB.handle(module);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNotRequiredModules() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally after it ends, so the statement
    // is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotRequiredModules.acquire();
    __db.beginTransaction();
    try {
      // The result is the number of modules removed, or 0 when every module is linked to some app.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotRequiredModules.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ModuleDB>> getLiveDataModuleList() {
    final String _sql = "SELECT * FROM modules";
    // The statement has no arguments. It must outlive this method because the LiveData runs it
    // again on each change, which is why it is released in finalize and not after the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the callable again whenever the modules table changes; false means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"modules"}, false, new Callable<List<ModuleDB>>() {
      @Override
      public List<ModuleDB> call() throws Exception {
        // Each run reuses the same statement; the cursor is closed in the finally even when the
        // mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved once by name before the loop, so the column order of SELECT *
          // does not matter; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
          // Sized to the row count; a table with no rows gives an empty list, not null.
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
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            // The ModuleDB constructor takes no id, so the id is read from its column and set
            // right after.
            _item = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs when the callable is garbage-collected, so the statement goes back to Room only
        // once nothing can run it again.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ModuleDB>> getLiveDataNotRequiredModules() {
    // Same filter as the cleanup statement, so the list shows exactly the modules that
    // deleteNotRequiredModules would remove.
    final String _sql = "SELECT * FROM modules WHERE id NOT IN (SELECT moduleId FROM business_app_module_join)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes both tables because the result depends on join rows as well: adding a link for a
    // listed module drops it from the next emitted list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"modules","business_app_module_join"}, false, new Callable<List<ModuleDB>>() {
      @Override
      public List<ModuleDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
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
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            _item = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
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
  public LiveData<List<ModuleDB>> getLiveDataUnsecuredModules() {
    // secure=0 matches modules stored with secure false, since the adapters here write only 0 or
    // 1.
    final String _sql = "SELECT * FROM modules WHERE secure=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only modules is observed, because the filter reads that table alone.
    return __db.getInvalidationTracker().createLiveData(new String[]{"modules"}, false, new Callable<List<ModuleDB>>() {
      @Override
      public List<ModuleDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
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
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            _item = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same release rule as the other LiveData queries: the statement is kept while the
        // LiveData can still run it.
        _statement.release();
      }
    });
  }

  @Override
  public List<ModuleDB> getUnsecuredModules() {
    final String _sql = "SELECT * FROM modules WHERE secure=0";
    // Blocking variant of the query above, read once on the calling thread with no change
    // tracking.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
      // Empty when every module is secure.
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
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _item = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here, after the cursor closes, because no LiveData keeps this statement.
      _statement.release();
    }
  }

  @Override
  public LiveData<ModuleDB> getLiveDataModuleByName(final String name) {
    final String _sql = "SELECT * FROM modules WHERE name=?";
    // The name is bound once, before the LiveData is created, so every later run searches for the
    // same name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name=NULL is never true in SQL, so the query then finds no row
    // and gives null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"modules"}, false, new Callable<ModuleDB>() {
      @Override
      public ModuleDB call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
          final ModuleDB _result;
          // Only the first row is read, so if several modules share a name the others are dropped.
          if(_cursor.moveToFirst()) {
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
            _tmp = _cursor.getInt(_cursorIndexOfSecure);
            _tmpSecure = _tmp != 0;
            _result = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            // The LiveData emits null while no module has this name, including after a matching
            // module is deleted.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, because the bound name must survive every
        // run.
        _statement.release();
      }
    });
  }

  @Override
  public ModuleDB getModuleByName(final String name) {
    final String _sql = "SELECT * FROM modules WHERE name=?";
    // Single-argument form of the lookup, run once on the calling thread.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
      final ModuleDB _result;
      // First match wins when names repeat, as in the LiveData version.
      if(_cursor.moveToFirst()) {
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
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _result = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        // Null when no module has the name.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ModuleDB getModule(final String name, final String checksum) {
    // Both columns must match; a module stored under the same name with another checksum is not
    // returned.
    final String _sql = "SELECT * FROM modules WHERE name=? AND checksum=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The checksum goes to the second parameter; a null checksum binds NULL and can match no row.
    _argIndex = 2;
    if (checksum == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, checksum);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "secure");
      final ModuleDB _result;
      // Reads only the first matching row.
      if(_cursor.moveToFirst()) {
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
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _result = new ModuleDB(_tmpName,_tmpChecksum,_tmpPath,_tmpSecure);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        // Null when the name and checksum pair is not stored.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor closed first, then the statement returned, even when the mapping throws.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Returns no converters because every column maps to a long, an int or a string.
    return Collections.emptyList();
  }
}
