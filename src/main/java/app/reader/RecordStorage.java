/*
 * Persists string name/value pairs in one RMS record store, each record holding the name and then
 * the value as two UTF strings. saveValue and removeValue call findRecord to get a name's record
 * id, then overwrite, append or delete that record. Each method opens the store, creating it if
 * absent, and closes it in a finally block; store errors are swallowed, so callers get no failure
 * signal.
 */
package app.reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// RecordStorage RMS System
public final class RecordStorage {

	// RMS storename
	private static final String storeName = "ZCRMS";

	// Methods
	public static void saveValue(String name, String value) {
		// Local variables
		RecordStore prefs = null;

		// Present?
		if (name == null || value == null)
			return;

		// Operation
		try {
			// Open rms store
			prefs = RecordStore.openRecordStore(storeName, true); // create if missing

			// Record layout is the name's UTF string followed by the value's; findRecord reads
			// them back in that order.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(name);

			// Existing record with this name?
			Object[] existing = findRecord(name);
			dos.writeUTF(value);
			dos.flush();
			dos.close();

			byte[] data = baos.toByteArray();
			// A name with no record gets a new one; otherwise its existing id is overwritten, so
			// repeated saves of a name reuse its record.
			if (existing == null) {
				prefs.addRecord(data, 0, data.length);
			} else {
				prefs.setRecord(Integer.parseInt(existing[0].toString()),
				        data, 0, data.length);
			}
		}

		// Store errors are ignored
		catch (Exception ex) {
			//
		}

		finally {
			try {
				if (prefs != null)
					prefs.closeRecordStore();
			}

			catch (Exception ex) {
				//
			}
		}
	}

	// --------------------------------------------------------------------------
	public static Object[] findRecord(String name) {
		// Local variables
		RecordStore prefs = null;
		Object[] found = null;

		// Operations
		try {
			// Open rms store
			prefs = RecordStore.openRecordStore(storeName, true); // create if missing

			// Read all records
			RecordEnumeration re = prefs.enumerateRecords(null, null, true);

			// Iterate
			while (re.hasNextElement()) {
				// Get next record in the rms store
				int currentId = re.nextRecordId();
				// The scan does not stop at a match, so if two records held the same name, the
				// last one enumerated is returned.
				byte[] record = prefs.getRecord(currentId);

				// Stream it!
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dis = new DataInputStream(bais);

				// Check name
				if (dis.readUTF().equals(name)) {
					// Read value
					String value = dis.readUTF();
					found = new Object[2];
					// Result is {record id as Integer, value}; callers recover the id through
					// Integer.parseInt(toString()).
					found[0] = new Integer(currentId);
					found[1] = value;

					// Close streams
					dis.close();
					bais.close();
				}
			}
			re.destroy();
		} catch (InvalidRecordIDException iride) {
			//
		}

		catch (Exception ex) {
			//
		}

		// Close the store
		finally {
			try {
				if (prefs != null)
					prefs.closeRecordStore();
			}

			catch (Exception ex) {
				//
			}
		}

		// Null when no record matches or when opening or reading the store fails.
		return found;
	}

	// --------------------------------------------------------------------------
	public static void removeValue(String name) {
		RecordStore prefs = null;
		// The lookup opens and closes the store itself, so the store is reopened here only when a
		// record was found.
		Object[] find = findRecord(name);
		if (find != null) {
			try {
				prefs = RecordStore.openRecordStore(storeName, true); // create if missing
				prefs.deleteRecord(Integer.parseInt(find[0].toString()));
			} catch (Exception ex) {
				//
			}

			finally {
				try {
					if (prefs != null)
						prefs.closeRecordStore();
				} catch (Exception ex) {
					//
				}
			}
		}
	}

	// --------------------------------------------------------------------------
	public static void deleteStore() {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception ex) {
			//
		}
	}
}
