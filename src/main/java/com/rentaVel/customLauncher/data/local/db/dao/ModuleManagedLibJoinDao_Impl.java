package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.ModuleManagedLibJoinDB;

import java.util.Collections;
import java.util.List;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ModuleManagedLibJoinDao_Impl extends ModuleManagedLibJoinDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ModuleManagedLibJoinDB> __insertionAdapterOfModuleManagedLibJoinDB;

  public ModuleManagedLibJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfModuleManagedLibJoinDB = new EntityInsertionAdapter<ModuleManagedLibJoinDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a link that is stored already instead of failing the batch.
        return "INSERT OR IGNORE INTO `module_managed_lib_join` (`moduleId`,`libId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleManagedLibJoinDB value) {
        stmt.bindLong(1, value.getModuleId());
        stmt.bindLong(2, value.getLibId());
      }
    };
  }

  @Override
  public void insert(final List<ModuleManagedLibJoinDB> joinDBs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfModuleManagedLibJoinDB.insert(joinDBs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
