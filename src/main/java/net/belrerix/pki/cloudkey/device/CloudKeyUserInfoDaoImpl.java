/*
 * Stores and reads TBCloudKeyUserInfo rows in the cloudkeyuserinfo table of a Room database using
 * hand-written SQL. The constructor builds three adapters once, for insert, delete by id and
 * update by id. Each adapter's bind method turns an entity's fields into numbered statement
 * parameters, and each write method runs its adapter inside its own transaction. The read methods
 * acquire a pooled RoomSQLiteQuery, bind their arguments, look up all thirteen column indices by
 * name and copy row values into new entities. They close the cursor and release the statement in a
 * finally block. The column order in the INSERT and UPDATE texts must match the parameter numbers
 * in the bind methods, and the read code must map the same thirteen names.
 */
package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no caching: every call goes straight to the database, and every read builds new entity
 * objects.
 */
public final class CloudKeyUserInfoDaoImpl implements CloudKeyUserInfoDao {
    /**
     * Database that every adapter and query runs against; it also provides the begin, success and
     * end transaction calls that wrap each write.
     */
    private final RoomDatabase __db;
    /**
     * Builds the INSERT statement; its bind fills parameters 1 to 13 in the column order written
     * in the INSERT text.
     */
    private final EntityInsertionAdapter<TBCloudKeyUserInfo> __insertionAdapterOfTBCloudKeyUserInfo;
    /**
     * Deletes by primary key only; of the whole entity it binds nothing but id.
     */
    private final EntityDeletionOrUpdateAdapter<TBCloudKeyUserInfo> __deletionAdapterOfTBCloudKeyUserInfo;
    /**
     * Rewrites all thirteen columns of the row whose id matches; parameter 14 is the WHERE key.
     */
    private final EntityDeletionOrUpdateAdapter<TBCloudKeyUserInfo> __updateAdapterOfTBCloudKeyUserInfo;

    /**
     * Only stores the database and builds the three adapters; no SQL is executed here.
     */
    public CloudKeyUserInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTBCloudKeyUserInfo = new EntityInsertionAdapter<TBCloudKeyUserInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint clash, such as a duplicate id, fail the statement
                // with an exception instead of overwriting the row; insert then never reaches
                // setTransactionSuccessful, so the whole batch is rolled back.
                return "INSERT OR ABORT INTO `cloudkeyuserinfo`(`id`,`certid`,`cloudkeyid`,`authuserid`,`pwdbuff`,`usertoken`,`qridentify`,`lastuse`,`usertokenuse`,`username`,`boundid`,`boundbittype`,`preferauthtype`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TBCloudKeyUserInfo value) {
                // Each nullable field is bound as SQL NULL when null, otherwise as a long or
                // string at its fixed position; e.g. an entity with certid 7 and no usertoken
                // binds 7 at position 2 and NULL at position 6.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.certid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.certid);
                }
                if (value.cloudkeyid == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.cloudkeyid);
                }
                if (value.authuserid == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.authuserid);
                }
                if (value.pwdbuff == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.pwdbuff);
                }
                if (value.usertoken == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.usertoken);
                }
                if (value.qridentify == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.qridentify);
                }
                // lastuse is not bound directly: it first passes through Converters.toTimestamp,
                // and a null result becomes NULL in column 8, so the column holds a long whatever
                // type lastuse has on the entity.
                final Long _tmp = Converters.toTimestamp(value.lastuse);
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp);
                }
                if (value.usertokenuse == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.usertokenuse);
                }
                if (value.username == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.username);
                }
                if (value.boundid == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.boundid);
                }
                if (value.boundbittype == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.boundbittype);
                }
                // preferauthtype is bound as a long with no null branch, unlike every other
                // column.
                stmt.bindLong(13, value.preferauthtype);
            }
        };
        this.__deletionAdapterOfTBCloudKeyUserInfo = new EntityDeletionOrUpdateAdapter<TBCloudKeyUserInfo>(__db) {
            @Override
            public String createQuery() {
                // With a null id the WHERE clause compares against NULL, which matches no row, so
                // nothing is deleted.
                return "DELETE FROM `cloudkeyuserinfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TBCloudKeyUserInfo value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__updateAdapterOfTBCloudKeyUserInfo = new EntityDeletionOrUpdateAdapter<TBCloudKeyUserInfo>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR REPLACE: if the new values clash with a unique constraint held by
                // another row, SQLite deletes that other row instead of failing. Parameter 14
                // picks the row to change by its current id.
                return "UPDATE OR REPLACE `cloudkeyuserinfo` SET `id` = ?,`certid` = ?,`cloudkeyid` = ?,`authuserid` = ?,`pwdbuff` = ?,`usertoken` = ?,`qridentify` = ?,`lastuse` = ?,`usertokenuse` = ?,`username` = ?,`boundid` = ?,`boundbittype` = ?,`preferauthtype` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TBCloudKeyUserInfo value) {
                // Parameters 1 to 13 mirror the insert adapter's binding exactly; a column added
                // to one must be added to both, and to every read method.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.certid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.certid);
                }
                if (value.cloudkeyid == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.cloudkeyid);
                }
                if (value.authuserid == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.authuserid);
                }
                if (value.pwdbuff == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.pwdbuff);
                }
                if (value.usertoken == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.usertoken);
                }
                if (value.qridentify == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.qridentify);
                }
                // Same Converters.toTimestamp step as on insert, so column 8 is stored the same
                // way by both write paths.
                final Long _tmp = Converters.toTimestamp(value.lastuse);
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp);
                }
                if (value.usertokenuse == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.usertokenuse);
                }
                if (value.username == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.username);
                }
                if (value.boundid == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.boundid);
                }
                if (value.boundbittype == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.boundbittype);
                }
                stmt.bindLong(13, value.preferauthtype);
                // id is bound a second time, as the WHERE key; because the SET uses the same
                // value, this update never changes a row's key. A null id matches no row, and
                // update then returns 0.
                if (value.id == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.id);
                }
            }
        };
    }

    @Override
    public void insert(TBCloudKeyUserInfo... cloudkeys) {
        // All entities in the varargs go in one transaction: if any row fails, endTransaction
        // without setTransactionSuccessful rolls back every row of the call. An empty call commits
        // an empty transaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfTBCloudKeyUserInfo.insert(cloudkeys);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(TBCloudKeyUserInfo cloudkey) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows deleted, but this method discards it, so a caller
            // cannot tell whether the id existed.
            __deletionAdapterOfTBCloudKeyUserInfo.handle(cloudkey);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(TBCloudKeyUserInfo cloudkey) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handle's count of changed rows is added to _total, so the caller gets the number of
            // rows the UPDATE touched, 0 when no row has that id.
            _total += __updateAdapterOfTBCloudKeyUserInfo.handle(cloudkey);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; an exception
            // from handle rolls back and propagates, and _total is not returned in that case.
            __db.endTransaction();
        }
        return _total;
    }

    @Override
    public TBCloudKeyUserInfo getById(int id) {
        // limit 0,1 means offset 0 and count 1, so at most one row comes back.
        final String _sql = "SELECT * FROM cloudkeyuserinfo where id =?  limit 0,1";
        // acquire takes a query object with one argument slot from Room's shared pool; it is
        // handed back by release in the finally block once the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indices are looked up by name once, before any row is read; getColumnIndexOrThrow
            // throws if the result lacks any of the thirteen names, which SELECT * would expose
            // after a schema change.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
            final int _cursorIndexOfCloudkeyid = _cursor.getColumnIndexOrThrow("cloudkeyid");
            final int _cursorIndexOfAuthuserid = _cursor.getColumnIndexOrThrow("authuserid");
            final int _cursorIndexOfPwdbuff = _cursor.getColumnIndexOrThrow("pwdbuff");
            final int _cursorIndexOfUsertoken = _cursor.getColumnIndexOrThrow("usertoken");
            final int _cursorIndexOfQridentify = _cursor.getColumnIndexOrThrow("qridentify");
            final int _cursorIndexOfLastuse = _cursor.getColumnIndexOrThrow("lastuse");
            final int _cursorIndexOfUsertokenuse = _cursor.getColumnIndexOrThrow("usertokenuse");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfBoundid = _cursor.getColumnIndexOrThrow("boundid");
            final int _cursorIndexOfBoundbittype = _cursor.getColumnIndexOrThrow("boundbittype");
            final int _cursorIndexOfPreferauthtype = _cursor.getColumnIndexOrThrow("preferauthtype");
            final TBCloudKeyUserInfo _result;
            // moveToFirst is false for an empty result, and the method then returns null rather
            // than an empty entity, so callers must check for null.
            if(_cursor.moveToFirst()) {
                _result = new TBCloudKeyUserInfo();
                // Integer fields check isNull first because getInt would turn a stored NULL into
                // 0; this keeps a missing id or certid distinct from the value 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getInt(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfCertid)) {
                    _result.certid = null;
                } else {
                    _result.certid = _cursor.getInt(_cursorIndexOfCertid);
                }
                if (_cursor.isNull(_cursorIndexOfCloudkeyid)) {
                    _result.cloudkeyid = null;
                } else {
                    _result.cloudkeyid = _cursor.getInt(_cursorIndexOfCloudkeyid);
                }
                if (_cursor.isNull(_cursorIndexOfAuthuserid)) {
                    _result.authuserid = null;
                } else {
                    _result.authuserid = _cursor.getInt(_cursorIndexOfAuthuserid);
                }
                // String columns need no isNull check, since getString yields null for a NULL
                // cell.
                _result.pwdbuff = _cursor.getString(_cursorIndexOfPwdbuff);
                _result.usertoken = _cursor.getString(_cursorIndexOfUsertoken);
                _result.qridentify = _cursor.getString(_cursorIndexOfQridentify);
                // lastuse is read as a nullable long and passed to Converters.fromTimestamp, the
                // counterpart of the toTimestamp call in the bind methods.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfLastuse)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastuse);
                }
                _result.lastuse = Converters.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfUsertokenuse)) {
                    _result.usertokenuse = null;
                } else {
                    _result.usertokenuse = _cursor.getInt(_cursorIndexOfUsertokenuse);
                }
                _result.username = _cursor.getString(_cursorIndexOfUsername);
                _result.boundid = _cursor.getString(_cursorIndexOfBoundid);
                if (_cursor.isNull(_cursorIndexOfBoundbittype)) {
                    _result.boundbittype = null;
                } else {
                    _result.boundbittype = _cursor.getInt(_cursorIndexOfBoundbittype);
                }
                // preferauthtype is read without an isNull check, so a NULL in that column would
                // come back as 0.
                _result.preferauthtype = _cursor.getInt(_cursorIndexOfPreferauthtype);
            } else {
                _result = null;
            }
            // Returned from inside the try; the finally block still runs before the caller gets
            // the entity.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TBCloudKeyUserInfo getByAuthUserIdAndCertId(int certid, int authuserid) {
        // The SQL names authuserid before certid, so the placeholders are bound in that order even
        // though the method takes certid first; e.g. getByAuthUserIdAndCertId(3, 9) binds 9 to
        // placeholder 1 and 3 to placeholder 2.
        final String _sql = "SELECT * FROM cloudkeyuserinfo where authuserid =? AND certid = ? limit 0,1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, authuserid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, certid);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
            final int _cursorIndexOfCloudkeyid = _cursor.getColumnIndexOrThrow("cloudkeyid");
            final int _cursorIndexOfAuthuserid = _cursor.getColumnIndexOrThrow("authuserid");
            final int _cursorIndexOfPwdbuff = _cursor.getColumnIndexOrThrow("pwdbuff");
            final int _cursorIndexOfUsertoken = _cursor.getColumnIndexOrThrow("usertoken");
            final int _cursorIndexOfQridentify = _cursor.getColumnIndexOrThrow("qridentify");
            final int _cursorIndexOfLastuse = _cursor.getColumnIndexOrThrow("lastuse");
            final int _cursorIndexOfUsertokenuse = _cursor.getColumnIndexOrThrow("usertokenuse");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfBoundid = _cursor.getColumnIndexOrThrow("boundid");
            final int _cursorIndexOfBoundbittype = _cursor.getColumnIndexOrThrow("boundbittype");
            final int _cursorIndexOfPreferauthtype = _cursor.getColumnIndexOrThrow("preferauthtype");
            final TBCloudKeyUserInfo _result;
            // Only the first matching row is mapped; further rows with the same pair are cut off
            // by the limit.
            if(_cursor.moveToFirst()) {
                _result = new TBCloudKeyUserInfo();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getInt(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfCertid)) {
                    _result.certid = null;
                } else {
                    _result.certid = _cursor.getInt(_cursorIndexOfCertid);
                }
                if (_cursor.isNull(_cursorIndexOfCloudkeyid)) {
                    _result.cloudkeyid = null;
                } else {
                    _result.cloudkeyid = _cursor.getInt(_cursorIndexOfCloudkeyid);
                }
                if (_cursor.isNull(_cursorIndexOfAuthuserid)) {
                    _result.authuserid = null;
                } else {
                    _result.authuserid = _cursor.getInt(_cursorIndexOfAuthuserid);
                }
                _result.pwdbuff = _cursor.getString(_cursorIndexOfPwdbuff);
                _result.usertoken = _cursor.getString(_cursorIndexOfUsertoken);
                _result.qridentify = _cursor.getString(_cursorIndexOfQridentify);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfLastuse)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastuse);
                }
                _result.lastuse = Converters.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfUsertokenuse)) {
                    _result.usertokenuse = null;
                } else {
                    _result.usertokenuse = _cursor.getInt(_cursorIndexOfUsertokenuse);
                }
                _result.username = _cursor.getString(_cursorIndexOfUsername);
                _result.boundid = _cursor.getString(_cursorIndexOfBoundid);
                if (_cursor.isNull(_cursorIndexOfBoundbittype)) {
                    _result.boundbittype = null;
                } else {
                    _result.boundbittype = _cursor.getInt(_cursorIndexOfBoundbittype);
                }
                _result.preferauthtype = _cursor.getInt(_cursorIndexOfPreferauthtype);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TBCloudKeyUserInfo getByQrIdentity(String qrIdentity) {
        final String _sql = "SELECT * FROM cloudkeyuserinfo where qridentify =? limit 0,1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null qrIdentity binds NULL, and qridentify = NULL is never true in SQL, so the call
        // returns null even when rows with a NULL qridentify exist.
        if (qrIdentity == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, qrIdentity);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
            final int _cursorIndexOfCloudkeyid = _cursor.getColumnIndexOrThrow("cloudkeyid");
            final int _cursorIndexOfAuthuserid = _cursor.getColumnIndexOrThrow("authuserid");
            final int _cursorIndexOfPwdbuff = _cursor.getColumnIndexOrThrow("pwdbuff");
            final int _cursorIndexOfUsertoken = _cursor.getColumnIndexOrThrow("usertoken");
            final int _cursorIndexOfQridentify = _cursor.getColumnIndexOrThrow("qridentify");
            final int _cursorIndexOfLastuse = _cursor.getColumnIndexOrThrow("lastuse");
            final int _cursorIndexOfUsertokenuse = _cursor.getColumnIndexOrThrow("usertokenuse");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfBoundid = _cursor.getColumnIndexOrThrow("boundid");
            final int _cursorIndexOfBoundbittype = _cursor.getColumnIndexOrThrow("boundbittype");
            final int _cursorIndexOfPreferauthtype = _cursor.getColumnIndexOrThrow("preferauthtype");
            final TBCloudKeyUserInfo _result;
            // Same mapping as getById; no match gives null.
            if(_cursor.moveToFirst()) {
                _result = new TBCloudKeyUserInfo();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getInt(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfCertid)) {
                    _result.certid = null;
                } else {
                    _result.certid = _cursor.getInt(_cursorIndexOfCertid);
                }
                if (_cursor.isNull(_cursorIndexOfCloudkeyid)) {
                    _result.cloudkeyid = null;
                } else {
                    _result.cloudkeyid = _cursor.getInt(_cursorIndexOfCloudkeyid);
                }
                if (_cursor.isNull(_cursorIndexOfAuthuserid)) {
                    _result.authuserid = null;
                } else {
                    _result.authuserid = _cursor.getInt(_cursorIndexOfAuthuserid);
                }
                _result.pwdbuff = _cursor.getString(_cursorIndexOfPwdbuff);
                _result.usertoken = _cursor.getString(_cursorIndexOfUsertoken);
                _result.qridentify = _cursor.getString(_cursorIndexOfQridentify);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfLastuse)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastuse);
                }
                // Every read path goes through Converters.fromTimestamp, so a change to that
                // conversion affects all four queries.
                _result.lastuse = Converters.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfUsertokenuse)) {
                    _result.usertokenuse = null;
                } else {
                    _result.usertokenuse = _cursor.getInt(_cursorIndexOfUsertokenuse);
                }
                _result.username = _cursor.getString(_cursorIndexOfUsername);
                _result.boundid = _cursor.getString(_cursorIndexOfBoundid);
                if (_cursor.isNull(_cursorIndexOfBoundbittype)) {
                    _result.boundbittype = null;
                } else {
                    _result.boundbittype = _cursor.getInt(_cursorIndexOfBoundbittype);
                }
                _result.preferauthtype = _cursor.getInt(_cursorIndexOfPreferauthtype);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TBCloudKeyUserInfo> getByCertId(int certid) {
        // There is no LIMIT and no ORDER BY: every row with this certid is returned, in whatever
        // order SQLite yields them.
        final String _sql = "SELECT * FROM cloudkeyuserinfo WHERE certid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, certid);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
            final int _cursorIndexOfCloudkeyid = _cursor.getColumnIndexOrThrow("cloudkeyid");
            final int _cursorIndexOfAuthuserid = _cursor.getColumnIndexOrThrow("authuserid");
            final int _cursorIndexOfPwdbuff = _cursor.getColumnIndexOrThrow("pwdbuff");
            final int _cursorIndexOfUsertoken = _cursor.getColumnIndexOrThrow("usertoken");
            final int _cursorIndexOfQridentify = _cursor.getColumnIndexOrThrow("qridentify");
            final int _cursorIndexOfLastuse = _cursor.getColumnIndexOrThrow("lastuse");
            final int _cursorIndexOfUsertokenuse = _cursor.getColumnIndexOrThrow("usertokenuse");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfBoundid = _cursor.getColumnIndexOrThrow("boundid");
            final int _cursorIndexOfBoundbittype = _cursor.getColumnIndexOrThrow("boundbittype");
            final int _cursorIndexOfPreferauthtype = _cursor.getColumnIndexOrThrow("preferauthtype");
            // getCount presizes the list to the number of rows; a certid with no rows gives an
            // empty list, never null.
            final List<TBCloudKeyUserInfo> _result = new ArrayList<TBCloudKeyUserInfo>(_cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext visits each row exactly
            // once, starting with the first.
            while(_cursor.moveToNext()) {
                final TBCloudKeyUserInfo _item;
                _item = new TBCloudKeyUserInfo();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getInt(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfCertid)) {
                    _item.certid = null;
                } else {
                    _item.certid = _cursor.getInt(_cursorIndexOfCertid);
                }
                if (_cursor.isNull(_cursorIndexOfCloudkeyid)) {
                    _item.cloudkeyid = null;
                } else {
                    _item.cloudkeyid = _cursor.getInt(_cursorIndexOfCloudkeyid);
                }
                if (_cursor.isNull(_cursorIndexOfAuthuserid)) {
                    _item.authuserid = null;
                } else {
                    _item.authuserid = _cursor.getInt(_cursorIndexOfAuthuserid);
                }
                _item.pwdbuff = _cursor.getString(_cursorIndexOfPwdbuff);
                _item.usertoken = _cursor.getString(_cursorIndexOfUsertoken);
                _item.qridentify = _cursor.getString(_cursorIndexOfQridentify);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfLastuse)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastuse);
                }
                _item.lastuse = Converters.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfUsertokenuse)) {
                    _item.usertokenuse = null;
                } else {
                    _item.usertokenuse = _cursor.getInt(_cursorIndexOfUsertokenuse);
                }
                _item.username = _cursor.getString(_cursorIndexOfUsername);
                _item.boundid = _cursor.getString(_cursorIndexOfBoundid);
                if (_cursor.isNull(_cursorIndexOfBoundbittype)) {
                    _item.boundbittype = null;
                } else {
                    _item.boundbittype = _cursor.getInt(_cursorIndexOfBoundbittype);
                }
                // As in the single-row reads, a NULL preferauthtype reads as 0 here.
                _item.preferauthtype = _cursor.getInt(_cursorIndexOfPreferauthtype);
                // Each row becomes its own entity object, so changing one item does not affect the
                // others.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, the same order as in the
            // single-row queries.
            _cursor.close();
            _statement.release();
        }
    }
}
