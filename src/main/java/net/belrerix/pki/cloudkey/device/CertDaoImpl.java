/*
 * Implements the certificate DAO over a RoomDatabase. The constructor builds three statement
 * adapters once: insert, delete and update. Each adapter binds a TBCloudKeyCert's fields to its
 * SQL placeholders by position. Each of the three finders binds one argument, runs a query and
 * maps at most the first row into a new TBCloudKeyCert, or returns null. Validity dates pass
 * through DateConverter in both directions, so those columns hold whatever Long the converter
 * produces. Delete and insert each run inside their own transaction, which commits only if the
 * adapter call returns normally.
 */
package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public final class CertDaoImpl implements CertDao {
  /**
   * Database that every finder query and every adapter statement runs against; it also owns the
   * transactions used by delete and insert.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert call; its bind indexes 1 to 9 must follow the column order in its
   * INSERT text.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTBCloudKeyCert;

  /**
   * Reused for every delete call; it binds only the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTBCloudKeyCert;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTBCloudKeyCert;

  public CertDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTBCloudKeyCert = new EntityInsertionAdapter<TBCloudKeyCert>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, fail the statement with
        // an exception instead of overwriting. The nine placeholders line up with bind indexes 1
        // to 9 below, so a column added here needs a matching bind.
        return "INSERT OR ABORT INTO `cloudkeycert`(`id`,`validitystart`,`validityend`,`certb64`,`certkeyusage`,`certthumb`,`keypairname`,`keypairbit`,`keyuse`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TBCloudKeyCert value) {
        // A null id is still bound, as SQL NULL, so every one of the nine placeholders always
        // receives a value.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Long _tmp;
        // The Date is turned into a Long first, and a null result is bound as NULL, so an unset
        // validity date is stored as NULL.
        _tmp = DateConverter.dateToTimestamp(value.validitystart);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.validityend);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.certb64 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.certb64);
        }
        // Primitive int fields have no null case and are always bound as integers.
        stmt.bindLong(5, value.certkeyusage);
        if (value.certthumb == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.certthumb);
        }
        if (value.keypairname == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.keypairname);
        }
        stmt.bindLong(8, value.keypairbit);
        stmt.bindLong(9, value.keyuse);
      }
    };
    this.__deletionAdapterOfTBCloudKeyCert = new EntityDeletionOrUpdateAdapter<TBCloudKeyCert>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by id alone; the entity's other fields play no part in which row is
        // removed.
        return "DELETE FROM `cloudkeycert` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TBCloudKeyCert value) {
        // A null id binds NULL, and in SQL `id = NULL` is never true, so deleting a cert whose id
        // is null removes no row.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfTBCloudKeyCert = new EntityDeletionOrUpdateAdapter<TBCloudKeyCert>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine for the SET list in column order and a tenth for the WHERE id. OR
        // REPLACE makes a constraint conflict replace the conflicting row instead of failing.
        return "UPDATE OR REPLACE `cloudkeycert` SET `id` = ?,`validitystart` = ?,`validityend` = ?,`certb64` = ?,`certkeyusage` = ?,`certthumb` = ?,`keypairname` = ?,`keypairbit` = ?,`keyuse` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TBCloudKeyCert value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.validitystart);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.validityend);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.certb64 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.certb64);
        }
        stmt.bindLong(5, value.certkeyusage);
        if (value.certthumb == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.certthumb);
        }
        if (value.keypairname == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.keypairname);
        }
        stmt.bindLong(8, value.keypairbit);
        stmt.bindLong(9, value.keyuse);
        // Index 10 feeds the WHERE clause. It gets the same id as index 1, so the matched row
        // keeps its id.
        if (value.id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.id);
        }
      }
    };
  }

  @Override
  public TBCloudKeyCert findById(Integer id) {
    final String _sql = "SELECT * FROM cloudkeycert where id = ? limit 0,1";
    // The query object comes from a shared pool sized for one argument; the finally block releases
    // it so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so findById(null) always returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // All column positions are resolved once, before any row is read. getColumnIndexOrThrow
      // fails at once if the table lacks one of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfValiditystart = _cursor.getColumnIndexOrThrow("validitystart");
      final int _cursorIndexOfValidityend = _cursor.getColumnIndexOrThrow("validityend");
      final int _cursorIndexOfCertb64 = _cursor.getColumnIndexOrThrow("certb64");
      final int _cursorIndexOfCertkeyusage = _cursor.getColumnIndexOrThrow("certkeyusage");
      final int _cursorIndexOfCertthumb = _cursor.getColumnIndexOrThrow("certthumb");
      final int _cursorIndexOfKeypairname = _cursor.getColumnIndexOrThrow("keypairname");
      final int _cursorIndexOfKeypairbit = _cursor.getColumnIndexOrThrow("keypairbit");
      final int _cursorIndexOfKeyuse = _cursor.getColumnIndexOrThrow("keyuse");
      final TBCloudKeyCert _result;
      // LIMIT 0,1 means offset 0 and count 1, so there is at most one row. An empty result makes
      // moveToFirst false, and the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new net.belrerix.pki.cloudkey.device.TBCloudKeyCert();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfValiditystart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfValiditystart);
        }
        // A NULL column gives a null Long, which is handed to DateConverter unchanged rather than
        // read as 0.
        _result.validitystart = DateConverter.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidityend)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidityend);
        }
        _result.validityend = DateConverter.fromTimestamp(_tmp_1);
        // String columns are read directly; a NULL in the database comes back as a null String.
        _result.certb64 = _cursor.getString(_cursorIndexOfCertb64);
        _result.certkeyusage = _cursor.getInt(_cursorIndexOfCertkeyusage);
        _result.certthumb = _cursor.getString(_cursorIndexOfCertthumb);
        _result.keypairname = _cursor.getString(_cursorIndexOfKeypairname);
        _result.keypairbit = _cursor.getInt(_cursorIndexOfKeypairbit);
        _result.keyuse = _cursor.getInt(_cursorIndexOfKeyuse);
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
  public TBCloudKeyCert findByCertThumb(String certThumb) {
    // The SQL uses certThumb while the column is certthumb. SQLite matches column names
    // case-insensitively, so this filters on the same column that insert writes.
    final String _sql = "SELECT * FROM cloudkeycert where certThumb = ? limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with findById, a null thumbprint binds NULL and matches no row.
    if (certThumb == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, certThumb);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfValiditystart = _cursor.getColumnIndexOrThrow("validitystart");
      final int _cursorIndexOfValidityend = _cursor.getColumnIndexOrThrow("validityend");
      final int _cursorIndexOfCertb64 = _cursor.getColumnIndexOrThrow("certb64");
      final int _cursorIndexOfCertkeyusage = _cursor.getColumnIndexOrThrow("certkeyusage");
      final int _cursorIndexOfCertthumb = _cursor.getColumnIndexOrThrow("certthumb");
      final int _cursorIndexOfKeypairname = _cursor.getColumnIndexOrThrow("keypairname");
      final int _cursorIndexOfKeypairbit = _cursor.getColumnIndexOrThrow("keypairbit");
      final int _cursorIndexOfKeyuse = _cursor.getColumnIndexOrThrow("keyuse");
      final TBCloudKeyCert _result;
      if(_cursor.moveToFirst()) {
        _result = new net.belrerix.pki.cloudkey.device.TBCloudKeyCert();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfValiditystart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfValiditystart);
        }
        _result.validitystart = DateConverter.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidityend)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidityend);
        }
        _result.validityend = DateConverter.fromTimestamp(_tmp_1);
        _result.certb64 = _cursor.getString(_cursorIndexOfCertb64);
        _result.certkeyusage = _cursor.getInt(_cursorIndexOfCertkeyusage);
        _result.certthumb = _cursor.getString(_cursorIndexOfCertthumb);
        _result.keypairname = _cursor.getString(_cursorIndexOfKeypairname);
        _result.keypairbit = _cursor.getInt(_cursorIndexOfKeypairbit);
        _result.keyuse = _cursor.getInt(_cursorIndexOfKeyuse);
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
  public void delete(TBCloudKeyCert user) {
    // setTransactionSuccessful is reached only if handle returns normally. endTransaction in the
    // finally block then commits, or rolls back after an exception that still propagates to the
    // caller.
    __db.beginTransaction();
    try {
      __deletionAdapterOfTBCloudKeyCert.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(TBCloudKeyCert... users) {
    __db.beginTransaction();
    try {
      // All rows are written in one transaction. If any insert aborts, for example on a key
      // conflict, none of them are kept. An empty array inserts nothing and commits.
      __insertionAdapterOfTBCloudKeyCert.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TBCloudKeyCert findByKeypairName(String keypairname) {
    // Same pattern as findByCertThumb; a null key-pair name binds NULL and yields null.
    final String _sql = "SELECT * FROM cloudkeycert where keypairname = ? limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keypairname == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keypairname);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfValiditystart = _cursor.getColumnIndexOrThrow("validitystart");
      final int _cursorIndexOfValidityend = _cursor.getColumnIndexOrThrow("validityend");
      final int _cursorIndexOfCertb64 = _cursor.getColumnIndexOrThrow("certb64");
      final int _cursorIndexOfCertkeyusage = _cursor.getColumnIndexOrThrow("certkeyusage");
      final int _cursorIndexOfCertthumb = _cursor.getColumnIndexOrThrow("certthumb");
      final int _cursorIndexOfKeypairname = _cursor.getColumnIndexOrThrow("keypairname");
      final int _cursorIndexOfKeypairbit = _cursor.getColumnIndexOrThrow("keypairbit");
      final int _cursorIndexOfKeyuse = _cursor.getColumnIndexOrThrow("keyuse");
      final TBCloudKeyCert _result;
      if(_cursor.moveToFirst()) {
        _result = new net.belrerix.pki.cloudkey.device.TBCloudKeyCert();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfValiditystart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfValiditystart);
        }
        _result.validitystart = DateConverter.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidityend)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidityend);
        }
        _result.validityend = DateConverter.fromTimestamp(_tmp_1);
        _result.certb64 = _cursor.getString(_cursorIndexOfCertb64);
        _result.certkeyusage = _cursor.getInt(_cursorIndexOfCertkeyusage);
        _result.certthumb = _cursor.getString(_cursorIndexOfCertthumb);
        _result.keypairname = _cursor.getString(_cursorIndexOfKeypairname);
        _result.keypairbit = _cursor.getInt(_cursorIndexOfKeypairbit);
        _result.keyuse = _cursor.getInt(_cursorIndexOfKeyuse);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
