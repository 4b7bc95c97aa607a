/*
 * Implements the abstract database by supplying the schema SQL, the schema check that runs after a
 * migration, change tracking for the three tables, a full wipe, and lazily created DAO instances.
 * The open callback creates all tables and records the schema hash on first creation. On open it
 * stores the database handle and starts invalidation tracking before user callbacks run. After a
 * migration it rebuilds each table's expected description and compares it with what the database
 * actually holds. The DAO getters share this instance and create each DAO at most once, under the
 * instance lock.
 */
package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The accessor names do not follow the types they return: cloudKeyDao hands out a CertDaoImpl and
 * cloudKeyCertDao hands out a CloudKeyDaoImpl.
 */
public class CKDataBase_Impl extends CKDataBase {
    /**
     * Null until the first call to cloudKeyDao; volatile so the unlocked read in the getter sees a
     * fully built instance written by another thread.
     */
    private volatile CertDao _certDao;

    private volatile CloudKeyDao _cloudKeyDao;

    private volatile CloudKeyUserInfoDao _cloudKeyUserInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 5 passed here matches the version in the @Database annotation, and the first hash
        // string matches the one written into room_master_table below, so a database created by
        // this code passes the identity check on later opens.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Only this table's id uses AUTOINCREMENT; the ids of the other two tables are
                // plain nullable INTEGER primary keys.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cloudkey` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `account` TEXT, `certid` INTEGER, `bufqridentity` TEXT, `bufqridentitycreatetime` INTEGER, `preferenceuserinfoid` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cloudkeycert` (`id` INTEGER, `validitystart` INTEGER, `validityend` INTEGER, `certb64` TEXT, `certkeyusage` INTEGER NOT NULL, `certthumb` TEXT, `keypairname` TEXT, `keypairbit` INTEGER NOT NULL, `keyuse` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // A second row with the same certthumb breaks this index, but several rows with a
                // NULL certthumb are allowed, as SQLite treats NULLs as distinct in unique
                // indexes.
                _db.execSQL("CREATE UNIQUE INDEX `index_cloudkeycert_certthumb` ON `cloudkeycert` (`certthumb`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cloudkeyuserinfo` (`id` INTEGER, `certid` INTEGER, `cloudkeyid` INTEGER, `authuserid` INTEGER, `pwdbuff` TEXT, `usertoken` TEXT, `qridentify` TEXT, `lastuse` INTEGER, `usertokenuse` INTEGER, `username` TEXT, `boundid` TEXT, `boundbittype` INTEGER, `preferauthtype` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // A fixed id of 42 with INSERT OR REPLACE keeps exactly one row holding the schema
                // hash, however often this runs.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ef7dcdc3b3b0ae33992133ef09367bd8\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the three entity tables are dropped; room_master_table stays, and its row
                // is overwritten when createAllTables runs again.
                _db.execSQL("DROP TABLE IF EXISTS `cloudkey`");
                _db.execSQL("DROP TABLE IF EXISTS `cloudkeycert`");
                _db.execSQL("DROP TABLE IF EXISTS `cloudkeyuserinfo`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered, so the loop is skipped.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the tracker and user callbacks run, so any query
                // they issue finds an open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // In each TableInfo.Column the third argument is the NOT NULL flag and the fourth
                // is the column's position in the primary key, where 0 means not part of it. Here
                // id is at position 1 and every other column is at 0.
                final HashMap<String, TableInfo.Column> _columnsCloudkey = new HashMap<String, TableInfo.Column>(6);
                _columnsCloudkey.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsCloudkey.put("account", new TableInfo.Column("account", "TEXT", false, 0));
                _columnsCloudkey.put("certid", new TableInfo.Column("certid", "INTEGER", false, 0));
                _columnsCloudkey.put("bufqridentity", new TableInfo.Column("bufqridentity", "TEXT", false, 0));
                _columnsCloudkey.put("bufqridentitycreatetime", new TableInfo.Column("bufqridentitycreatetime", "INTEGER", false, 0));
                _columnsCloudkey.put("preferenceuserinfoid", new TableInfo.Column("preferenceuserinfoid", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCloudkey = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCloudkey = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCloudkey = new TableInfo("cloudkey", _columnsCloudkey, _foreignKeysCloudkey, _indicesCloudkey);
                final TableInfo _existingCloudkey = TableInfo.read(_db, "cloudkey");
                // If a migration left out a column or gave it another type or nullability, the two
                // descriptions differ and opening fails with this exception. For example, dropping
                // preferenceuserinfoid would cause this.
                if (! _infoCloudkey.equals(_existingCloudkey)) {
                    throw new IllegalStateException("Migration didn't properly handle cloudkey(net.belrerix.pki.cloudkey.device.TBCloudKey).\n"
                            + " Expected:\n" + _infoCloudkey + "\n"
                            + " Found:\n" + _existingCloudkey);
                }
                final HashMap<String, TableInfo.Column> _columnsCloudkeycert = new HashMap<String, TableInfo.Column>(9);
                _columnsCloudkeycert.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsCloudkeycert.put("validitystart", new TableInfo.Column("validitystart", "INTEGER", false, 0));
                _columnsCloudkeycert.put("validityend", new TableInfo.Column("validityend", "INTEGER", false, 0));
                _columnsCloudkeycert.put("certb64", new TableInfo.Column("certb64", "TEXT", false, 0));
                // The flag is true here because the CREATE statement declares certkeyusage NOT
                // NULL. The same holds for keypairbit and keyuse below.
                _columnsCloudkeycert.put("certkeyusage", new TableInfo.Column("certkeyusage", "INTEGER", true, 0));
                _columnsCloudkeycert.put("certthumb", new TableInfo.Column("certthumb", "TEXT", false, 0));
                _columnsCloudkeycert.put("keypairname", new TableInfo.Column("keypairname", "TEXT", false, 0));
                _columnsCloudkeycert.put("keypairbit", new TableInfo.Column("keypairbit", "INTEGER", true, 0));
                _columnsCloudkeycert.put("keyuse", new TableInfo.Column("keyuse", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCloudkeycert = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCloudkeycert = new HashSet<TableInfo.Index>(1);
                // The expected index has to match the one created above in name, uniqueness and
                // column, or the comparison of this table fails.
                _indicesCloudkeycert.add(new TableInfo.Index("index_cloudkeycert_certthumb", true, Arrays.asList("certthumb")));
                final TableInfo _infoCloudkeycert = new TableInfo("cloudkeycert", _columnsCloudkeycert, _foreignKeysCloudkeycert, _indicesCloudkeycert);
                final TableInfo _existingCloudkeycert = TableInfo.read(_db, "cloudkeycert");
                if (! _infoCloudkeycert.equals(_existingCloudkeycert)) {
                    throw new IllegalStateException("Migration didn't properly handle cloudkeycert(net.belrerix.pki.cloudkey.device.TBCloudKeyCert).\n"
                            + " Expected:\n" + _infoCloudkeycert + "\n"
                            + " Found:\n" + _existingCloudkeycert);
                }
                final HashMap<String, TableInfo.Column> _columnsCloudkeyuserinfo = new HashMap<String, TableInfo.Column>(13);
                _columnsCloudkeyuserinfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsCloudkeyuserinfo.put("certid", new TableInfo.Column("certid", "INTEGER", false, 0));
                _columnsCloudkeyuserinfo.put("cloudkeyid", new TableInfo.Column("cloudkeyid", "INTEGER", false, 0));
                _columnsCloudkeyuserinfo.put("authuserid", new TableInfo.Column("authuserid", "INTEGER", false, 0));
                _columnsCloudkeyuserinfo.put("pwdbuff", new TableInfo.Column("pwdbuff", "TEXT", false, 0));
                _columnsCloudkeyuserinfo.put("usertoken", new TableInfo.Column("usertoken", "TEXT", false, 0));
                _columnsCloudkeyuserinfo.put("qridentify", new TableInfo.Column("qridentify", "TEXT", false, 0));
                _columnsCloudkeyuserinfo.put("lastuse", new TableInfo.Column("lastuse", "INTEGER", false, 0));
                _columnsCloudkeyuserinfo.put("usertokenuse", new TableInfo.Column("usertokenuse", "INTEGER", false, 0));
                _columnsCloudkeyuserinfo.put("username", new TableInfo.Column("username", "TEXT", false, 0));
                _columnsCloudkeyuserinfo.put("boundid", new TableInfo.Column("boundid", "TEXT", false, 0));
                _columnsCloudkeyuserinfo.put("boundbittype", new TableInfo.Column("boundbittype", "INTEGER", false, 0));
                // preferauthtype is the only NOT NULL column in this table, matching its CREATE
                // statement.
                _columnsCloudkeyuserinfo.put("preferauthtype", new TableInfo.Column("preferauthtype", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCloudkeyuserinfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCloudkeyuserinfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCloudkeyuserinfo = new TableInfo("cloudkeyuserinfo", _columnsCloudkeyuserinfo, _foreignKeysCloudkeyuserinfo, _indicesCloudkeyuserinfo);
                final TableInfo _existingCloudkeyuserinfo = TableInfo.read(_db, "cloudkeyuserinfo");
                if (! _infoCloudkeyuserinfo.equals(_existingCloudkeyuserinfo)) {
                    throw new IllegalStateException("Migration didn't properly handle cloudkeyuserinfo(net.belrerix.pki.cloudkey.device.TBCloudKeyUserInfo).\n"
                            + " Expected:\n" + _infoCloudkeyuserinfo + "\n"
                            + " Found:\n" + _existingCloudkeyuserinfo);
                }
            }
        }, "ef7dcdc3b3b0ae33992133ef09367bd8", "b1c0a6c55dfdc4825eefbd027ffb147d");
        // The name comes from the caller's configuration, and the callback wired in here is the
        // RoomOpenHelper built above, so creation, opening and migration of the file all pass
        // through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Writes to any of these three tables mark them invalid, so observers registered for those
        // tables are told to re-query.
        return new InvalidationTracker(this, "cloudkey","cloudkeycert","cloudkeyuserinfo");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed in the
        // configuration.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction: either every table is emptied or, if one
            // statement throws, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `cloudkey`");
            _db.execSQL("DELETE FROM `cloudkeycert`");
            _db.execSQL("DELETE FROM `cloudkeyuserinfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run in finally, even after a failed delete. VACUUM is
            // skipped while an outer transaction is still open, because SQLite does not allow it
            // inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }


    @Override
    public CertDao cloudKeyDao() {
        // The first check skips the lock once the DAO exists. The second check, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (_certDao != null) {
            return _certDao;
        } else {
            synchronized(this) {
                if(_certDao == null) {
                    _certDao = new CertDaoImpl(this);
                }
                return _certDao;
            }
        }
    }


    @Override
    public CloudKeyDao cloudKeyCertDao() {
        // Same double-checked creation as above, guarded by the same instance lock, so the three
        // getters also wait on one another during first creation.
        if (_cloudKeyDao != null) {
            return _cloudKeyDao;
        } else {
            synchronized(this) {
                if(_cloudKeyDao == null) {
                    _cloudKeyDao = new CloudKeyDaoImpl(this);
                }
                return _cloudKeyDao;
            }
        }
    }


    @Override
    public CloudKeyUserInfoDao cloudKeyUserInfoDao() {
        // Same pattern again; after the first call every caller receives the same
        // CloudKeyUserInfoDaoImpl, bound to this database.
        if (_cloudKeyUserInfoDao != null) {
            return _cloudKeyUserInfoDao;
        } else {
            synchronized(this) {
                if(_cloudKeyUserInfoDao == null) {
                    _cloudKeyUserInfoDao = new CloudKeyUserInfoDaoImpl(this);
                }
                return _cloudKeyUserInfoDao;
            }
        }
    }
}
