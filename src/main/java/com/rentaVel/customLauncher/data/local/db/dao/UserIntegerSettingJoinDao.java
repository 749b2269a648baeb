package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.rentaVel.customLauncher.data.model.db.IntegerSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserIntegerSettingJoinDB;
import com.rentaVel.customLauncher.utils.DistinctMediatorLiveData;

import java.util.List;

/**
 * An abstract class rather than an interface, so the concrete helpers below can sit beside the
 * queries Room implements.
 */
@Dao
public abstract class UserIntegerSettingJoinDao {
	/**
	 * insert a new {@link UserIntegerSettingJoinDB}
	 * @param userIntegerSettingJoinDB element to insert into the table
	 * @throws SQLiteConstraintException when the element is already in the table
	 */
	@Insert(onConflict = OnConflictStrategy.FAIL)
	public abstract void insert(UserIntegerSettingJoinDB userIntegerSettingJoinDB);

	/**
	 * insert the given `user`-`integerSetting` relationship into the database
	 * @param user the user of the setting
	 * @param integerSetting the actual setting
	 * @throws SQLiteConstraintException when the element is already in the table
	 */
	@SuppressWarnings("unused")
	public void insert(UserDB user, IntegerSettingDB integerSetting) throws SQLiteConstraintException {
		// Delegates to the FAIL-strategy insert, so an existing pair throws
		// SQLiteConstraintException instead of being ignored.
		insert(new UserIntegerSettingJoinDB(user, integerSetting));
	}

	public void insert(long userId, long integerSettingId) {
		// Same conflict rule as above. A duplicate userId/integerSettingId pair throws
		// SQLiteConstraintException.
		insert(new UserIntegerSettingJoinDB(userId, integerSettingId));
	}

	/**
	 * @return A LiveData-wrapped List of {@link UserIntegerSettingJoinDB}s
	 */
	public LiveData<List<UserIntegerSettingJoinDB>> getUserIntegerSettingJoinList() {
		//noinspection ConstantConditions
		return new DistinctMediatorLiveData<>(_getUserIntegerSettingJoinList()).asLiveData();
	}

	/**
	 * @param integerSettingId primary key (`id`) of {@link IntegerSettingDB}
	 * @return A LiveData-wrapped list of {@link UserDB}s associated with {@link IntegerSettingDB} with primary key `integerSettingId`
	 */
	public LiveData<List<UserDB>> getUsersForIntegerSetting(final long integerSettingId) {
		//noinspection ConstantConditions
		return new DistinctMediatorLiveData<>(_getUsersForIntegerSetting(integerSettingId)).asLiveData();
	}

	/**
	 * @param integerSetting {@link IntegerSettingDB}
	 * @return A LiveData-wrapped list of {@link UserDB}s associated with `integerSetting`
	 */
	@SuppressWarnings("unused")
	public LiveData<List<UserDB>> getUsersForIntegerSetting(IntegerSettingDB integerSetting) {
		// integerSetting must be non-null, since only its id is used to run the lookup.
		return getUsersForIntegerSetting(integerSetting.getId());
	}

	/**
	 * @param userId primary key (`id`) of {@link UserDB}
	 * @return A LiveData-wrapped list of {@link IntegerSettingDB}s associated with {@link UserDB} with primary key `userId`
	 */
	public LiveData<List<IntegerSettingDB>> getIntegerSettingsForUser(final long userId) {
		//noinspection ConstantConditions
		return new DistinctMediatorLiveData<>(_getIntegerSettingsForUser(userId)).asLiveData();
	}

	/**
	 * @param user {@link UserDB}
	 * @return A LiveData-wrapped list of {@link IntegerSettingDB}s associated with `user`
	 */
	@SuppressWarnings({"unused", "UnusedReturnValue"})
	public LiveData<List<IntegerSettingDB>> getIntegerSettingsForUser(UserDB user) {
		// user must be non-null, since its id is the only value passed on.
		return getIntegerSettingsForUser(user.getId());
	}

	/**
	 * @param userId Identifies the {@link UserDB}
	 * @param key The setting's key
	 * @return The value associated with {@link UserDB} with primary key `userId` and the setting with key `key`
	 */
	public LiveData<Integer> getIntegerSetting(final long userId, final String key) {
		//noinspection ConstantConditions
		return new DistinctMediatorLiveData<>(_getIntegerSetting(userId, key)).asLiveData();
	}

	/**
	 * @param userId Identifies the {@link UserDB} whose setting should be returned
	 * @param key The setting's key
	 * @return The value of the setting with key `key` associated with {@link UserDB} with primary key `userId`
	 */
	protected abstract LiveData<Integer> _getIntegerSetting(final long userId, final String key);


	/**
	 * @param userId Primary key of the {@link UserDB} which the returned setting is associated with
	 * @param key The setting's key
	 * @return The setting identified by `userId` and `key`, null if no setting exists
	 */
	public abstract IntegerSettingDB getIntegerSettingByUserAndKey(final long userId, final String key);

	public abstract void setSettingForAllUsers(final long userId, String key);

	/**
	 * Callers get this list through getUserIntegerSettingJoinList, which wraps it in
	 * DistinctMediatorLiveData.
	 */
	protected abstract LiveData<List<UserIntegerSettingJoinDB>> _getUserIntegerSettingJoinList();

	/**
	 * @param settingId Primary key of the {@link IntegerSettingDB} whose associated {@link UserDB}s should be returned
	 * @return Users who have a setting with primary key `settingId`
	 */
	protected abstract LiveData<List<UserDB>> _getUsersForIntegerSetting(final long settingId);

	/**
	 * @param userId The userId of the user to fetch settings for
	 * @return LiveData-wrapped List of settings for the given user
	 */
	protected abstract LiveData<List<IntegerSettingDB>> _getIntegerSettingsForUser(final long userId);

	/**
	 * Returns the number of rows removed, which is 0 when the element is not in the table.
	 */
	@Delete
	public abstract int delete(UserIntegerSettingJoinDB userIntegerSettingJoinDB);
}
