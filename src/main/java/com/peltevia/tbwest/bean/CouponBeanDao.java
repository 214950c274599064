/*
 * Converts CouponBean objects to and from rows of the coupon table for greenDAO. The static
 * methods create or drop the table, the two bindValues overloads copy the key and ten stored
 * fields into statement parameters 1–11, and readKey and readEntity read them back from cursor
 * columns offset+0 to offset+10. The column index is the one contract shared by the DDL, the bind
 * index (column + 1), the cursor offset and the Properties ordinal, so a new field needs the same
 * slot in all of them. AbstractDao runs the actual insert, load, update and delete and calls these
 * hooks.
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
 * DAO for table "COUPON_BEAN", keyed by the surrogate autoincrement "_id" (several rows may share
 * a couponID). showFlag is not stored.
 */
public class CouponBeanDao extends AbstractDao<CouponBean, Long> {

    /**
     * Must equal the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "COUPON_BEAN";

    public CouponBeanDao(DaoConfig config) {
        super(config);
    }

    public CouponBeanDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    /**
     * Three INTEGER NOT NULL columns back the primitive couponID, imgFlag and useFlag, while each
     * String field maps to a nullable TEXT column. With ifNotExists false, SQLite rejects the
     * statement if the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"COUPON_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COUPON_ID\" INTEGER NOT NULL ," + // 1: couponID
                "\"IMG_FLAG\" INTEGER NOT NULL ," + // 2: imgFlag
                "\"USE_FLAG\" INTEGER NOT NULL ," + // 3: useFlag
                "\"SHOW_BEG\" TEXT ," + // 4: showBeg
                "\"SHOW_END\" TEXT ," + // 5: showEnd
                "\"SORT_NO\" TEXT ," + // 6: sortNo
                "\"NICK_NAME\" TEXT ," + // 7: nickName
                "\"TOP_IMG_URL\" TEXT ," + // 8: topImgUrl
                "\"KBN\" TEXT ," + // 9: kbn
                "\"SERVICE_CODE\" TEXT);"); // 10: serviceCode
    }

    /**
     * ifExists false makes the statement fail on a missing table; true turns that case into a
     * no-op.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUPON_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CouponBean entity) {
        // The compiled statement is reused for many rows, and null Strings are skipped rather than
        // bound, so clearing first is what makes a skipped parameter NULL instead of the last
        // coupon's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // With a null id, parameter 1 stays NULL and AUTOINCREMENT assigns the next row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The three primitives are bound unconditionally; a coupon that never set them stores 0.
        stmt.bindLong(2, entity.getCouponID());
        // The int flags are widened to long for binding and come back unchanged through getInt in
        // readEntity.
        stmt.bindLong(3, entity.getImgFlag());
        stmt.bindLong(4, entity.getUseFlag());
        String showBeg = entity.getShowBeg();
        if (showBeg != null) {
            stmt.bindString(5, showBeg);
        }
        String showEnd = entity.getShowEnd();
        if (showEnd != null) {
            stmt.bindString(6, showEnd);
        }
        String sortNo = entity.getSortNo();
        if (sortNo != null) {
            stmt.bindString(7, sortNo);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(8, nickName);
        }
        String topImgUrl = entity.getTopImgUrl();
        if (topImgUrl != null) {
            stmt.bindString(9, topImgUrl);
        }
        String kbn = entity.getKbn();
        if (kbn != null) {
            stmt.bindString(10, kbn);
        }
        String serviceCode = entity.getServiceCode();
        if (serviceCode != null) {
            stmt.bindString(11, serviceCode);
        }
    }

    /**
     * Identical binding for the framework's SQLiteStatement; any change to one overload must be
     * made in the other, or the two write paths would store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CouponBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCouponID());
        stmt.bindLong(3, entity.getImgFlag());
        stmt.bindLong(4, entity.getUseFlag());
        String showBeg = entity.getShowBeg();
        if (showBeg != null) {
            stmt.bindString(5, showBeg);
        }
        String showEnd = entity.getShowEnd();
        if (showEnd != null) {
            stmt.bindString(6, showEnd);
        }
        String sortNo = entity.getSortNo();
        if (sortNo != null) {
            stmt.bindString(7, sortNo);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(8, nickName);
        }
        String topImgUrl = entity.getTopImgUrl();
        if (topImgUrl != null) {
            stmt.bindString(9, topImgUrl);
        }
        String kbn = entity.getKbn();
        if (kbn != null) {
            stmt.bindString(10, kbn);
        }
        String serviceCode = entity.getServiceCode();
        if (serviceCode != null) {
            stmt.bindString(11, serviceCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0; NULL there returns a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CouponBean readEntity(Cursor cursor, int offset) {
        // The offset lets the coupon's columns begin anywhere in a wider cursor: with offset 4,
        // _id is read from column 4 and SERVICE_CODE from column 14.
        return new CouponBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    public void readEntity(Cursor cursor, CouponBean entity, int offset) {
        // Refills an existing object in place, id included; showFlag is left alone and keeps
        // whatever that object already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCouponID(cursor.getLong(offset + 1));
        entity.setImgFlag(cursor.getInt(offset + 2));
        entity.setUseFlag(cursor.getInt(offset + 3));
        entity.setShowBeg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShowEnd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSortNo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNickName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTopImgUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setKbn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setServiceCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(CouponBean entity, long rowId) {
        // Writes the row id SQLite assigned back into the coupon, so later update or delete calls
        // find the row through getKey.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CouponBean entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    @Override
    public boolean hasKey(CouponBean entity) {
        // Expects a non-null entity; null throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao.update() on coupons.
        return true;
    }

    /**
     * Each Property holds ordinal, Java type, field name, primary-key flag and column name;
     * ordinals match the cursor offsets in readEntity, and the objects form query conditions such
     * as Properties.CouponID.eq(value).
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property CouponID = new Property(1, long.class, "couponID", false, "COUPON_ID");
        public static final Property ImgFlag = new Property(2, int.class, "imgFlag", false, "IMG_FLAG");
        public static final Property UseFlag = new Property(3, int.class, "useFlag", false, "USE_FLAG");
        public static final Property ShowBeg = new Property(4, String.class, "showBeg", false, "SHOW_BEG");
        public static final Property ShowEnd = new Property(5, String.class, "showEnd", false, "SHOW_END");
        public static final Property SortNo = new Property(6, String.class, "sortNo", false, "SORT_NO");
        public static final Property NickName = new Property(7, String.class, "nickName", false, "NICK_NAME");
        public static final Property TopImgUrl = new Property(8, String.class, "topImgUrl", false, "TOP_IMG_URL");
        public static final Property Kbn = new Property(9, String.class, "kbn", false, "KBN");
        public static final Property ServiceCode = new Property(10, String.class, "serviceCode", false, "SERVICE_CODE");
    }
}
