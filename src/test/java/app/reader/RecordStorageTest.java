/*
 * Checks a static key-value store after a midlet is started: a missing key gives null, a saved
 * value comes back in slot 1 of the found record, and removing, deleting or overwriting touches
 * only the expected record.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStorageTest extends MidletTestBase {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Before
	public void emptyStore() {
		// Emptying the store before every test keeps one test's records from reaching the other.
		RecordStorage.deleteStore();
	}

	@Test
	public void savesFindsRemovesAndDeletes() {
		assertNull(RecordStorage.findRecord("cash"));
		RecordStorage.saveValue("cash", "120.5");
		assertEquals("120.5", RecordStorage.findRecord("cash")[1]);
		RecordStorage.removeValue("cash");
		assertNull(RecordStorage.findRecord("cash"));
		RecordStorage.saveValue("gold", "7");
		RecordStorage.deleteStore();
		assertNull(RecordStorage.findRecord("gold"));
	}

	@Test
	public void overwriteReplacesOnlyThatRecord() {
		RecordStorage.saveValue("nisab", "1000");
		RecordStorage.saveValue("cash", "20");
		Object[] nisab = RecordStorage.findRecord("nisab");
		RecordStorage.saveValue("nisab", "1500");
		assertEquals("1500", RecordStorage.findRecord("nisab")[1]);
		// An overwrite must leave slot 0 of the record unchanged.
		assertEquals(nisab[0], RecordStorage.findRecord("nisab")[0]);
		RecordStorage.saveValue("cash", "30");
		assertEquals("30", RecordStorage.findRecord("cash")[1]);
		assertEquals("1500", RecordStorage.findRecord("nisab")[1]);
	}
}
