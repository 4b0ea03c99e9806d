/*
 * Maps HostMapping entities to rows of the HOST_MAPPING table for greenDAO, keyed by a nullable
 * Long id in column _id. bindValues writes the five fields, in Properties order, to parameters 1
 * to 5, and readEntity reads them from cursor columns offset to offset+4, so those three places
 * must stay in step. An inserted row has its generated id copied back onto the entity, after which
 * hasKey reports true.
 */
package com.lanvaro.tool.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvaro.tool.db.HostMapping;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HOST_MAPPING".
*/
public class HostMappingDao extends AbstractDao<HostMapping, Long> {

    public static final String TABLENAME = "HOST_MAPPING";

    /**
     * Properties of entity HostMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are zero-based, while statement parameters start at 1, so ordinal 1 (host) is
         * bound as parameter 2 and read at offset+1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Host = new Property(1, int.class, "host", false, "host");
        public final static Property MappingLeft = new Property(2, String.class, "mappingLeft", false, "mapping_left");
        public final static Property MappingRight = new Property(3, String.class, "mappingRight", false, "mapping_right");
        public final static Property DeviceModel = new Property(4, int.class, "deviceModel", false, "device_model");
    }


    public HostMappingDao(DaoConfig config) {
        super(config);
    }
    
    public HostMappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // host and device_model are NOT NULL integers, so their primitive getters always bind a
        // value; only the two mapping text columns can hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HOST_MAPPING\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"host\" INTEGER NOT NULL ," + // 1: host
                "\"mapping_left\" TEXT," + // 2: mappingLeft
                "\"mapping_right\" TEXT," + // 3: mappingRight
                "\"device_model\" INTEGER NOT NULL );"); // 4: deviceModel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOST_MAPPING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HostMapping entity) {
        // Clearing keeps a null mapping string from inheriting the previous entity's bound value
        // when the statement is reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving the id unbound inserts NULL into _id, letting AUTOINCREMENT choose the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHost());
 
        String mappingLeft = entity.getMappingLeft();
        if (mappingLeft != null) {
            stmt.bindString(3, mappingLeft);
        }
 
        String mappingRight = entity.getMappingRight();
        if (mappingRight != null) {
            stmt.bindString(4, mappingRight);
        }
        stmt.bindLong(5, entity.getDeviceModel());
    }

    /**
     * Mirror of the overload above for Android's SQLiteStatement; parameter numbers must stay
     * identical in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HostMapping entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHost());
 
        String mappingLeft = entity.getMappingLeft();
        if (mappingLeft != null) {
            stmt.bindString(3, mappingLeft);
        }
 
        String mappingRight = entity.getMappingRight();
        if (mappingRight != null) {
            stmt.bindString(4, mappingRight);
        }
        stmt.bindLong(5, entity.getDeviceModel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; NULL maps to null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HostMapping readEntity(Cursor cursor, int offset) {
        // Text columns are null-checked, while host and deviceModel come straight from getInt
        // because their columns are NOT NULL.
        HostMapping entity = new HostMapping(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // host
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mappingLeft
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mappingRight
            cursor.getInt(offset + 4) // deviceModel
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HostMapping entity, int offset) {
        // Overwrites every field of the given entity from the cursor row; with offset 0, for
        // example, host is column 1 and deviceModel is column 4.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHost(cursor.getInt(offset + 1));
        entity.setMappingLeft(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMappingRight(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceModel(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HostMapping entity, long rowId) {
        // Writing back the row id means a freshly inserted mapping can be updated or deleted by
        // key without reloading it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HostMapping entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(HostMapping entity) {
        // True once the entity carries an id; AbstractDao.save relies on this to pick update over
        // insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
