/*
 * Answers whether a url has a cached copy, first from an in-memory table and then by scanning a
 * record store whose records each begin with their key written as UTF. A single shared instance is
 * built on the first call to getInstance and reused after that.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class NetworkCache {
	private static NetworkCache instance;

	private Hashtable urlIndex;

	public static NetworkCache getInstance() {
		if (instance == null) {
			instance = new NetworkCache();
		}
		return instance;
	}

	protected NetworkCache() {
		Vector v = new Vector(30);
		urlIndex = new Hashtable(30);
	}

	/*
	 * Each cached record starts with its key written as UTF; the url is
	 * cached if any record's key equals it.
	 */
	public final boolean isCached(String url) {
		if (urlIndex.containsKey(url)) {
			return true;
		}
		RecordStore record_store = null;
		String s_record_key = null;
		try {
			// Passing true creates the store when it does not exist yet, so the first lookup finds
			// no records and returns false.
			record_store = RecordStore.openRecordStore("NETWORK-CACHE", true);
			RecordEnumeration record_enumeration = record_store.enumerateRecords(null, null, true);
			do {
				if (!record_enumeration.hasNextElement()) {
					return false;
				}
				byte[] arr_record = record_enumeration.nextRecord();
				ByteArrayInputStream byteStream = new ByteArrayInputStream(arr_record);
				DataInputStream input = new DataInputStream(byteStream);
				s_record_key = input.readUTF();

			}
			while (!s_record_key.equals(url));
			return true;

		}
		catch (Exception exception) {
		}
		finally {
			try {
				if (record_store != null) {
					record_store.closeRecordStore();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
}
