/*
 * Stores and reads links between users and instances in the user_instance_join table through a
 * RoomDatabase. Writes go through an insertion adapter, a deletion adapter, an update adapter or
 * one shared statement, and each write runs in its own transaction. Reads either query once on the
 * calling thread or return LiveData that reruns its query whenever one of the listed tables
 * changes. Each row becomes a UserInstanceJoinDB built from userId, instanceId and the trust flag,
 * with id and lastLogin set afterwards; the flag is stored as 1 or 0 and lastLogin passes through
 * Converters in both directions. Joins with users and instances list the users of an instance, the
 * instances of a user, or find a link by user name and instance url.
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

import com.rentaVel.customLauncher.data.model.db.Converters;
import com.rentaVel.customLauncher.data.model.db.InstanceDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserInstanceJoinDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class UserInstanceJoinDao_Impl extends UserInstanceJoinDao {
	/**
	 * Database shared by every adapter, statement and query below; transactions, cursors and
	 * change tracking all go through it.
	 */
	private final RoomDatabase __db;

	/**
	 * Built once in the constructor and reused by both insert overloads, so single and batch
	 * inserts use the same SQL and bindings.
	 */
	private final EntityInsertionAdapter<UserInstanceJoinDB> __insertionAdapterOfUserInstanceJoinDB;

	private final EntityDeletionOrUpdateAdapter<UserInstanceJoinDB> __deletionAdapterOfUserInstanceJoinDB;

	private final EntityDeletionOrUpdateAdapter<UserInstanceJoinDB> __updateAdapterOfUserInstanceJoinDB;

	/**
	 * Holds one compiled statement that is borrowed with acquire and handed back with release on
	 * each call, rather than compiled anew every time.
	 */
	private final SharedSQLiteStatement __preparedStmtOfForbidTrustingAllCerts;

	public UserInstanceJoinDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		__insertionAdapterOfUserInstanceJoinDB = new EntityInsertionAdapter<UserInstanceJoinDB>(__db) {
			@Override
			public String createQuery() {
				// An id of 0 is bound as NULL through nullif, which lets the database choose the
				// key for new rows. OR IGNORE skips a row that breaks a constraint instead of
				// throwing.
				return "INSERT OR IGNORE INTO `user_instance_join` (`id`,`userId`,`instanceId`,`trustAllCerts`,`lastLogin`) VALUES (nullif(?, 0),?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserInstanceJoinDB value) {
				stmt.bindLong(1, value.getId());
				stmt.bindLong(2, value.getUserId());
				stmt.bindLong(3, value.getInstanceId());
				final int _tmp;
				// The boolean is stored as an integer: true becomes 1, false becomes 0; readers
				// below turn any nonzero value back into true.
				_tmp = value.getTrustAllCerts() ? 1 : 0;
				stmt.bindLong(4, _tmp);
				final Long _tmp_1 = Converters.dateToTimestamp(value.getLastLogin());
				// When the converter yields null for lastLogin, the column is set to SQL NULL
				// rather than a number.
				if (_tmp_1 == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindLong(5, _tmp_1);
				}
			}
		};
		__deletionAdapterOfUserInstanceJoinDB = new EntityDeletionOrUpdateAdapter<UserInstanceJoinDB>(__db) {
			@Override
			public String createQuery() {
				// Rows are matched on id alone, so the other fields of the passed element play no
				// part in which row is deleted.
				return "DELETE FROM `user_instance_join` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserInstanceJoinDB value) {
				stmt.bindLong(1, value.getId());
			}
		};
		__updateAdapterOfUserInstanceJoinDB = new EntityDeletionOrUpdateAdapter<UserInstanceJoinDB>(__db) {
			@Override
			public String createQuery() {
				// The id is bound twice, at parameter 1 in SET and at parameter 6 in WHERE, with
				// the same value, so the key never changes. OR ABORT makes a constraint violation
				// throw and undo this statement.
				return "UPDATE OR ABORT `user_instance_join` SET `id` = ?,`userId` = ?,`instanceId` = ?,`trustAllCerts` = ?,`lastLogin` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserInstanceJoinDB value) {
				stmt.bindLong(1, value.getId());
				stmt.bindLong(2, value.getUserId());
				stmt.bindLong(3, value.getInstanceId());
				final int _tmp;
				_tmp = value.getTrustAllCerts() ? 1 : 0;
				stmt.bindLong(4, _tmp);
				final Long _tmp_1 = Converters.dateToTimestamp(value.getLastLogin());
				if (_tmp_1 == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindLong(5, _tmp_1);
				}
				stmt.bindLong(6, value.getId());
			}
		};
		__preparedStmtOfForbidTrustingAllCerts = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				final String _query = "UPDATE user_instance_join SET trustAllCerts=0";
				return _query;
			}
		};
	}

	@Override
	protected long _insert(final UserInstanceJoinDB element) {
		// Guards against running this blocking write while a suspending Room transaction is open
		// on the database.
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// If the insert throws, setTransactionSuccessful is skipped and endTransaction in
			// finally rolls the transaction back.
			final long _result = __insertionAdapterOfUserInstanceJoinDB.insertAndReturnId(element);
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	protected List<Long> _insert(final List<UserInstanceJoinDB> elements) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// Gives one id per element in list order; an element skipped by OR IGNORE gets -1 in
			// place of an id.
			final List<Long> _result = __insertionAdapterOfUserInstanceJoinDB.insertAndReturnIdsList(elements);
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	int _delete(final UserInstanceJoinDB userInstanceJoinDB) {
		__db.assertNotSuspendingTransaction();
		int _total = 0;
		__db.beginTransaction();
		try {
			// handle returns the number of rows deleted, so the result is 0 when no row has the
			// element's id and 1 when one does.
			_total += __deletionAdapterOfUserInstanceJoinDB.handle(userInstanceJoinDB);
			__db.setTransactionSuccessful();
			return _total;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	int _update(final UserInstanceJoinDB userInstanceJoinDB) {
		__db.assertNotSuspendingTransaction();
		int _total = 0;
		__db.beginTransaction();
		try {
			// Returns the number of rows changed, 0 when no row has the element's id; a constraint
			// failure throws and rolls back.
			_total += __updateAdapterOfUserInstanceJoinDB.handle(userInstanceJoinDB);
			__db.setTransactionSuccessful();
			return _total;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void forbidTrustingAllCerts() {
		__db.assertNotSuspendingTransaction();
		// The statement is acquired before the transaction starts and released only after
		// endTransaction, so it is handed back even when the update fails.
		final SupportSQLiteStatement _stmt = __preparedStmtOfForbidTrustingAllCerts.acquire();
		__db.beginTransaction();
		try {
			// The statement has no WHERE clause, so trustAllCerts becomes 0 on every row in the
			// table, whichever user or instance it belongs to.
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfForbidTrustingAllCerts.release(_stmt);
		}
	}

	@Override
	public LiveData<List<UserInstanceJoinDB>> getUserInstanceJoinList() {
		final String _sql = "SELECT * FROM user_instance_join";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		// The LiveData reruns the callable whenever user_instance_join is invalidated; false means
		// the query is not wrapped in a transaction.
		return __db.getInvalidationTracker().createLiveData(new String[] {"user_instance_join"}, false, new Callable<List<UserInstanceJoinDB>>() {
			@Override
			public List<UserInstanceJoinDB> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
					final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instanceId");
					final int _cursorIndexOfTrustAllCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustAllCerts");
					final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
					// getCount sizes the list up front; an empty table yields an empty list, never
					// null.
					final List<UserInstanceJoinDB> _result = new ArrayList<UserInstanceJoinDB>(_cursor.getCount());
					while(_cursor.moveToNext()) {
						final UserInstanceJoinDB _item;
						final long _tmpUserId;
						_tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
						final long _tmpInstanceId;
						_tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId);
						final boolean _tmpTrustAllCerts;
						final int _tmp;
						_tmp = _cursor.getInt(_cursorIndexOfTrustAllCerts);
						// Any nonzero stored value reads as true, so 1 and 2 both give true while
						// 0 gives false.
						_tmpTrustAllCerts = _tmp != 0;
						// Only userId, instanceId and the flag go through the constructor; id and
						// lastLogin are applied by setters after it.
						_item = new UserInstanceJoinDB(_tmpUserId,_tmpInstanceId,_tmpTrustAllCerts);
						final long _tmpId;
						_tmpId = _cursor.getLong(_cursorIndexOfId);
						_item.setId(_tmpId);
						final Long _tmpLastLogin;
						if (_cursor.isNull(_cursorIndexOfLastLogin)) {
							_tmpLastLogin = null;
						} else {
							_tmpLastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
						}
						// A NULL column passes null to fromTimestamp, so the item receives
						// whatever the converter returns for null.
						_item.setLastLogin(Converters.fromTimestamp(_tmpLastLogin));
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			// The same bound query is reused on every rerun of the callable, so it can be released
			// only once the callable is garbage collected.
			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	@Override
	public LiveData<List<UserDB>> getUsersForInstance(final long instanceId) {
		// The explicit column list fixes the order, which is why the loop reads id at position 0
		// and name at position 1 instead of looking columns up by name.
		final String _sql = "SELECT users.id,users.name FROM users INNER JOIN user_instance_join ON users.id=userId WHERE instanceId=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, instanceId);
		// Both joined tables are observed, so a change to a user's name or to the join rows reruns
		// the query.
		return __db.getInvalidationTracker().createLiveData(new String[] {"users", "user_instance_join"}, false, new Callable<List<UserDB>>() {
			@Override
			public List<UserDB> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final List<UserDB> _result = new ArrayList<UserDB>(_cursor.getCount());
					while(_cursor.moveToNext()) {
						final UserDB _item;
						final String _tmpName;
						// A NULL name is passed to the UserDB constructor as null instead of being
						// skipped.
						if (_cursor.isNull(1)) {
							_tmpName = null;
						} else {
							_tmpName = _cursor.getString(1);
						}
						_item = new UserDB(_tmpName);
						final long _tmpId;
						_tmpId = _cursor.getLong(0);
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
	public LiveData<List<InstanceDB>> getInstancesForUser(final long userId) {
		// Same pattern as the user lookup, mirrored: url sits at position 1 and id at position 0
		// of each row.
		final String _sql = "SELECT instances.id,instances.url FROM instances INNER JOIN user_instance_join ON instances.id=instanceId WHERE userId=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, userId);
		return __db.getInvalidationTracker().createLiveData(new String[] {"instances", "user_instance_join"}, false, new Callable<List<InstanceDB>>() {
			@Override
			public List<InstanceDB> call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final List<InstanceDB> _result = new ArrayList<InstanceDB>(_cursor.getCount());
					while(_cursor.moveToNext()) {
						final InstanceDB _item;
						final String _tmpUrl;
						if (_cursor.isNull(1)) {
							_tmpUrl = null;
						} else {
							_tmpUrl = _cursor.getString(1);
						}
						_item = new InstanceDB(_tmpUrl);
						final long _tmpId;
						_tmpId = _cursor.getLong(0);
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
	public LiveData<UserInstanceJoinDB> getLiveDataUserInstanceByUserAndInstance(final long userId,
			final long instanceId) {
		// The query can match several rows, but only the first row the cursor returns is mapped;
		// when nothing matches, the LiveData emits null.
		final String _sql = "SELECT * FROM user_instance_join WHERE userId=? AND instanceId=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, userId);
		_argIndex = 2;
		_statement.bindLong(_argIndex, instanceId);
		return __db.getInvalidationTracker().createLiveData(new String[] {"user_instance_join"}, false, new Callable<UserInstanceJoinDB>() {
			@Override
			public UserInstanceJoinDB call() throws Exception {
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
					final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instanceId");
					final int _cursorIndexOfTrustAllCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustAllCerts");
					final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
					final UserInstanceJoinDB _result;
					if(_cursor.moveToFirst()) {
						final UserInstanceJoinDB _item;
						final long _tmpUserId;
						_tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
						final long _tmpInstanceId;
						_tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId);
						final boolean _tmpTrustAllCerts;
						final int _tmp;
						_tmp = _cursor.getInt(_cursorIndexOfTrustAllCerts);
						_tmpTrustAllCerts = _tmp != 0;
						_item = new UserInstanceJoinDB(_tmpUserId,_tmpInstanceId,_tmpTrustAllCerts);
						final long _tmpId;
						_tmpId = _cursor.getLong(_cursorIndexOfId);
						_item.setId(_tmpId);
						final Long _tmpLastLogin;
						if (_cursor.isNull(_cursorIndexOfLastLogin)) {
							_tmpLastLogin = null;
						} else {
							_tmpLastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
						}
						_item.setLastLogin(Converters.fromTimestamp(_tmpLastLogin));
						_result = _item;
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
	public UserInstanceJoinDB getUserInstanceByUserAndInstance(final long userId, final long instanceId) {
		final String _sql = "SELECT * FROM user_instance_join WHERE userId=? AND instanceId=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, userId);
		_argIndex = 2;
		_statement.bindLong(_argIndex, instanceId);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
			final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instanceId");
			final int _cursorIndexOfTrustAllCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustAllCerts");
			final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
			final UserInstanceJoinDB _result;
			if(_cursor.moveToFirst()) {
				final UserInstanceJoinDB _item;
				final long _tmpUserId;
				_tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
				final long _tmpInstanceId;
				_tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId);
				final boolean _tmpTrustAllCerts;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfTrustAllCerts);
				_tmpTrustAllCerts = _tmp != 0;
				_item = new UserInstanceJoinDB(_tmpUserId,_tmpInstanceId,_tmpTrustAllCerts);
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final Long _tmpLastLogin;
				if (_cursor.isNull(_cursorIndexOfLastLogin)) {
					_tmpLastLogin = null;
				} else {
					_tmpLastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
				}
				_item.setLastLogin(Converters.fromTimestamp(_tmpLastLogin));
				_result = _item;
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public UserInstanceJoinDB getUserInstanceByUserAndInstance(final String userName,
			final String instanceUrl) {
		// The columns are listed explicitly, so the row is read by position: 0 id, 1 userId, 2
		// instanceId, 3 trustAllCerts, 4 lastLogin.
		final String _sql = "SELECT user_instance_join.id,user_instance_join.userId,user_instance_join.instanceId,user_instance_join.trustAllCerts,user_instance_join.lastLogin FROM user_instance_join INNER JOIN users ON userId=users.id INNER JOIN instances ON instanceId=instances.id WHERE users.name=? AND instances.url=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		// A null name is bound as SQL NULL, and `users.name = NULL` is never true in SQL, so a
		// null name or url always returns null.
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
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final UserInstanceJoinDB _result;
			// Only the first matching row is used; with no match, the method returns null.
			if(_cursor.moveToFirst()) {
				final UserInstanceJoinDB _item;
				final long _tmpUserId;
				_tmpUserId = _cursor.getLong(1);
				final long _tmpInstanceId;
				_tmpInstanceId = _cursor.getLong(2);
				final boolean _tmpTrustAllCerts;
				final int _tmp;
				_tmp = _cursor.getInt(3);
				_tmpTrustAllCerts = _tmp != 0;
				_item = new UserInstanceJoinDB(_tmpUserId,_tmpInstanceId,_tmpTrustAllCerts);
				final long _tmpId;
				_tmpId = _cursor.getLong(0);
				_item.setId(_tmpId);
				final Long _tmpLastLogin;
				if (_cursor.isNull(4)) {
					_tmpLastLogin = null;
				} else {
					_tmpLastLogin = _cursor.getLong(4);
				}
				_item.setLastLogin(Converters.fromTimestamp(_tmpLastLogin));
				_result = _item;
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public UserInstanceJoinDB getLastLoggedIn() {
		// MAX ignores NULL values: for lastLogin values 100, 250 and NULL, the subquery gives 250
		// and that row is returned. If the table is empty or every lastLogin is NULL, the subquery
		// yields NULL, no row compares equal, and the method returns null. Ties return whichever
		// tied row the cursor gives first.
		final String _sql = "SELECT * FROM user_instance_join WHERE lastLogin=(SELECT MAX(lastLogin) FROM user_instance_join)";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
			final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instanceId");
			final int _cursorIndexOfTrustAllCerts = CursorUtil.getColumnIndexOrThrow(_cursor, "trustAllCerts");
			final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
			final UserInstanceJoinDB _result;
			if(_cursor.moveToFirst()) {
				final UserInstanceJoinDB _item;
				final long _tmpUserId;
				_tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
				final long _tmpInstanceId;
				_tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId);
				final boolean _tmpTrustAllCerts;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfTrustAllCerts);
				_tmpTrustAllCerts = _tmp != 0;
				_item = new UserInstanceJoinDB(_tmpUserId,_tmpInstanceId,_tmpTrustAllCerts);
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final Long _tmpLastLogin;
				if (_cursor.isNull(_cursorIndexOfLastLogin)) {
					_tmpLastLogin = null;
				} else {
					_tmpLastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
				}
				_item.setLastLogin(Converters.fromTimestamp(_tmpLastLogin));
				_result = _item;
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Returns an empty list, so no type converter class is reported as needed by this DAO, even
	 * though it calls Converters directly.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
