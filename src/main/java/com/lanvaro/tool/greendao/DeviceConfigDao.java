/*
 * Maps DeviceConfig entities to rows of the DEVICE_CONFIG table for greenDAO's AbstractDao, keyed
 * by a nullable Long id in column _id. Properties fixes the ordinal and column name of each of the
 * nine fields. bindValues writes them to statement parameters 1 to 9, and readEntity reads them
 * back from cursor columns offset to offset+8 in the same order, so the three must stay aligned.
 * createTable and dropTable issue the schema SQL, and after an insert the generated row id is
 * written back into the entity.
 */
package com.lanvaro.tool.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvaro.tool.db.DeviceConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE_CONFIG".
*/
public class DeviceConfigDao extends AbstractDao<DeviceConfig, Long> {

    public static final String TABLENAME = "DEVICE_CONFIG";

    /**
     * Properties of entity DeviceConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 match both the column order in createTable and the cursor offsets used
         * in readEntity. The column names here must equal the quoted names in the CREATE TABLE
         * statement.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConfigName = new Property(1, String.class, "configName", false, "config_name");
        public final static Property PreviewImg = new Property(2, String.class, "previewImg", false, "preview_img");
        public final static Property SourceImg = new Property(3, String.class, "sourceImg", false, "source_img");
        public final static Property ConfigJson = new Property(4, String.class, "configJson", false, "config_json");
        public final static Property ConfigCategory = new Property(5, int.class, "configCategory", false, "config_category");
        public final static Property DeviceModel = new Property(6, int.class, "deviceModel", false, "device_model");
        public final static Property Selected = new Property(7, boolean.class, "selected", false, "is_selected");
        public final static Property Recommended = new Property(8, boolean.class, "recommended", false, "is_recommended");
    }


    public DeviceConfigDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL becomes CREATE TABLE IF NOT EXISTS "DEVICE_CONFIG" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two int columns and the two boolean columns are NOT NULL, and the booleans are
        // stored as INTEGER 0 or 1. The four text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"config_name\" TEXT," + // 1: configName
                "\"preview_img\" TEXT," + // 2: previewImg
                "\"source_img\" TEXT," + // 3: sourceImg
                "\"config_json\" TEXT," + // 4: configJson
                "\"config_category\" INTEGER NOT NULL ," + // 5: configCategory
                "\"device_model\" INTEGER NOT NULL ," + // 6: deviceModel
                "\"is_selected\" INTEGER NOT NULL ," + // 7: selected
                "\"is_recommended\" INTEGER NOT NULL );"); // 8: recommended
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceConfig entity) {
        // Clearing comes first because a null field skips its bind call; on a reused statement,
        // that slot would otherwise keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so NULL goes into _id and SQLite's AUTOINCREMENT
        // assigns the next key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String configName = entity.getConfigName();
        if (configName != null) {
            stmt.bindString(2, configName);
        }
 
        String previewImg = entity.getPreviewImg();
        if (previewImg != null) {
            stmt.bindString(3, previewImg);
        }
 
        String sourceImg = entity.getSourceImg();
        if (sourceImg != null) {
            stmt.bindString(4, sourceImg);
        }
 
        String configJson = entity.getConfigJson();
        if (configJson != null) {
            stmt.bindString(5, configJson);
        }
        stmt.bindLong(6, entity.getConfigCategory());
        stmt.bindLong(7, entity.getDeviceModel());
        // true is stored as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(9, entity.getRecommended() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload, for greenDAO's path that uses Android's
     * SQLiteStatement directly; any column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceConfig entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String configName = entity.getConfigName();
        if (configName != null) {
            stmt.bindString(2, configName);
        }
 
        String previewImg = entity.getPreviewImg();
        if (previewImg != null) {
            stmt.bindString(3, previewImg);
        }
 
        String sourceImg = entity.getSourceImg();
        if (sourceImg != null) {
            stmt.bindString(4, sourceImg);
        }
 
        String configJson = entity.getConfigJson();
        if (configJson != null) {
            stmt.bindString(5, configJson);
        }
        stmt.bindLong(6, entity.getConfigCategory());
        stmt.bindLong(7, entity.getDeviceModel());
        stmt.bindLong(8, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(9, entity.getRecommended() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at offset; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeviceConfig readEntity(Cursor cursor, int offset) {
        // offset lets the entity be read from a cursor whose rows also carry other columns before
        // these nine. Text columns map NULL to null, while the NOT NULL int and boolean columns
        // are read directly.
        DeviceConfig entity = new DeviceConfig(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // configName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // previewImg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sourceImg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // configJson
            cursor.getInt(offset + 5), // configCategory
            cursor.getInt(offset + 6), // deviceModel
            cursor.getShort(offset + 7) != 0, // selected
            cursor.getShort(offset + 8) != 0 // recommended
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceConfig entity, int offset) {
        // Refills an existing entity in place, column for column as in the constructor call above,
        // so a cached instance can be refreshed without creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConfigName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPreviewImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSourceImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConfigJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConfigCategory(cursor.getInt(offset + 5));
        entity.setDeviceModel(cursor.getInt(offset + 6));
        entity.setSelected(cursor.getShort(offset + 7) != 0);
        entity.setRecommended(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DeviceConfig entity, long rowId) {
        // Stores the database-assigned row id, for example 42, on the entity so that hasKey turns
        // true and later updates or deletes target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeviceConfig entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DeviceConfig entity) {
        // True once an id is set, whether by the caller or by updateKeyAfterInsert;
        // AbstractDao.save uses this to choose update over insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
