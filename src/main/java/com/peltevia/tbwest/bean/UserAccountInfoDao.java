/*
 * Maps UserAccountInfo objects to rows of USER_ACCOUNT_INFO for greenDAO, whose AbstractDao drives
 * inserts, loads and updates through the overrides here. Writing goes through bindValues, which
 * binds the four fields to statement parameters in column order. Reading goes through readEntity
 * and readKey, which take the same four columns from a cursor at a given offset. The email string
 * serves as the key throughout, and the SQLite row id is never used as one.
 */
package com.peltevia.tbwest.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_ACCOUNT_INFO", keyed by email.
 */
public class UserAccountInfoDao extends AbstractDao<UserAccountInfo, String> {

    public static final String TABLENAME = "USER_ACCOUNT_INFO";

    public UserAccountInfoDao(DaoConfig config) {
        super(config);
    }

    public UserAccountInfoDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    /**
     * The table has four TEXT columns; EMAIL is NOT NULL and the primary key, so each email
     * appears at most once and an entity with a null email cannot be inserted.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "\"USER_ACCOUNT_INFO\" (\"EMAIL\" TEXT PRIMARY KEY NOT NULL ,\"EC_ID\" TEXT,\"EC_PWD\" TEXT,\"TURTLE_PWD\" TEXT);");
    }

    /**
     * With ifExists false, dropping a table that does not exist makes execSQL throw.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACCOUNT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAccountInfo entity) {
        // Clearing first means a null field, which is skipped below, binds as SQL NULL rather than
        // any value bound earlier on this statement.
        stmt.clearBindings();
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(1, email);
        }
        String ecId = entity.getEcId();
        if (ecId != null) {
            stmt.bindString(2, ecId);
        }
        String ecPwd = entity.getEcPwd();
        if (ecPwd != null) {
            stmt.bindString(3, ecPwd);
        }
        String turtlePwd = entity.getTurtlePwd();
        if (turtlePwd != null) {
            stmt.bindString(4, turtlePwd);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAccountInfo entity) {
        stmt.clearBindings();
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(1, email);
        }
        String ecId = entity.getEcId();
        if (ecId != null) {
            stmt.bindString(2, ecId);
        }
        String ecPwd = entity.getEcPwd();
        if (ecPwd != null) {
            stmt.bindString(3, ecPwd);
        }
        String turtlePwd = entity.getTurtlePwd();
        if (turtlePwd != null) {
            stmt.bindString(4, turtlePwd);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the EMAIL column, the first of the four at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UserAccountInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, e.g. offset 4 reads columns 4 to
        // 7.
        return new UserAccountInfo(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, UserAccountInfo entity, int offset) {
        entity.setEmail(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEcId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEcPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTurtlePwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(UserAccountInfo entity, long rowId) {
        return entity.getEmail();
    }

    @Override
    public String getKey(UserAccountInfo entity) {
        if (entity != null) {
            return entity.getEmail();
        }
        return null;
    }

    @Override
    public boolean hasKey(UserAccountInfo entity) {
        // Unlike getKey, this calls getEmail without a null check, so entity must not be null.
        return entity.getEmail() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing rows.
        return true;
    }

    /**
     * Each Property gives the field's ordinal, which equals its column index, its Java type, field
     * name, whether it is the primary key, and the column name.
     */
    public static class Properties {
        public static final Property Email = new Property(0, String.class, "email", true, "EMAIL");
        public static final Property EcId = new Property(1, String.class, "ecId", false, "EC_ID");
        public static final Property EcPwd = new Property(2, String.class, "ecPwd", false, "EC_PWD");
        public static final Property TurtlePwd = new Property(3, String.class, "turtlePwd", false, "TURTLE_PWD");
    }
}
