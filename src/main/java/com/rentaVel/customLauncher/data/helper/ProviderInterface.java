/*
 * Asynchronous lookups used by the setting helpers: each method delivers a LiveData through a
 * DaoProcessCallback instead of returning it, either for a session's app list or for a named
 * setting of a given type. The helpers pass a UserSession where a UserDB is declared, so
 * UserSession is assignable to UserDB.
 */
package com.rentaVel.customLauncher.data.helper;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;

import java.util.List;

public interface ProviderInterface {

    void getUserAppItemList(UserSession userSession, AppDatabase.DaoProcessCallback<LiveData<List<BusinessAppDB>>> callback);
    void getStringSetting(UserDB mUser, String name, AppDatabase.DaoProcessCallback<LiveData<String>> callback);
    void getIntegerSetting(UserDB mUser, String name, AppDatabase.DaoProcessCallback<LiveData<Integer>> callback);
    void getFloatSetting(UserDB mUser, String name, AppDatabase.DaoProcessCallback<LiveData<Float>> callback);
    void getBoolSetting(UserDB mUser, String name, AppDatabase.DaoProcessCallback<LiveData<Boolean>> callback);
}
