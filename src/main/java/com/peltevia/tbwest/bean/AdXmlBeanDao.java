/*
 * Maps AdXmlBean objects to and from rows of the ad table for greenDAO. The static methods create
 * or drop the table, the two bindValues overloads copy the key and eight fields into statement
 * parameters 1–9, and readKey and readEntity read them back from cursor columns offset+0 to
 * offset+8. One column index ties together the DDL order, the bind index (column + 1), the cursor
 * offset and the Properties ordinal, so a new field must go into the same slot in all four.
 * Insert, query, update and delete come from AbstractDao, which calls these hooks.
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
 * DAO for table "AD_XML_BEAN", keyed by the surrogate autoincrement "_id" (several rows may share
 * an AdsId).
 */
public class AdXmlBeanDao extends AbstractDao<AdXmlBean, Long> {

    /**
     * Must equal the quoted table name in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "AD_XML_BEAN";

    public AdXmlBeanDao(DaoConfig config) {
        super(config);
    }

    public AdXmlBeanDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    /**
     * ADS_ID is the only NOT NULL column, matching the primitive adsId; every other field maps to
     * a nullable TEXT column. With ifNotExists false, SQLite rejects the statement when the table
     * already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"AD_XML_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SORT_NO\" TEXT ," + // 1: sortNo
                "\"ADS_ID\" INTEGER NOT NULL ," + // 2: adsId
                "\"IMG_FLAG\" TEXT ," + // 3: imgFlag
                "\"SHOW_BEG\" TEXT ," + // 4: showBeg
                "\"SHOW_END\" TEXT ," + // 5: showEnd
                "\"TOP_IMG_URL\" TEXT ," + // 6: topImgUrl
                "\"BIG_CONTENT_URL\" TEXT ," + // 7: bigContentUrl
                "\"CLICK_CONTENT_URL\" TEXT);"); // 8: clickContentUrl
    }

    /**
     * With ifExists false the statement fails when the table is absent; true makes it a no-op
     * then.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_XML_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdXmlBean entity) {
        // The compiled statement is reused across rows and null fields are skipped rather than
        // bound, so clearing first is what turns a skipped parameter into NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving parameter 1 unbound for a null id stores NULL into the INTEGER PRIMARY KEY, so
        // SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String sortNo = entity.getSortNo();
        if (sortNo != null) {
            stmt.bindString(2, sortNo);
        }
        // Bound without a null check because adsId is a primitive; a bean that never set it stores
        // 0.
        stmt.bindLong(3, entity.getAdsId());
        String imgFlag = entity.getImgFlag();
        if (imgFlag != null) {
            stmt.bindString(4, imgFlag);
        }
        String showBeg = entity.getShowBeg();
        if (showBeg != null) {
            stmt.bindString(5, showBeg);
        }
        String showEnd = entity.getShowEnd();
        if (showEnd != null) {
            stmt.bindString(6, showEnd);
        }
        String topImgUrl = entity.getTopImgUrl();
        if (topImgUrl != null) {
            stmt.bindString(7, topImgUrl);
        }
        String bigContentUrl = entity.getBigContentUrl();
        if (bigContentUrl != null) {
            stmt.bindString(8, bigContentUrl);
        }
        String clickContentUrl = entity.getClickContentUrl();
        if (clickContentUrl != null) {
            stmt.bindString(9, clickContentUrl);
        }
    }

    /**
     * Same binding for the framework's SQLiteStatement; the two overloads must stay identical, or
     * rows written through one path would differ from the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdXmlBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String sortNo = entity.getSortNo();
        if (sortNo != null) {
            stmt.bindString(2, sortNo);
        }
        stmt.bindLong(3, entity.getAdsId());
        String imgFlag = entity.getImgFlag();
        if (imgFlag != null) {
            stmt.bindString(4, imgFlag);
        }
        String showBeg = entity.getShowBeg();
        if (showBeg != null) {
            stmt.bindString(5, showBeg);
        }
        String showEnd = entity.getShowEnd();
        if (showEnd != null) {
            stmt.bindString(6, showEnd);
        }
        String topImgUrl = entity.getTopImgUrl();
        if (topImgUrl != null) {
            stmt.bindString(7, topImgUrl);
        }
        String bigContentUrl = entity.getBigContentUrl();
        if (bigContentUrl != null) {
            stmt.bindString(8, bigContentUrl);
        }
        String clickContentUrl = entity.getClickContentUrl();
        if (clickContentUrl != null) {
            stmt.bindString(9, clickContentUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AdXmlBean readEntity(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in a wider cursor: with offset 3,
        // _id is read from column 3 and CLICK_CONTENT_URL from column 11.
        return new AdXmlBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, AdXmlBean entity, int offset) {
        // Overwrites every field of an existing object in place, id included, so it takes on the
        // row's identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAdsId(cursor.getLong(offset + 2));
        entity.setImgFlag(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShowBeg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShowEnd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTopImgUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBigContentUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setClickContentUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(AdXmlBean entity, long rowId) {
        // Copies the row id SQLite assigned back into the bean, so later update or delete calls
        // find the row through getKey.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdXmlBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    @Override
    public boolean hasKey(AdXmlBean entity) {
        // Expects a non-null entity; passing null throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update() on these entities.
        return true;
    }

    /**
     * Each Property holds ordinal, Java type, field name, primary-key flag and column name; the
     * ordinals equal the cursor offsets used by readEntity, and the objects build query conditions
     * such as Properties.AdsId.eq(value).
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property SortNo = new Property(1, String.class, "sortNo", false, "SORT_NO");
        public static final Property AdsId = new Property(2, long.class, "adsId", false, "ADS_ID");
        public static final Property ImgFlag = new Property(3, String.class, "imgFlag", false, "IMG_FLAG");
        public static final Property ShowBeg = new Property(4, String.class, "showBeg", false, "SHOW_BEG");
        public static final Property ShowEnd = new Property(5, String.class, "showEnd", false, "SHOW_END");
        public static final Property TopImgUrl = new Property(6, String.class, "topImgUrl", false, "TOP_IMG_URL");
        public static final Property BigContentUrl = new Property(7, String.class, "bigContentUrl", false, "BIG_CONTENT_URL");
        public static final Property ClickContentUrl = new Property(8, String.class, "clickContentUrl", false, "CLICK_CONTENT_URL");
    }
}
