/*
 * Stores points of interest in a SQLite table through Room and reads them back. Each row is keyed
 * by a numeric id and holds a centre, a radius, optional corner text, an area and a
 * south-west/north-east bounding box. The constructor builds three reusable write statements over
 * one database: a replacing insert, a delete by id and a delete of every row. Writes run those
 * statements inside a transaction. Most reads bind their arguments into a pooled query and pass it
 * to one helper, which maps each row through a single converter that looks columns up by name.
 * Location searches compare a point or rectangle with the bounding-box columns only, never with
 * the radius or corners.
 */
package info.obvobex.fuelapp.db.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import info.obvobex.fuelapp.db.entities.Poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `pois` table. Each write runs in its own transaction, and each read closes its
 * cursor and releases its pooled query in a finally block.
 */
public final class PoiDao_Impl implements PoiDao {
  /**
   * Database behind every adapter and query; each public method checks it is not inside a
   * suspending transaction before touching it.
   */
  private final RoomDatabase __db;

  /**
   * Binds and executes its one statement once per POI, in iteration order.
   */
  private final EntityInsertionAdapter<Poi> __insertionAdapterOfPoi;

  /**
   * Deletes by primary key only: the other fields of the passed Poi are ignored, and an id with no
   * stored row removes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<Poi> __deletionAdapterOfPoi;

  /**
   * Holds a single compiled DELETE that deleteAllPois borrows with acquire and hands back with
   * release, so it is reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPois;

  public PoiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoi = new EntityInsertionAdapter<Poi>(__db) {
      @Override
      public String createQuery() {
        // The server's id is the key, so OR REPLACE refreshes a POI fetched again.
        return "INSERT OR REPLACE INTO `pois` (`id`,`name`,`latitude`,`longitude`,`radius`,`isRound`,`group_id`,`corners`,`area`,`southWestLatitude`,`southWestLongitude`,`northEastLatitude`,`northEastLongitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // The bind indexes follow the column order in the INSERT text exactly.
      @Override
      public void bind(SupportSQLiteStatement stmt, Poi value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        stmt.bindDouble(5, value.getRadius());
        stmt.bindLong(6, value.isRound());
        stmt.bindLong(7, value.getGroupID());
        if (value.getCorners() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCorners());
        }
        stmt.bindDouble(9, value.getArea());
        stmt.bindDouble(10, value.getSouthWestLatitude());
        stmt.bindDouble(11, value.getSouthWestLongitude());
        stmt.bindDouble(12, value.getNorthEastLatitude());
        stmt.bindDouble(13, value.getNorthEastLongitude());
      }
    };
    this.__deletionAdapterOfPoi = new EntityDeletionOrUpdateAdapter<Poi>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pois` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Poi value) {
        // Only the id is bound, matching the single placeholder of the DELETE.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllPois = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pois";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<Poi> pois) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction. If any row fails, the exception skips
    // setTransactionSuccessful and endTransaction rolls back, so either every POI is written or
    // none.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPoi.insert(pois);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<Poi> pois) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per POI inside this transaction, so a failure partway
      // through leaves every row in place.
      __deletionAdapterOfPoi.handleMultiple(pois);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPois() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins and released in finally after
    // endTransaction, so it returns to its shared slot even when the DELETE throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPois.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPois.release(_stmt);
    }
  }

  @Override
  public Poi getPoiById(final long id) {
    final String _sql = "SELECT * FROM pois WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, not copied, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Poi _result;
      // Null when no POI has this id.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_infoObvobexFuelappDbEntitiesPoi(_cursor);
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
  public List<Poi> getPoisWhichBoundsContainLocation(final double latitude, final double longitude) {
    // A point counts as inside a box when the box's south-west corner lies at or south and west of
    // it and its north-east corner at or north and east of it; all four tests are inclusive.
    // Example: a box from (50.0, 14.0) to (50.1, 14.2) matches (50.05, 14.1) and the edge point
    // (50.1, 14.2), but not (50.2, 14.1).
    final String _sql = "SELECT * FROM pois WHERE southWestLatitude <= ? AND northEastLatitude >= ? AND southWestLongitude <= ? AND northEastLongitude >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Each `:name` of the query is its own placeholder, so a name used twice is bound twice.
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, longitude);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, longitude);
    return __queryPois(_statement);
  }

  @Override
  public List<Poi> getPoisContainingLocationByIdsOrGroupIds(final double latitude, final double longitude, final List<Long> poiIds, final List<Long> groupIds) {
    // One placeholder is written per list element, so the list lengths set the argument count
    // and the index of every later argument.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM pois WHERE (id IN (");
    final int _inputSize = poiIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR group_id IN (");
    final int _inputSize_1 = groupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    // The bracket around the two IN tests makes the box checks apply to id matches and group
    // matches alike; without it AND would bind tighter and only group matches would be
    // box-checked. An empty list writes IN (), which SQLite treats as false, so two empty lists
    // return nothing.
    _stringBuilder.append(")) AND southWestLatitude <= ? AND northEastLatitude >= ? AND southWestLongitude <= ? AND northEastLongitude >= ?");
    final String _sql = _stringBuilder.toString();
    // Example: with two POI ids and three group ids, the text holds 2 + 3 + 4 = 9 placeholders.
    // The ids bind at 1–2, the group ids at 3–5, latitude at 6 and 7, and longitude at 8 and 9.
    final int _argCount = 4 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : poiIds) {
      // A null element binds SQL NULL, and IN never matches NULL, so that element selects no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Recomputed from the list size rather than carried over; it equals the index at which the
    // first loop stopped.
    _argIndex = 1 + _inputSize;
    for (Long _item_1 : groupIds) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize + _inputSize_1;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2 + _inputSize + _inputSize_1;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 3 + _inputSize + _inputSize_1;
    _statement.bindDouble(_argIndex, longitude);
    _argIndex = 4 + _inputSize + _inputSize_1;
    _statement.bindDouble(_argIndex, longitude);
    return __queryPois(_statement);
  }

  @Override
  public List<Poi> getPoisInsideBounds(final double swLat, final double swLng, final double neLat, final double neLng) {
    // The reverse of the containment query: a POI is returned only if its whole box lies within
    // the given rectangle, edges included. Example: for (50, 14) to (51, 15), a box from (50.2,
    // 14.1) to (50.3, 14.2) matches, but one from (49.9, 14.1) to (50.3, 14.2) does not because it
    // crosses the southern edge.
    final String _sql = "SELECT * FROM pois WHERE southWestLatitude >= ? AND southWestLongitude >= ? AND northEastLatitude <= ? AND northEastLongitude <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, swLat);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, swLng);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, neLat);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, neLng);
    return __queryPois(_statement);
  }

  @Override
  public List<Poi> getPoisByHint(final String hint) {
    // The hint is used as the LIKE pattern unchanged, so a caller wanting a prefix or substring
    // match must add % itself; SQLite's LIKE ignores case only for ASCII letters. LIMIT 10 caps
    // the rows, and with no ORDER BY, SQLite decides which ten come back.
    final String _sql = "SELECT * FROM pois WHERE name LIKE ? LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (hint == null) {
      // A null hint makes LIKE yield NULL for every row, so the result is empty.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hint);
    }
    return __queryPois(_statement);
  }

  @Override
  public List<Poi> getPoisFromIds(final List<Long> poiIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM pois WHERE id IN (");
    final int _inputSize = poiIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The list supplies every placeholder, so an empty list gives id IN () and an empty result. A
    // duplicated id still returns its row only once.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : poiIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __queryPois(_statement);
  }

  @Override
  public List<Poi> getPoisFromGroup(final List<Long> poiGroupIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Built the same way as getPoisFromIds but matched on group_id, so every POI of each listed
    // group is returned.
    _stringBuilder.append("SELECT * FROM pois WHERE group_id IN (");
    final int _inputSize = poiGroupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : poiGroupIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __queryPois(_statement);
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM pois";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields exactly one row even for an empty table, and that row then reads as 0.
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
   * Runs a bound query and maps every row; the cursor is closed and the statement released even
   * when a row fails to map.
   */
  private List<Poi> __queryPois(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sets the list's capacity up front. The cursor starts before the first row, so
      // moveToNext visits every row, and an empty result gives an empty list, not null.
      final List<Poi> _result = new ArrayList<Poi>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_infoObvobexFuelappDbEntitiesPoi(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Columns are looked up by name, so a renamed or missing column throws before a value is read.
  // The constructor receives the fields in the Poi constructor's parameter order.
  private Poi __entityCursorConverter_infoObvobexFuelappDbEntitiesPoi(Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
    final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(cursor, "radius");
    final int _cursorIndexOfIsRound = CursorUtil.getColumnIndexOrThrow(cursor, "isRound");
    final int _cursorIndexOfGroupID = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
    final int _cursorIndexOfCorners = CursorUtil.getColumnIndexOrThrow(cursor, "corners");
    final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(cursor, "area");
    final int _cursorIndexOfSouthWestLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "southWestLatitude");
    final int _cursorIndexOfSouthWestLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "southWestLongitude");
    final int _cursorIndexOfNorthEastLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "northEastLatitude");
    final int _cursorIndexOfNorthEastLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "northEastLongitude");
    final String _tmpName;
    // Only name and corners are null-checked; every other column is read straight into a
    // primitive.
    if (cursor.isNull(_cursorIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_cursorIndexOfName);
    }
    final String _tmpCorners;
    if (cursor.isNull(_cursorIndexOfCorners)) {
      _tmpCorners = null;
    } else {
      _tmpCorners = cursor.getString(_cursorIndexOfCorners);
    }
    // isRound is read back as an int, while the insert binds it with bindLong.
    return new Poi(cursor.getLong(_cursorIndexOfId),_tmpName,cursor.getDouble(_cursorIndexOfLatitude),cursor.getDouble(_cursorIndexOfLongitude),cursor.getDouble(_cursorIndexOfRadius),cursor.getInt(_cursorIndexOfIsRound),cursor.getLong(_cursorIndexOfGroupID),_tmpCorners,cursor.getDouble(_cursorIndexOfArea),cursor.getDouble(_cursorIndexOfSouthWestLatitude),cursor.getDouble(_cursorIndexOfSouthWestLongitude),cursor.getDouble(_cursorIndexOfNorthEastLatitude),cursor.getDouble(_cursorIndexOfNorthEastLongitude));
  }

  /**
   * This DAO uses no type converters; every column maps directly to a long, int, double or
   * String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
