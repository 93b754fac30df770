/*
 * Implements RoomDB over the pois, poi_groups and Refuel tables. createOpenHelper hands the
 * builder's SQLite factory a RoomOpenHelper whose delegate creates, drops, validates and opens the
 * schema. The invalidation tracker watches all three tables, so observers learn of writes. Each
 * DAO is created on first request and then reused, one instance per type. clearAllTables empties
 * the three tables in one transaction, then checkpoints the WAL and compacts the file.
 */
package info.obvobex.fuelapp.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import info.obvobex.fuelapp.db.daos.PoiDao;
import info.obvobex.fuelapp.db.daos.PoiDao_Impl;
import info.obvobex.fuelapp.db.daos.PoiGroupDao;
import info.obvobex.fuelapp.db.daos.PoiGroupDao_Impl;
import info.obvobex.fuelapp.db.daos.RefuelsDao;
import info.obvobex.fuelapp.db.daos.RefuelsDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for the `pois`, `poi_groups` and `Refuel` tables at version 4. Room.databaseBuilder
 * finds this class by name, so it must stay beside RoomDB and be named RoomDB_Impl.
 */
public final class RoomDB_Impl extends RoomDB {
  /**
   * Null until the first poiDao() call. volatile makes a DAO assigned under the lock by one thread
   * fully visible to other threads on the unlocked read.
   */
  private volatile PoiDao _poiDao;

  private volatile PoiGroupDao _poiGroupDao;

  private volatile RefuelsDao _refuelsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 4 is the version a file is created at or upgraded to. The two hashes
    // passed last are the only values an existing file's room_master_table row may hold; any other
    // value makes opening fail with IllegalStateException.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // The CREATE statements follow the entity declarations; onValidateSchema below expects
      // exactly these columns, so the two must change together.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Unlike poi_groups and Refuel, the pois key has no AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pois` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `isRound` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `corners` TEXT NOT NULL, `area` REAL NOT NULL, `southWestLatitude` REAL NOT NULL, `southWestLongitude` REAL NOT NULL, `northEastLatitude` REAL NOT NULL, `northEastLongitude` REAL NOT NULL, PRIMARY KEY(`id`))");
        // The name follows the index_<table>_<columns> pattern that onValidateSchema repeats
        // exactly; renaming or reordering a column breaks the match.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pois_southWestLatitude_southWestLongitude_northEastLatitude_northEastLongitude` ON `pois` (`southWestLatitude`, `southWestLongitude`, `northEastLatitude`, `northEastLongitude`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `poi_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL)");
        // AUTOINCREMENT gives a refuel inserted with a null `id` a key never used before.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Refuel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicle_id` INTEGER NOT NULL, `vehicle_name` TEXT NOT NULL, `licensePlate` TEXT NOT NULL, `total` REAL NOT NULL, `liters` REAL NOT NULL, `poi_id` INTEGER NOT NULL, `gasStationName` TEXT NOT NULL, `fuelType` TEXT NOT NULL, `receiptId` TEXT NOT NULL, `odometer` TEXT NOT NULL, `notes` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `app` TEXT NOT NULL, `eventId` INTEGER NOT NULL)");
        // Holds a single row with id 42 and the schema's identity hash; on later opens
        // RoomOpenHelper compares this row with the hashes passed to its constructor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3b1f0a2d94e4b6f8e2a7d5c1f9b3e60')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migrations. Only the three entity tables are dropped;
        // room_master_table stays, and createAllTables rewrites its row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `pois`");
        _db.execSQL("DROP TABLE IF EXISTS `poi_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `Refuel`");
        // mCallbacks holds the callbacks registered on the database builder; it is null when none
        // were added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Reached only for a newly created file, after createAllTables has run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Kept as the open database before the tracker and the callbacks run, because both may use
        // it.
        mDatabase = _db;
        // Installs the triggers that let the invalidation tracker see writes to the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step and drops the triggers Room uses to keep FTS tables in
        // sync, so migration SQL does not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: the tracker's triggers are installed again in onOpen, which follows every
      // migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table as found on disk with the entity it should hold; a mismatch stops the
      // database from opening instead of letting queries read the wrong columns.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Sized 13, one entry per column in the CREATE statement. Every column is NOT NULL (the
        // true flag), and the primary-key position is 1 for `id` and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsPois = new HashMap<String, TableInfo.Column>(13);
        _columnsPois.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("isRound", new TableInfo.Column("isRound", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("corners", new TableInfo.Column("corners", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("area", new TableInfo.Column("area", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("southWestLatitude", new TableInfo.Column("southWestLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("southWestLongitude", new TableInfo.Column("southWestLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("northEastLatitude", new TableInfo.Column("northEastLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPois.put("northEastLongitude", new TableInfo.Column("northEastLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPois = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPois = new HashSet<TableInfo.Index>(1);
        // Expects a non-unique index, ascending on the four bounding-box columns in the CREATE
        // INDEX order.
        _indicesPois.add(new TableInfo.Index("index_pois_southWestLatitude_southWestLongitude_northEastLatitude_northEastLongitude", false, Arrays.asList("southWestLatitude","southWestLongitude","northEastLatitude","northEastLongitude"), Arrays.asList("ASC","ASC","ASC","ASC")));
        final TableInfo _infoPois = new TableInfo("pois", _columnsPois, _foreignKeysPois, _indicesPois);
        // Reads the table as it exists in the file; a missing table yields no columns and so fails
        // the comparison.
        final TableInfo _existingPois = TableInfo.read(_db, "pois");
        if (! _infoPois.equals(_existingPois)) {
          // The message names the table and entity and prints both descriptions; RoomOpenHelper
          // turns a false result into an IllegalStateException carrying it.
          return new RoomOpenHelper.ValidationResult(false, "pois(info.obvobex.fuelapp.db.entities.Poi).\n"
                  + " Expected:\n" + _infoPois + "\n"
                  + " Found:\n" + _existingPois);
        }
        // Checked only after pois matched; the first table that differs ends validation.
        final HashMap<String, TableInfo.Column> _columnsPoiGroups = new HashMap<String, TableInfo.Column>(3);
        _columnsPoiGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiGroups.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoiGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoiGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoiGroups = new TableInfo("poi_groups", _columnsPoiGroups, _foreignKeysPoiGroups, _indicesPoiGroups);
        final TableInfo _existingPoiGroups = TableInfo.read(_db, "poi_groups");
        if (! _infoPoiGroups.equals(_existingPoiGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "poi_groups(info.obvobex.fuelapp.db.entities.PoiGroup).\n"
                  + " Expected:\n" + _infoPoiGroups + "\n"
                  + " Found:\n" + _existingPoiGroups);
        }
        // Sized for the 15 Refuel columns, with `id` as the only key column and no foreign keys or
        // indices expected.
        final HashMap<String, TableInfo.Column> _columnsRefuel = new HashMap<String, TableInfo.Column>(15);
        _columnsRefuel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("vehicle_id", new TableInfo.Column("vehicle_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("vehicle_name", new TableInfo.Column("vehicle_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("licensePlate", new TableInfo.Column("licensePlate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("total", new TableInfo.Column("total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("liters", new TableInfo.Column("liters", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("poi_id", new TableInfo.Column("poi_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("gasStationName", new TableInfo.Column("gasStationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("fuelType", new TableInfo.Column("fuelType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("receiptId", new TableInfo.Column("receiptId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("odometer", new TableInfo.Column("odometer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("app", new TableInfo.Column("app", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRefuel.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRefuel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRefuel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRefuel = new TableInfo("Refuel", _columnsRefuel, _foreignKeysRefuel, _indicesRefuel);
        final TableInfo _existingRefuel = TableInfo.read(_db, "Refuel");
        if (! _infoRefuel.equals(_existingRefuel)) {
          return new RoomOpenHelper.ValidationResult(false, "Refuel(info.obvobex.fuelapp.db.entities.Refuel).\n"
                  + " Expected:\n" + _infoRefuel + "\n"
                  + " Found:\n" + _existingRefuel);
        }
        // Reached only when all three tables match their entities.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c3b1f0a2d94e4b6f8e2a7d5c1f9b3e60", "7e4d2a9c0b5f1e83d6a4c2b9f07e1d35");
    // The file name comes from the builder; with a null name, SupportSQLiteOpenHelper opens an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The builder's factory chooses the SQLite implementation; it calls the callback above on
    // create, upgrade and open.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Tracks the three tables, so a flow over `poi_groups` emits again after any write to it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty and only the three
    // named tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pois","poi_groups","Refuel");
  }

  /**
   * Empties all three tables in one transaction but keeps their schema. Room rejects the call on
   * the main thread.
   */
  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread unless main-thread queries were allowed on
    // the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Inside one transaction, a failure in any DELETE rolls back all three, so no table is
      // emptied on its own.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pois`");
      _db.execSQL("DELETE FROM `poi_groups`");
      _db.execSQL("DELETE FROM `Refuel`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the DELETEs succeeded; without setTransactionSuccessful, ending the
      // transaction rolls the changes back.
      super.endTransaction();
      // A full WAL checkpoint copies logged changes into the main file before VACUUM. The cursor
      // is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is open; when it runs, it rebuilds the file and returns freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs; Room checks these
    // against the converters added on the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PoiDao.class, PoiDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PoiGroupDao.class, PoiGroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RefuelsDao.class, RefuelsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto migration needs a spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * The auto migrations 2 to 3 and 3 to 4 have no exported schemas to be derived from, so none is
   * supplied: a fresh install creates version 4 directly.
   */
  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Each DAO is made once, on first use; the double check under the lock keeps two threads from
  // making two.
  @Override
  public PoiDao poiDao() {
    // Once the DAO exists, this path returns it without taking the lock.
    if (_poiDao != null) {
      return _poiDao;
    } else {
      // Locks the database object itself, which all three getters share, so first requests for
      // different DAOs also wait for each other.
      synchronized(this) {
        if(_poiDao == null) {
          _poiDao = new PoiDao_Impl(this);
        }
        return _poiDao;
      }
    }
  }

  /**
   * Same lazy, locked, single-instance creation as poiDao, for the poi_groups DAO.
   */
  @Override
  public PoiGroupDao poiGroupDao() {
    if (_poiGroupDao != null) {
      return _poiGroupDao;
    } else {
      synchronized(this) {
        if(_poiGroupDao == null) {
          _poiGroupDao = new PoiGroupDao_Impl(this);
        }
        return _poiGroupDao;
      }
    }
  }

  /**
   * Same pattern again for the Refuel DAO; once created, the instance is returned for the rest of
   * this database's life.
   */
  @Override
  public RefuelsDao refuelsDao() {
    if (_refuelsDao != null) {
      return _refuelsDao;
    } else {
      synchronized(this) {
        if(_refuelsDao == null) {
          _refuelsDao = new RefuelsDao_Impl(this);
        }
        return _refuelsDao;
      }
    }
  }
}
