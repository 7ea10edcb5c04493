/*
 * Tests FenvinorDBManager's singleton life cycle and its helper's client list in one pass.
 * getInstance must return the same manager until deinit, and the first writable open must create
 * the Fenvinor.db file. Clients are added and removed, and the private list is read through
 * reflection. deinit must then close the helper and drop the instance, so that the next
 * getInstance builds a new manager.
 */
package com.fenvinor.mobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

/** The local database through OrmLite. */
@RunWith(RobolectricTestRunner.class)
public class FenvinorDBManagerTest {

	/**
	 * A client whose callbacks do nothing, because the test only counts and compares client
	 * instances.
	 */
	private static class Client implements FenvinorDBHelper.DBClient {
		public void onCreateError(SQLException e) { }
		public void onUpgradeError(SQLException e) { }
		public void onSQLException(SQLException e) { }
	}

	@SuppressWarnings("unchecked")
	private static List<Object> clients(FenvinorDBHelper helper) throws Exception {
		// The field is looked up by its name as a string, so renaming mClientList breaks this at
		// run time with NoSuchFieldException, not at compile time.
		Field field = FenvinorDBHelperImpl.class.getDeclaredField("mClientList");
		field.setAccessible(true);
		return (List<Object>) field.get(helper);
	}

	@Test
	public void helperOpensDatabaseKeepsClientsAndDeinitReleasesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FenvinorDBManager manager = FenvinorDBManager.getInstance(context);
		assertSame(manager, FenvinorDBManager.getInstance(context));
		// The cast requires getHelper to return a FenvinorDBHelperImpl, since only that class has
		// the client list that clients() reads.
		FenvinorDBHelperImpl helper = (FenvinorDBHelperImpl) manager.getHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		assertTrue(db.isOpen());
		assertTrue(context.getDatabasePath("Fenvinor.db").exists());

		Client first = new Client();
		Client second = new Client();
		helper.addDBClient(first);
		helper.addDBClient(second);
		// Removing the first of two clients must leave only the second, which shows that removal
		// goes by the given instance.
		helper.removeDBClient(first);
		assertEquals(1, clients(helper).size());
		assertSame(second, clients(helper).get(0));
		helper.removeAllDBClients();
		assertEquals(0, clients(helper).size());

		FenvinorDBManager.deinit();
		assertFalse(helper.isOpen());
		assertNotSame(manager, FenvinorDBManager.getInstance(context));
		// This second deinit releases the manager that the getInstance call just above created, so
		// no open database is left behind for later tests.
		FenvinorDBManager.deinit();
	}
}
