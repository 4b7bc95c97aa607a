/*
 * Maps TBCloudKey objects to and from rows of the cloudkey table through one RoomDatabase. Writes
 * go through three adapters built once in the constructor; each pairs a fixed SQL statement with a
 * bind method that fills the statement's 1-based placeholders from an entity's fields. insert,
 * delete and update each run their adapter call inside a transaction. Every read acquires a
 * RoomSQLiteQuery, binds its arguments, resolves column indexes by name, copies rows into new
 * TBCloudKey objects, and closes the cursor and releases the statement in a finally block.
 * Nullable numeric columns are checked with isNull so that SQL NULL stays Java null, and the
 * timestamp column passes through TimestampConverter in both directions.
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

public final class CloudKeyDaoImpl implements CloudKeyDao {
  /**
   * Database that runs every query and transaction here; the three adapters are bound to it as
   * well.
   */
  private final RoomDatabase __db;

  /**
   * Binds seven arguments, with id used twice: once in SET and once in WHERE.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTBCloudKey;

  /**
   * Matches rows by id alone; no other field of the entity affects which rows are deleted.
   */
  private final EntityDeletionOrUpdateAdapter __deleteAdapterOfTBCloudKey;

  private final EntityInsertionAdapter __insertionAdapterOfTBCloudKey;

  public CloudKeyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a row that breaks a table constraint throw instead of replacing the
    // existing row, so the surrounding transaction in insert is not committed.
    this.__insertionAdapterOfTBCloudKey = new EntityInsertionAdapter<TBCloudKey>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `cloudkey`(`id`,`account`,`certid`,`bufqridentity`,`bufqridentitycreatetime`,`preferenceuserinfoid`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TBCloudKey value) {
        // Placeholder numbers follow the column order of the INSERT list: 1 id, 2 account, 3
        // certid, 4 bufqridentity, 5 bufqridentitycreatetime, 6 preferenceuserinfoid.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.account == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account);
        }
        if (value.certid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.certid);
        }
        if (value.bufqridentity == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bufqridentity);
        }
        final Long _tmp;
        // The date field is converted before binding; a null result from the converter becomes SQL
        // NULL in slot 5 rather than a number.
        _tmp = TimestampConverter.toTimestamp(value.bufqridentitycreatetime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.preferenceuserinfoid == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.preferenceuserinfoid);
        }
      }
    };
    // If the entity's id is null, NULL is bound and `id = NULL` is never true in SQL, so such an
    // entity deletes nothing.
    this.__deleteAdapterOfTBCloudKey = new EntityDeletionOrUpdateAdapter<TBCloudKey>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cloudkey` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TBCloudKey value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    // UPDATE OR REPLACE: if the new values clash with a unique constraint on some other row,
    // SQLite removes that other row and completes the update instead of failing.
    this.__updateAdapterOfTBCloudKey = new EntityDeletionOrUpdateAdapter<TBCloudKey>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `cloudkey` SET `id` = ?,`account` = ?,`certid` = ?,`bufqridentity` = ?,`bufqridentitycreatetime` = ?,`preferenceuserinfoid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TBCloudKey value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.account == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account);
        }
        if (value.certid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.certid);
        }
        if (value.bufqridentity == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bufqridentity);
        }
        final Long _tmp;
        _tmp = TimestampConverter.toTimestamp(value.bufqridentitycreatetime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.preferenceuserinfoid == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.preferenceuserinfoid);
        }
        // Slot 7 is the WHERE key and gets the same id as slot 1, so the row keeps its id. A null
        // id binds NULL here and the update matches no row.
        if (value.id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.id);
        }
      }
    };
  }

  /**
   * All given entities are inserted in one transaction. If any insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back every row from this call, so
   * a batch such as three keys is stored whole or not at all. An empty array commits an empty
   * transaction.
   */
  @Override
  public void insert(TBCloudKey... cloudKeys) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTBCloudKey.insert(cloudKeys);
      // Must come after all the work and before endTransaction; a transaction that is ended
      // without this call is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle returns the number of rows deleted, but this method discards it, so callers cannot tell
   * whether a matching row existed.
   */
  @Override
  public void delete(TBCloudKey cloudKeys) {
    __db.beginTransaction();
    try {
      __deleteAdapterOfTBCloudKey.handle(cloudKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the UPDATE changed: 0 when no row has the entity's id, or 1 for a
   * single matching row. The return inside try still runs the finally block, which commits the
   * transaction because it was marked successful first.
   */
  @Override
  public int update(TBCloudKey cloudKeys) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfTBCloudKey.handle(cloudKeys);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TBCloudKey> findAll() {
    // The query has no placeholders, so 0 arguments are acquired.
    final String _sql = "SELECT * FROM cloudkey";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved once, before the loop. getColumnIndexOrThrow throws if the result
      // lacks a column, and the finally block still closes the cursor in that case.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
      final int _cursorIndexOfBufqridentity = _cursor.getColumnIndexOrThrow("bufqridentity");
      final int _cursorIndexOfBufqridentitycreatetime = _cursor.getColumnIndexOrThrow("bufqridentitycreatetime");
      final int _cursorIndexOfPreferenceuserinfoid = _cursor.getColumnIndexOrThrow("preferenceuserinfoid");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<TBCloudKey> _result = new ArrayList<TBCloudKey>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TBCloudKey _item;
        _item = new TBCloudKey();
        // The isNull check keeps a NULL column as a null Integer instead of letting getInt turn it
        // into a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        _item.account = _cursor.getString(_cursorIndexOfAccount);
        if (_cursor.isNull(_cursorIndexOfCertid)) {
          _item.certid = null;
        } else {
          _item.certid = _cursor.getInt(_cursorIndexOfCertid);
        }
        _item.bufqridentity = _cursor.getString(_cursorIndexOfBufqridentity);
        // The timestamp is read as a nullable Long first, so that a NULL column reaches
        // fromTimestamp as null rather than 0.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfBufqridentitycreatetime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBufqridentitycreatetime);
        }
        _item.bufqridentitycreatetime = TimestampConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfPreferenceuserinfoid)) {
          _item.preferenceuserinfoid = null;
        } else {
          _item.preferenceuserinfoid = _cursor.getInt(_cursorIndexOfPreferenceuserinfoid);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * `limit 0,1` means offset 0 and at most one row. The method returns null when no row matches,
   * including when id is null, because `id = NULL` never matches.
   */
  @Override
  public TBCloudKey findById(Integer id) {
    final String _sql = "SELECT * FROM cloudkey where id = ? limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
      final int _cursorIndexOfBufqridentity = _cursor.getColumnIndexOrThrow("bufqridentity");
      final int _cursorIndexOfBufqridentitycreatetime = _cursor.getColumnIndexOrThrow("bufqridentitycreatetime");
      final int _cursorIndexOfPreferenceuserinfoid = _cursor.getColumnIndexOrThrow("preferenceuserinfoid");
      final TBCloudKey _result;
      // moveToFirst is false for an empty result, which leads to the null branch below.
      if(_cursor.moveToFirst()) {
        _result = new TBCloudKey();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        _result.account = _cursor.getString(_cursorIndexOfAccount);
        if (_cursor.isNull(_cursorIndexOfCertid)) {
          _result.certid = null;
        } else {
          _result.certid = _cursor.getInt(_cursorIndexOfCertid);
        }
        _result.bufqridentity = _cursor.getString(_cursorIndexOfBufqridentity);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfBufqridentitycreatetime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBufqridentitycreatetime);
        }
        _result.bufqridentitycreatetime = TimestampConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfPreferenceuserinfoid)) {
          _result.preferenceuserinfoid = null;
        } else {
          _result.preferenceuserinfoid = _cursor.getInt(_cursorIndexOfPreferenceuserinfoid);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Exact string match with no limit, so several rows with the same account all come back. A null
   * account binds NULL and always yields an empty list.
   */
  @Override
  public List<TBCloudKey> findByAccount(String account) {
    final String _sql = "SELECT * FROM cloudkey where account = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
      final int _cursorIndexOfBufqridentity = _cursor.getColumnIndexOrThrow("bufqridentity");
      final int _cursorIndexOfBufqridentitycreatetime = _cursor.getColumnIndexOrThrow("bufqridentitycreatetime");
      final int _cursorIndexOfPreferenceuserinfoid = _cursor.getColumnIndexOrThrow("preferenceuserinfoid");
      // The list is never null; a caller checks isEmpty to detect no match.
      final List<TBCloudKey> _result = new ArrayList<TBCloudKey>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TBCloudKey _item;
        _item = new TBCloudKey();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        _item.account = _cursor.getString(_cursorIndexOfAccount);
        if (_cursor.isNull(_cursorIndexOfCertid)) {
          _item.certid = null;
        } else {
          _item.certid = _cursor.getInt(_cursorIndexOfCertid);
        }
        _item.bufqridentity = _cursor.getString(_cursorIndexOfBufqridentity);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfBufqridentitycreatetime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBufqridentitycreatetime);
        }
        _item.bufqridentitycreatetime = TimestampConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfPreferenceuserinfoid)) {
          _item.preferenceuserinfoid = null;
        } else {
          _item.preferenceuserinfoid = _cursor.getInt(_cursorIndexOfPreferenceuserinfoid);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Without ORDER BY, when several rows share a certid, the one row returned is whichever SQLite
   * yields first.
   */
  @Override
  public TBCloudKey findByCertId(Integer certId) {
    final String _sql = "SELECT * FROM cloudkey where certid = ? limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (certId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, certId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
      final int _cursorIndexOfBufqridentity = _cursor.getColumnIndexOrThrow("bufqridentity");
      final int _cursorIndexOfBufqridentitycreatetime = _cursor.getColumnIndexOrThrow("bufqridentitycreatetime");
      final int _cursorIndexOfPreferenceuserinfoid = _cursor.getColumnIndexOrThrow("preferenceuserinfoid");
      final TBCloudKey _result;
      if(_cursor.moveToFirst()) {
        _result = new TBCloudKey();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        _result.account = _cursor.getString(_cursorIndexOfAccount);
        if (_cursor.isNull(_cursorIndexOfCertid)) {
          _result.certid = null;
        } else {
          _result.certid = _cursor.getInt(_cursorIndexOfCertid);
        }
        _result.bufqridentity = _cursor.getString(_cursorIndexOfBufqridentity);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfBufqridentitycreatetime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBufqridentitycreatetime);
        }
        _result.bufqridentitycreatetime = TimestampConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfPreferenceuserinfoid)) {
          _result.preferenceuserinfoid = null;
        } else {
          _result.preferenceuserinfoid = _cursor.getInt(_cursorIndexOfPreferenceuserinfoid);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Both conditions must hold. For example, certId 5 with account "a" skips a row that has certid
   * 5 but a different account; a null for either argument makes the match fail.
   */
  @Override
  public TBCloudKey findByCertIdAndAccount(Integer certId, String account) {
    final String _sql = "SELECT * FROM cloudkey WHERE certid = ? AND account = ? limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (certId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, certId);
    }
    // The second placeholder in the SQL is account, so the index moves to 2 before binding; the
    // binding order must follow the order of the placeholders.
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
      final int _cursorIndexOfBufqridentity = _cursor.getColumnIndexOrThrow("bufqridentity");
      final int _cursorIndexOfBufqridentitycreatetime = _cursor.getColumnIndexOrThrow("bufqridentitycreatetime");
      final int _cursorIndexOfPreferenceuserinfoid = _cursor.getColumnIndexOrThrow("preferenceuserinfoid");
      final TBCloudKey _result;
      if(_cursor.moveToFirst()) {
        _result = new TBCloudKey();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        _result.account = _cursor.getString(_cursorIndexOfAccount);
        if (_cursor.isNull(_cursorIndexOfCertid)) {
          _result.certid = null;
        } else {
          _result.certid = _cursor.getInt(_cursorIndexOfCertid);
        }
        _result.bufqridentity = _cursor.getString(_cursorIndexOfBufqridentity);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfBufqridentitycreatetime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBufqridentitycreatetime);
        }
        _result.bufqridentitycreatetime = TimestampConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfPreferenceuserinfoid)) {
          _result.preferenceuserinfoid = null;
        } else {
          _result.preferenceuserinfoid = _cursor.getInt(_cursorIndexOfPreferenceuserinfoid);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up by the bufqridentity column and returns the first match or null; the other columns
   * are mapped exactly as in the other finders.
   */
  @Override
  public TBCloudKey findByQrIdentity(String qrIdentity) {
    final String _sql = "SELECT * FROM cloudkey WHERE bufqridentity = ? limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (qrIdentity == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, qrIdentity);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfCertid = _cursor.getColumnIndexOrThrow("certid");
      final int _cursorIndexOfBufqridentity = _cursor.getColumnIndexOrThrow("bufqridentity");
      final int _cursorIndexOfBufqridentitycreatetime = _cursor.getColumnIndexOrThrow("bufqridentitycreatetime");
      final int _cursorIndexOfPreferenceuserinfoid = _cursor.getColumnIndexOrThrow("preferenceuserinfoid");
      final TBCloudKey _result;
      if(_cursor.moveToFirst()) {
        _result = new TBCloudKey();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        _result.account = _cursor.getString(_cursorIndexOfAccount);
        if (_cursor.isNull(_cursorIndexOfCertid)) {
          _result.certid = null;
        } else {
          _result.certid = _cursor.getInt(_cursorIndexOfCertid);
        }
        _result.bufqridentity = _cursor.getString(_cursorIndexOfBufqridentity);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfBufqridentitycreatetime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBufqridentitycreatetime);
        }
        _result.bufqridentitycreatetime = TimestampConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfPreferenceuserinfoid)) {
          _result.preferenceuserinfoid = null;
        } else {
          _result.preferenceuserinfoid = _cursor.getInt(_cursorIndexOfPreferenceuserinfoid);
        }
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
