/*
 * Stores, removes, updates and reads Refuel records in the SQLite table `Refuel` through the Room
 * library, for the RefuelsDao interface. The constructor builds three statement adapters over the
 * shared RoomDatabase: insert-or-replace, delete by id and update by id. Each write method runs
 * its adapter inside its own transaction, which commits only when the adapter call returns
 * normally. Each read method acquires a pooled RoomSQLiteQuery and runs it through DBUtil.query.
 * It then resolves column indexes by name once, builds Refuel objects through the fifteen-argument
 * constructor, and closes the cursor and releases the query in a finally block.
 */
package info.obvobex.fuelapp.db.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import info.obvobex.fuelapp.db.entities.Refuel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adding or reordering a Refuel column means changing the insert and update SQL, both bind
 * methods, and the column lookups and constructor calls of all three readers together, because
 * each of them lists the fifteen columns by position or by name.
 */
public final class RefuelsDao_Impl implements RefuelsDao {
  /**
   * Database that every adapter and query runs against; its transaction methods give the write
   * methods their all-or-nothing behaviour.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Refuel row; because the SQL uses INSERT OR REPLACE, an object carrying the id
   * of a stored row overwrites that row instead of failing on the key.
   */
  private final EntityInsertionAdapter<Refuel> __insertionAdapterOfRefuel;

  /**
   * Removes rows by primary key only; the other fields of the passed Refuel play no part in the
   * match.
   */
  private final EntityDeletionOrUpdateAdapter<Refuel> __deletionAdapterOfRefuel;

  /**
   * Rewrites every column of the row whose id equals the object's id; the id is bound twice, once
   * as the new value and once for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Refuel> __updateAdapterOfRefuel;

  /**
   * Each anonymous adapter below pairs a SQL string with a bind method, and Room calls bind once
   * per entity before executing that statement on this database.
   */
  public RefuelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRefuel = new EntityInsertionAdapter<Refuel>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders in the listed column order; bind fills them by 1-based position, so
        // positions 1 to 15 correspond to id through eventId.
        return "INSERT OR REPLACE INTO `Refuel` (`id`,`vehicle_id`,`vehicle_name`,`licensePlate`,`total`,`liters`,`poi_id`,`gasStationName`,`fuelType`,`receiptId`,`odometer`,`notes`,`timestamp`,`app`,`eventId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies the fields into the statement; object fields that may be null go through bindNull,
      // for example a Refuel with notes null and fuelType "Diesel" binds NULL at 12 and the text
      // at 9.
      @Override
      public void bind(SupportSQLiteStatement stmt, Refuel value) {
        // `id` is autoGenerate: a zero is bound as null, so SQLite assigns a fresh key and a new
        // refuel never replaces a saved one.
        if (value.getId() == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // vehicle_id, poi_id, timestamp and eventId are bound with bindLong and so are never
        // written as NULL.
        stmt.bindLong(2, value.getVehicle_id());
        if (value.getVehicle_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVehicle_name());
        }
        if (value.getLicensePlate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLicensePlate());
        }
        // total and liters go in as doubles, while the readers below fetch them with getFloat into
        // float locals.
        stmt.bindDouble(5, value.getTotal());
        stmt.bindDouble(6, value.getLiters());
        stmt.bindLong(7, value.getPoi_id());
        if (value.getGasStationName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGasStationName());
        }
        if (value.getFuelType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFuelType());
        }
        if (value.getReceiptId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getReceiptId());
        }
        if (value.getOdometer() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOdometer());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getNotes());
        }
        stmt.bindLong(13, value.getTimestamp());
        if (value.getApp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getApp());
        }
        stmt.bindLong(15, value.getEventId());
      }
    };
    // Matches on id alone; deleting an object whose id has no row changes nothing and raises no
    // error.
    this.__deletionAdapterOfRefuel = new EntityDeletionOrUpdateAdapter<Refuel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Refuel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Refuel value) {
        // Binds the id as it is, without the zero-to-null step of the insert adapter.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRefuel = new EntityDeletionOrUpdateAdapter<Refuel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and throw, which the update
        // method turns into a rollback of the whole batch because setTransactionSuccessful is then
        // skipped.
        return "UPDATE OR ABORT `Refuel` SET `id` = ?,`vehicle_id` = ?,`vehicle_name` = ?,`licensePlate` = ?,`total` = ?,`liters` = ?,`poi_id` = ?,`gasStationName` = ?,`fuelType` = ?,`receiptId` = ?,`odometer` = ?,`notes` = ?,`timestamp` = ?,`app` = ?,`eventId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Refuel value) {
        // Position 1 sets the id column to its current value and position 16 at the end selects
        // the row, so both must come from the same getId.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVehicle_id());
        if (value.getVehicle_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVehicle_name());
        }
        if (value.getLicensePlate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLicensePlate());
        }
        stmt.bindDouble(5, value.getTotal());
        stmt.bindDouble(6, value.getLiters());
        stmt.bindLong(7, value.getPoi_id());
        if (value.getGasStationName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGasStationName());
        }
        if (value.getFuelType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFuelType());
        }
        if (value.getReceiptId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getReceiptId());
        }
        if (value.getOdometer() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOdometer());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getNotes());
        }
        stmt.bindLong(13, value.getTimestamp());
        if (value.getApp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getApp());
        }
        stmt.bindLong(15, value.getEventId());
        // WHERE parameter; a Refuel whose id matches no stored row updates nothing and is not
        // inserted either.
        stmt.bindLong(16, value.getId());
      }
    };
  }

  /**
   * Returns the row id of the written row: for an id of 0 it is the key SQLite just assigned, for
   * a non-zero id it is that id after any replacement.
   */
  @Override
  public long insert(final Refuel refuel) {
    // Throws when the current thread is inside a suspending Room transaction, since this blocking
    // call cannot join it.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert one unit; if insertAndReturnId throws,
    // setTransactionSuccessful is never reached and endTransaction rolls back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRefuel.insertAndReturnId(refuel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Sits in finally so the transaction is ended, committed or rolled back, even when the
      // insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Refuel refuel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and executes the DELETE once; its count of removed rows is discarded,
      // so callers cannot tell whether a row existed.
      __deletionAdapterOfRefuel.handle(refuel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies all given objects in one transaction: with three arguments, if the second update
   * aborts, the first is rolled back too and the third never runs. An empty argument list runs no
   * statement and commits an empty transaction.
   */
  @Override
  public void update(final Refuel... refuel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple goes through the array in order, rebinding and executing the same UPDATE
      // for each element.
      __updateAdapterOfRefuel.handleMultiple(refuel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows in Refuel, with no filter on vehicle or any other column.
   */
  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM Refuel";
    // Acquired with 0 arguments because the SQL has no placeholders; the pooled object goes back
    // through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it comes rather than an in-memory copy, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even for an empty table, giving 0; the else branch also answers 0
      // should the cursor hold no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even if reading
      // throws; the released query may be handed out again by a later acquire and must not be
      // touched afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every refuel, oldest timestamp first; an empty table gives an empty list, never null.
   */
  @Override
  public List<Refuel> all() {
    // Rows sharing a timestamp come in an order the SQL does not define.
    final String _sql = "SELECT * FROM Refuel ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, rather than per row; a
      // missing column throws here, before any Refuel is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_id");
      final int _cursorIndexOfVehicleName = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_name");
      final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "licensePlate");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfLiters = CursorUtil.getColumnIndexOrThrow(_cursor, "liters");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_id");
      final int _cursorIndexOfGasStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "gasStationName");
      final int _cursorIndexOfFuelType = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelType");
      final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      // Pre-sized with the row count so the list does not grow while the loop adds one item per
      // row.
      final List<Refuel> _result = new ArrayList<Refuel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Refuel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpVehicle_id;
        _tmpVehicle_id = _cursor.getLong(_cursorIndexOfVehicleId);
        final String _tmpVehicle_name;
        // Text columns are checked with isNull first so a stored NULL reaches the constructor as a
        // Java null.
        if (_cursor.isNull(_cursorIndexOfVehicleName)) {
          _tmpVehicle_name = null;
        } else {
          _tmpVehicle_name = _cursor.getString(_cursorIndexOfVehicleName);
        }
        final String _tmpLicensePlate;
        if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
          _tmpLicensePlate = null;
        } else {
          _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
        }
        final float _tmpTotal;
        // Read as float to match the constructor's float parameters; a total of 45.37 stored
        // through bindDouble comes back as the nearest float value.
        _tmpTotal = _cursor.getFloat(_cursorIndexOfTotal);
        final float _tmpLiters;
        _tmpLiters = _cursor.getFloat(_cursorIndexOfLiters);
        final long _tmpPoi_id;
        _tmpPoi_id = _cursor.getLong(_cursorIndexOfPoiId);
        final String _tmpGasStationName;
        if (_cursor.isNull(_cursorIndexOfGasStationName)) {
          _tmpGasStationName = null;
        } else {
          _tmpGasStationName = _cursor.getString(_cursorIndexOfGasStationName);
        }
        final String _tmpFuelType;
        if (_cursor.isNull(_cursorIndexOfFuelType)) {
          _tmpFuelType = null;
        } else {
          _tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
        }
        final String _tmpReceiptId;
        if (_cursor.isNull(_cursorIndexOfReceiptId)) {
          _tmpReceiptId = null;
        } else {
          _tmpReceiptId = _cursor.getString(_cursorIndexOfReceiptId);
        }
        final String _tmpOdometer;
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _tmpOdometer = null;
        } else {
          _tmpOdometer = _cursor.getString(_cursorIndexOfOdometer);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpApp;
        if (_cursor.isNull(_cursorIndexOfApp)) {
          _tmpApp = null;
        } else {
          _tmpApp = _cursor.getString(_cursorIndexOfApp);
        }
        final long _tmpEventId;
        _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
        // Arguments follow the constructor's parameter order; swapping two arguments of the same
        // type would still compile but put values into the wrong fields.
        _item = new Refuel(_tmpId,_tmpVehicle_id,_tmpVehicle_name,_tmpLicensePlate,_tmpTotal,_tmpLiters,_tmpPoi_id,_tmpGasStationName,_tmpFuelType,_tmpReceiptId,_tmpOdometer,_tmpNotes,_tmpTimestamp,_tmpApp,_tmpEventId);
        _result.add(_item);
      }
      // Returned only after every row is converted, so the list no longer depends on the cursor
      // that the finally block closes.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the refuel whose id column equals id, or null when no row matches.
   */
  @Override
  public Refuel getById(final long id) {
    final String _sql = "SELECT * FROM Refuel WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholders are 1-based, so the single id goes to index 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_id");
      final int _cursorIndexOfVehicleName = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_name");
      final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "licensePlate");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfLiters = CursorUtil.getColumnIndexOrThrow(_cursor, "liters");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_id");
      final int _cursorIndexOfGasStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "gasStationName");
      final int _cursorIndexOfFuelType = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelType");
      final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final Refuel _result;
      // Only the first row is read; any further rows with the same id would be ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpVehicle_id;
        _tmpVehicle_id = _cursor.getLong(_cursorIndexOfVehicleId);
        final String _tmpVehicle_name;
        if (_cursor.isNull(_cursorIndexOfVehicleName)) {
          _tmpVehicle_name = null;
        } else {
          _tmpVehicle_name = _cursor.getString(_cursorIndexOfVehicleName);
        }
        final String _tmpLicensePlate;
        if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
          _tmpLicensePlate = null;
        } else {
          _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
        }
        final float _tmpTotal;
        _tmpTotal = _cursor.getFloat(_cursorIndexOfTotal);
        final float _tmpLiters;
        _tmpLiters = _cursor.getFloat(_cursorIndexOfLiters);
        final long _tmpPoi_id;
        _tmpPoi_id = _cursor.getLong(_cursorIndexOfPoiId);
        final String _tmpGasStationName;
        if (_cursor.isNull(_cursorIndexOfGasStationName)) {
          _tmpGasStationName = null;
        } else {
          _tmpGasStationName = _cursor.getString(_cursorIndexOfGasStationName);
        }
        final String _tmpFuelType;
        if (_cursor.isNull(_cursorIndexOfFuelType)) {
          _tmpFuelType = null;
        } else {
          _tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
        }
        final String _tmpReceiptId;
        if (_cursor.isNull(_cursorIndexOfReceiptId)) {
          _tmpReceiptId = null;
        } else {
          _tmpReceiptId = _cursor.getString(_cursorIndexOfReceiptId);
        }
        final String _tmpOdometer;
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _tmpOdometer = null;
        } else {
          _tmpOdometer = _cursor.getString(_cursorIndexOfOdometer);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpApp;
        if (_cursor.isNull(_cursorIndexOfApp)) {
          _tmpApp = null;
        } else {
          _tmpApp = _cursor.getString(_cursorIndexOfApp);
        }
        final long _tmpEventId;
        _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
        _result = new Refuel(_tmpId,_tmpVehicle_id,_tmpVehicle_name,_tmpLicensePlate,_tmpTotal,_tmpLiters,_tmpPoi_id,_tmpGasStationName,_tmpFuelType,_tmpReceiptId,_tmpOdometer,_tmpNotes,_tmpTimestamp,_tmpApp,_tmpEventId);
      } else {
        // null, not an exception, signals a missing row, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a refuel by its eventId column instead of its id, returning null when no row carries
   * that value.
   */
  @Override
  public Refuel getByEventId(final long eventId) {
    // The query has no ORDER BY or LIMIT; if several rows share an eventId, only the first the
    // cursor yields is returned, and which one that is the SQL does not fix.
    final String _sql = "SELECT * FROM Refuel WHERE eventId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_id");
      final int _cursorIndexOfVehicleName = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_name");
      final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "licensePlate");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfLiters = CursorUtil.getColumnIndexOrThrow(_cursor, "liters");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_id");
      final int _cursorIndexOfGasStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "gasStationName");
      final int _cursorIndexOfFuelType = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelType");
      final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final Refuel _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpVehicle_id;
        _tmpVehicle_id = _cursor.getLong(_cursorIndexOfVehicleId);
        final String _tmpVehicle_name;
        if (_cursor.isNull(_cursorIndexOfVehicleName)) {
          _tmpVehicle_name = null;
        } else {
          _tmpVehicle_name = _cursor.getString(_cursorIndexOfVehicleName);
        }
        final String _tmpLicensePlate;
        if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
          _tmpLicensePlate = null;
        } else {
          _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
        }
        final float _tmpTotal;
        _tmpTotal = _cursor.getFloat(_cursorIndexOfTotal);
        final float _tmpLiters;
        _tmpLiters = _cursor.getFloat(_cursorIndexOfLiters);
        final long _tmpPoi_id;
        _tmpPoi_id = _cursor.getLong(_cursorIndexOfPoiId);
        final String _tmpGasStationName;
        if (_cursor.isNull(_cursorIndexOfGasStationName)) {
          _tmpGasStationName = null;
        } else {
          _tmpGasStationName = _cursor.getString(_cursorIndexOfGasStationName);
        }
        final String _tmpFuelType;
        if (_cursor.isNull(_cursorIndexOfFuelType)) {
          _tmpFuelType = null;
        } else {
          _tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
        }
        final String _tmpReceiptId;
        if (_cursor.isNull(_cursorIndexOfReceiptId)) {
          _tmpReceiptId = null;
        } else {
          _tmpReceiptId = _cursor.getString(_cursorIndexOfReceiptId);
        }
        final String _tmpOdometer;
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _tmpOdometer = null;
        } else {
          _tmpOdometer = _cursor.getString(_cursorIndexOfOdometer);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpApp;
        if (_cursor.isNull(_cursorIndexOfApp)) {
          _tmpApp = null;
        } else {
          _tmpApp = _cursor.getString(_cursorIndexOfApp);
        }
        final long _tmpEventId;
        _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
        _result = new Refuel(_tmpId,_tmpVehicle_id,_tmpVehicle_name,_tmpLicensePlate,_tmpTotal,_tmpLiters,_tmpPoi_id,_tmpGasStationName,_tmpFuelType,_tmpReceiptId,_tmpOdometer,_tmpNotes,_tmpTimestamp,_tmpApp,_tmpEventId);
      } else {
        // Same null result as getById when nothing matches.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps to a long, float, double or String, which Room reads and
   * writes without a TypeConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
