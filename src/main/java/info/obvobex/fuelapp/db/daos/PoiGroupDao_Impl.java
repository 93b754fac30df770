/*
 * Stores named, coloured groups of POIs in a SQLite table through Room and reads them back as
 * lists, single rows, a count or a Flow that emits again after changes. The constructor prepares
 * five reusable statements over one database: an insert that fails on a clashing id, an insert
 * that replaces, a delete by id, an update by id and a delete of every row. Each write runs in its
 * own transaction, committed only if every statement completes. Each read looks up the id, name
 * and color columns by name once, then builds a PoiGroup from each row. Both inserts let SQLite
 * assign the key when a group's id is 0.
 */
package info.obvobex.fuelapp.db.daos;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import info.obvobex.fuelapp.db.entities.PoiGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the `poi_groups` table. Each write runs in its own transaction, and each read
 * closes its cursor and releases its pooled query in a finally block.
 */
public final class PoiGroupDao_Impl implements PoiGroupDao {
  /**
   * Database behind every statement and query; each method except the flow's callable asserts it
   * is not in a suspending transaction before using it.
   */
  private final RoomDatabase __db;

  /**
   * Used by the single-group insert: OR ABORT makes a clash with an existing non-zero id throw
   * instead of overwriting that row.
   */
  private final EntityInsertionAdapter<PoiGroup> __insertionAdapterOfPoiGroup;

  /**
   * Used by the list insert, with the same columns and bindings as the single insert but OR
   * REPLACE, so a group whose id already exists overwrites that row.
   */
  private final EntityInsertionAdapter<PoiGroup> __insertionAdapterOfPoiGroup_1;

  /**
   * Matches on id alone; the name and color of the passed group are ignored, and an unknown id
   * deletes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<PoiGroup> __deletionAdapterOfPoiGroup;

  /**
   * Binds the id both as the new value and in the WHERE clause, so the row keeps its key and only
   * name and color change; a group whose id has no row updates nothing.
   */
  private final EntityDeletionOrUpdateAdapter<PoiGroup> __updateAdapterOfPoiGroup;

  /**
   * A single compiled DELETE of every group, borrowed and handed back around each
   * deleteAllPoiGroups call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPoiGroups;

  public PoiGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiGroup = new EntityInsertionAdapter<PoiGroup>(__db) {
      @Override
      public String createQuery() {
        // `id` is autoGenerate: nullif turns a zero into null, so SQLite assigns a fresh key.
        return "INSERT OR ABORT INTO `poi_groups` (`id`,`name`,`color`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiGroup value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
      }
    };
    this.__insertionAdapterOfPoiGroup_1 = new EntityInsertionAdapter<PoiGroup>(__db) {
      @Override
      public String createQuery() {
        // Because a zero id also gets a fresh key here, a list that mixes new groups with id 0 and
        // stored groups inserts the new ones and overwrites the stored ones.
        return "INSERT OR REPLACE INTO `poi_groups` (`id`,`name`,`color`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiGroup value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
      }
    };
    this.__deletionAdapterOfPoiGroup = new EntityDeletionOrUpdateAdapter<PoiGroup>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `poi_groups` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiGroup value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPoiGroup = new EntityDeletionOrUpdateAdapter<PoiGroup>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `poi_groups` SET `id` = ?,`name` = ?,`color` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiGroup value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
        // Index 4 fills the WHERE clause and carries the same id as index 1.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllPoiGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM poi_groups";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PoiGroup poiGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For the autoGenerate key, the returned row id is the group's id, newly assigned when the
      // passed id was 0. If the insert aborts, the exception skips setTransactionSuccessful,
      // endTransaction rolls back, and no id is returned.
      long _result = __insertionAdapterOfPoiGroup.insertAndReturnId(poiGroup);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<PoiGroup> poiGroups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every group is written or, after a
      // failure, none is.
      __insertionAdapterOfPoiGroup_1.insert(poiGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<PoiGroup> poiGroups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple deletes once per group inside this transaction, so a failure partway
      // through removes nothing.
      __deletionAdapterOfPoiGroup.handleMultiple(poiGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PoiGroup... poiGroups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per argument; a call with no arguments opens and commits an empty
      // transaction.
      __updateAdapterOfPoiGroup.handleMultiple(poiGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPoiGroups() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the DELETE throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPoiGroups.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPoiGroups.release(_stmt);
    }
  }

  @Override
  public List<PoiGroup> getPoiGroups() {
    final String _sql = "SELECT * FROM poi_groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once, before the loop, and throw if a column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      // Capacity comes from getCount; an empty table gives an empty list, never null.
      final List<PoiGroup> _result = new ArrayList<PoiGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PoiGroup _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        // Id, name and color go to the constructor in that order, and name and color may be null.
        _item = new PoiGroup(_tmpId,_tmpName,_tmpColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PoiGroup> getPoiGroupsFromIds(final List<Long> ids) {
    // One placeholder is written per id, so the list length sets the number of bound arguments.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM poi_groups WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments, only one per id. An empty list gives id IN (), which matches nothing, so
    // the result is empty rather than an error.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id binds SQL NULL, which IN never matches. A duplicated id binds twice but its row
      // still comes back only once.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final List<PoiGroup> _result = new ArrayList<PoiGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PoiGroup _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _item_1 = new PoiGroup(_tmpId,_tmpName,_tmpColor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PoiGroup getPoiGroup(final long groupID) {
    final String _sql = "SELECT * FROM poi_groups WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final PoiGroup _result;
      // Null when no group has this id.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _result = new PoiGroup(_tmpId,_tmpName,_tmpColor);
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
   * The query runs again each time the invalidation tracker reports a write to `poi_groups`. The
   * pooled query is kept for the life of the flow and released only when the callable is
   * collected.
   */
  @Override
  public Flow<List<PoiGroup>> getPoiGroupsAsFlow() {
    final String _sql = "SELECT * FROM poi_groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only writes to poi_groups, the one table listed, trigger a new run of the query; false means
    // the query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"poi_groups"}, new Callable<List<PoiGroup>>() {
      @Override
      public List<PoiGroup> call() throws Exception {
        // Each run opens its own cursor over the same bound query and closes it before returning
        // the list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final List<PoiGroup> _result = new ArrayList<PoiGroup>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PoiGroup _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            _item = new PoiGroup(_tmpId,_tmpName,_tmpColor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM poi_groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always gives one row, so an empty table yields 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This DAO uses no type converters; every column maps directly to a long or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
