/*
 * Stores InstalledUpApp rows (an id and an icon URL) in a Room database and reads them back,
 * either once through suspending calls or continuously as Flows. The constructor builds the
 * insert, delete and update adapters and the two shared delete statements once. Each write method
 * runs one of them inside a transaction through CoroutinesRoom.execute, and every read maps the
 * cursor columns "id" and "iconUrl" into new InstalledUpApp objects. The Flows rerun their query
 * when the installedupapp table is invalidated, so writes made through these methods reach
 * subscribers. A null id or icon URL is bound as SQL NULL rather than rejected.
 */
package com.quametia.data.app_store.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class AppDao_Impl implements AppDao {
	/**
	 * Every callback below begins and ends its transaction on this database and runs its queries
	 * against it.
	 */
	private final RoomDatabase db;
	private final EntityDeletionOrUpdateAdapter<InstalledUpApp> __deletionAdapterOfInstalledUpApp;
	private final EntityInsertionAdapter<InstalledUpApp> __insertionAdapterOfInstalledUpApp;
	private final EntityDeletionOrUpdateAdapter<InstalledUpApp> __updateAdapterOfInstalledUpApp;
	/**
	 * These shared statements are reused across calls, so each acquire must be paired with a
	 * release in a finally block, or later calls cannot get the statement back.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
	private final SharedSQLiteStatement __preparedStmtOfDeleteApp;

	public AppDao_Impl(RoomDatabase __db) {
		this.db = __db;
		// With INSERT OR REPLACE, a row that breaks a uniqueness constraint on the table is
		// replaced instead of making the insert fail.
		this.__insertionAdapterOfInstalledUpApp = new EntityInsertionAdapter<InstalledUpApp>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `InstalledUpApp` (`id`,`iconUrl`) VALUES (?,?)";
			}

			// Positions 1 and 2 follow the placeholder order in the INSERT text, so changing the
			// column list means changing these indexes too.
			public void bind(SupportSQLiteStatement statement, InstalledUpApp value) {
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
				if (value.getIconUrl() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getIconUrl());
				}
			}
		};
		// Only the id is bound, so an object whose iconUrl is out of date still deletes the stored
		// row with the same id.
		this.__deletionAdapterOfInstalledUpApp = new EntityDeletionOrUpdateAdapter<InstalledUpApp>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `InstalledUpApp` WHERE `id` = ?";
			}

			public void bind(SupportSQLiteStatement statement, InstalledUpApp value) {
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
			}
		};
		// The id is bound twice: once as the new value at position 1 and once as the WHERE key at
		// position 3. An update therefore rewrites the row found by that id and cannot move it to
		// a different id. If no row matches, nothing changes.
		this.__updateAdapterOfInstalledUpApp = new EntityDeletionOrUpdateAdapter<InstalledUpApp>(__db) {
			@Override
			public String createQuery() {
				return "UPDATE OR ABORT `InstalledUpApp` SET `id` = ?,`iconUrl` = ? WHERE `id` = ?";
			}

			public void bind(SupportSQLiteStatement statement, InstalledUpApp value) {
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
				if (value.getIconUrl() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getIconUrl());
				}
				if (value.getId() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, value.getId());
				}
			}
		};
		// This statement takes a bare id string, so callers can delete a row without building an
		// InstalledUpApp.
		this.__preparedStmtOfDeleteApp = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM installedupapp WHERE id = ?";
			}
		};
		this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM installedupapp";
			}
		};
	}

	@Override
	public Object insertInstalledApp(final InstalledUpApp installedUpApp, Continuation<? super Unit> $completion) {
		// The true flag tells Room to run this as a transactional write. The Continuation resumes
		// with Unit once the callable finishes.
		return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				AppDao_Impl.this.db.beginTransaction();
				try {
					AppDao_Impl.this.__insertionAdapterOfInstalledUpApp.insert(installedUpApp);
					// If insert throws, this line is skipped, and endTransaction in the finally
					// block then rolls the insert back.
					AppDao_Impl.this.db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					AppDao_Impl.this.db.endTransaction();
				}
			}
		}, $completion);
	}

	@Override
	public Object deleteApp(final InstalledUpApp installedUpApp, Continuation<? super Unit> $completion) {
		return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				AppDao_Impl.this.db.beginTransaction();
				try {
					// handle returns how many rows were affected, and that count is dropped here.
					// Deleting an id that is not stored finishes normally without an error.
					AppDao_Impl.this.__deletionAdapterOfInstalledUpApp.handle(installedUpApp);
					AppDao_Impl.this.db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					AppDao_Impl.this.db.endTransaction();
				}
			}
		}, $completion);
	}

	@Override
	public Object updateApp(final InstalledUpApp installedUpApp, Continuation<? super Unit> $completion) {
		return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				AppDao_Impl.this.db.beginTransaction();
				try {
					AppDao_Impl.this.__updateAdapterOfInstalledUpApp.handle(installedUpApp);
					AppDao_Impl.this.db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					AppDao_Impl.this.db.endTransaction();
				}
			}
		}, $completion);
	}

	@Override
	public Object deleteApp(final String appId, Continuation<? super Unit> $completion) {
		return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				// The statement is bound before the transaction starts. It is released after
				// endTransaction in the same finally block, so it goes back to the pool even when
				// the delete throws.
				SupportSQLiteStatement _stmt = AppDao_Impl.this.__preparedStmtOfDeleteApp.acquire();
				// A null appId binds NULL, and "id = NULL" is never true in SQL, so no row is
				// deleted.
				if (appId == null) {
					_stmt.bindNull(1);
				} else {
					_stmt.bindString(1, appId);
				}
				AppDao_Impl.this.db.beginTransaction();
				try {
					_stmt.executeUpdateDelete();
					AppDao_Impl.this.db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					AppDao_Impl.this.db.endTransaction();
					AppDao_Impl.this.__preparedStmtOfDeleteApp.release(_stmt);
				}
			}
		}, $completion);
	}

	@Override
	public Object deleteAll(Continuation<? super Unit> $completion) {
		return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
			public Unit call() throws Exception {
				SupportSQLiteStatement _stmt = AppDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
				AppDao_Impl.this.db.beginTransaction();
				try {
					_stmt.executeUpdateDelete();
					AppDao_Impl.this.db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					AppDao_Impl.this.db.endTransaction();
					AppDao_Impl.this.__preparedStmtOfDeleteAll.release(_stmt);
				}
			}
		}, $completion);
	}

	@Override
	public Object getInstalledApps(Continuation<? super List<InstalledUpApp>> $completion) {
		// The query is acquired outside the callable but released in the callable's finally block,
		// so each call uses it exactly once.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM installedupapp", 0);
		// Cancelling the calling coroutine can trigger this signal and abort a query that is still
		// running.
		final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
		return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<List<InstalledUpApp>>() {
			public List<InstalledUpApp> call() throws Exception {
				Cursor _cursor = DBUtil.query(AppDao_Impl.this.db, _statement, false, null);
				try {
					int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
					// The list is sized from the row count. An empty table gives an empty list,
					// not null.
					List<InstalledUpApp> _result = new ArrayList<>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						InstalledUpApp _item = new InstalledUpApp(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId),
								_cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl));
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
					_statement.release();
				}
			}
		}, $completion);
	}

	@Override
	public Object getInstalledApp(String appId, Continuation<? super InstalledUpApp> $completion) {
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM installedupapp WHERE id = ?", 1);
		// As in deleteApp, a null appId matches no row, so the method resumes with null.
		if (appId == null) {
			_statement.bindNull(1);
		} else {
			_statement.bindString(1, appId);
		}
		final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
		return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<InstalledUpApp>() {
			public InstalledUpApp call() throws Exception {
				InstalledUpApp _result;
				Cursor _cursor = DBUtil.query(AppDao_Impl.this.db, _statement, false, null);
				try {
					int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
					// Only the first row is read. If several rows share the id, the rest are
					// ignored, and with no match the result is null.
					if (_cursor.moveToFirst()) {
						_result = new InstalledUpApp(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl));
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
					_statement.release();
				}
			}
		}, $completion);
	}

	@Override
	public Flow<List<InstalledUpApp>> subscribeInstalledApps() {
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM installedupapp", 0);
		// The table name array tells Room which table changes should rerun this callable and emit
		// a fresh list.
		return CoroutinesRoom.createFlow(this.db, false, new String[] { "installedupapp" }, new Callable<List<InstalledUpApp>>() {
			public List<InstalledUpApp> call() throws Exception {
				Cursor _cursor = DBUtil.query(AppDao_Impl.this.db, _statement, false, null);
				try {
					int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
					List<InstalledUpApp> _result = new ArrayList<>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						InstalledUpApp _item = new InstalledUpApp(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId),
								_cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl));
						_result.add(_item);
					}
					return _result;
				} finally {
					// Only the cursor is closed here, because the same statement is reused for
					// every later emission.
					_cursor.close();
				}
			}

			// The query is reused on every emission, so it is released only when the callable is collected.
			protected void finalize() {
				_statement.release();
			}
		});
	}

	@Override
	public Flow<InstalledUpApp> subscribeInstalledApp(String appId) {
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM installedupapp WHERE id = ?", 1);
		if (appId == null) {
			_statement.bindNull(1);
		} else {
			_statement.bindString(1, appId);
		}
		// This Flow emits null whenever no row has the id, for example after deleteApp removes it,
		// so collectors must handle null.
		return CoroutinesRoom.createFlow(this.db, false, new String[] { "installedupapp" }, new Callable<InstalledUpApp>() {
			public InstalledUpApp call() throws Exception {
				InstalledUpApp _result;
				Cursor _cursor = DBUtil.query(AppDao_Impl.this.db, _statement, false, null);
				try {
					int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
					if (_cursor.moveToFirst()) {
						_result = new InstalledUpApp(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl));
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * The list is empty because both columns are plain strings that need no type converter.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
