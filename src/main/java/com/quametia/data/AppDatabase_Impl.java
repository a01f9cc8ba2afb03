/*
 * Sets up the SQLite database behind AppDatabase and checks that it matches the expected schema.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and validates the single
 * InstalledUpApp table and stores the identity hash. onOpen keeps the open database and starts the
 * invalidation tracker. appDao lazily creates one AppDao_Impl per database instance and returns it
 * each time. clearAllTables empties the table in a transaction and then compacts the file.
 */
package com.quametia.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.quametia.data.app_store.local.AppDao;
import com.quametia.data.app_store.local.AppDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database class that Room.databaseBuilder looks up by name for AppDatabase: schema version 1,
 * one table, InstalledUpApp (id TEXT primary key, iconUrl TEXT), read and written by AppDao_Impl.
 */
public final class AppDatabase_Impl extends AppDatabase {
	/**
	 * Written into room_master_table on creation and passed to RoomOpenHelper as both the identity
	 * hash and the legacy hash; Room compares the stored value with it each time the database is
	 * opened.
	 */
	private static final String IDENTITY_HASH = "installed_up_app_v1";

	/**
	 * Volatile because appDao reads it outside the lock; another thread then sees either null or a
	 * fully built instance.
	 */
	private volatile AppDao _appDao;

	@Override
	@NonNull
	protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
		// The 1 given to the delegate is the schema version; no migrations are supplied.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS `InstalledUpApp` (`id` TEXT NOT NULL, `iconUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// INSERT OR REPLACE on a fixed id keeps room_master_table at a single row, even
				// when this runs again.
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
			}

			@Override
			public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS `InstalledUpApp`");
			}

			@Override
			public void onCreate(@NonNull final SupportSQLiteDatabase db) {
			}

			@Override
			public void onOpen(@NonNull final SupportSQLiteDatabase db) {
				// Stored before the tracker starts, because the tracker works through this open
				// database.
				mDatabase = db;
				internalInitInvalidationTracker(db);
			}

			@Override
			@NonNull
			public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
				// The expected shape must match what createAllTables makes: both columns TEXT NOT
				// NULL, with id alone as the primary key.
				final Map<String, TableInfo.Column> _columns = new HashMap<>(2);
				// A primary-key position of 1 marks id as the first (and only) key column; 0 on
				// iconUrl means it is not part of the key.
				_columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final TableInfo _expected = new TableInfo("InstalledUpApp", _columns, new HashSet<>(0), new HashSet<>(0));
				final TableInfo _existing = TableInfo.read(db, "InstalledUpApp");
				// Any difference in columns, types, nullability, keys, foreign keys or indices
				// fails validation, and the message shows both table shapes.
				if (!_expected.equals(_existing)) {
					return new RoomOpenHelper.ValidationResult(false, "InstalledUpApp(com.quametia.data.app_store.local.InstalledUpApp).\n"
							+ " Expected:\n" + _expected + "\n Found:\n" + _existing);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, IDENTITY_HASH, IDENTITY_HASH);
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
				.name(config.name).callback(_openCallback).build();
		return config.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	@NonNull
	protected InvalidationTracker createInvalidationTracker() {
		// Registers InstalledUpApp so that observers of that table, such as AppDao's Flow queries,
		// are told when it changes.
		return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "InstalledUpApp");
	}

	@Override
	public void clearAllTables() {
		// Throws when called on the main thread, because the delete, checkpoint and VACUUM below
		// block.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `InstalledUpApp`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// Runs even when the delete failed; the full checkpoint moves WAL content into the
			// main file before VACUUM shrinks it.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// SQLite refuses VACUUM inside a transaction, so it is skipped when an outer
			// transaction is still open.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	@NonNull
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
		// AppDao is mapped to the converter classes that AppDao_Impl asks for.
		_typeConvertersMap.put(AppDao.class, AppDao_Impl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	@NonNull
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		// Empty, as is the list below: this database has no auto-migrations.
		return new HashSet<>();
	}

	@Override
	@NonNull
	public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		return new ArrayList<>();
	}

	@Override
	public AppDao appDao() {
		// Fast path without locking; the second null check inside the lock stops two threads from
		// each creating a DAO.
		if (_appDao != null) {
			return _appDao;
		}
		synchronized (this) {
			if (_appDao == null) {
				_appDao = new AppDao_Impl(this);
			}
			return _appDao;
		}
	}
}
