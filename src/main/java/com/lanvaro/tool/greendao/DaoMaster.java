/*
 * Ties the three greenDAO tables together. The constructor registers each DAO class so that
 * sessions receive its config, and newSession hands that config map to a DaoSession, with session
 * identity scope by default. DevOpenHelper creates all three tables on a fresh database and, on a
 * schema upgrade, drops and recreates them, so stored rows are lost whenever SCHEMA_VERSION rises.
 */
package com.lanvaro.tool.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the helper; raising it makes onUpgrade run on an existing
     * database.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DeviceConfigDao.createTable(db, ifNotExists);
        DeviceConfigContractDao.createTable(db, ifNotExists);
        HostMappingDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DeviceConfigDao.dropTable(db, ifExists);
        DeviceConfigContractDao.dropTable(db, ifExists);
        HostMappingDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DeviceConfigDao.class);
        registerDaoClass(DeviceConfigContractDao.class);
        registerDaoClass(HostMappingDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities by key, so loading the same row twice in one session
        // yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
