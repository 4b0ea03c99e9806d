/*
 * Maps DeviceConfigContract objects to rows of DEVICE_CONFIG_CONTRACT, which has three columns: an
 * autoincrement _id, address text and config_id integer. Writes go through bindValues, which binds
 * columns 1 to 3 in Properties order. Reads go through readEntity in the same order, counted from
 * the given cursor offset. After an insert, updateKeyAfterInsert copies the new row id back into
 * the entity, which is how an entity created without an id gets one.
 */
package com.lanvaro.tool.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvaro.tool.db.DeviceConfigContract;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE_CONFIG_CONTRACT".
*/
public class DeviceConfigContractDao extends AbstractDao<DeviceConfigContract, Long> {

    public static final String TABLENAME = "DEVICE_CONFIG_CONTRACT";

    /**
     * Properties of entity DeviceConfigContract.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity reads at offset plus ordinal
         * and that bindValues binds at ordinal plus one; id is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "address");
        public final static Property ConfigId = new Property(2, Long.class, "configId", false, "config_id");
    }

    public DeviceConfigContractDao(DaoConfig config) {
        super(config);
    }

    public DeviceConfigContractDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_CONFIG_CONTRACT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"address\" TEXT," + // 1: address
                "\"config_id\" INTEGER);"); // 2: configId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_CONFIG_CONTRACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceConfigContract entity) {
        // Statements are reused across entities, so without clearing, a null field would keep the
        // previous entity's value instead of being stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // When id is null, index 1 stays unbound, the insert leaves _id NULL and SQLite
            // assigns the next autoincrement value.
            stmt.bindLong(1, id);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
        Long configId = entity.getConfigId();
        if (configId != null) {
            stmt.bindLong(3, configId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceConfigContract entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
        Long configId = entity.getConfigId();
        if (configId != null) {
            stmt.bindLong(3, configId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL _id comes back as
        // null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceConfigContract readEntity(Cursor cursor, int offset) {
        return new DeviceConfigContract(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // configId
        );
    }

    @Override
    public void readEntity(Cursor cursor, DeviceConfigContract entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConfigId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(DeviceConfigContract entity, long rowId) {
        // rowId becomes the entity's id, so the third row inserted into a new table gets id 3.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceConfigContract entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceConfigContract entity) {
        // Unlike getKey, this dereferences entity, so a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
