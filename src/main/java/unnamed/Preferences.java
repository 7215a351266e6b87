package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The preferences hold common informaiton about the current user.
 */
public final class Preferences
{
	/**
	 * Every value is held as a string. Numbers and booleans are converted on read and write, so
	 * reading a non-numeric value as a number throws NumberFormatException.
	 */
	private Hashtable values;
	private static Preferences instance;

	public static Preferences getInstance()
	{
		if (instance == null)
		{
			instance = new Preferences();
		}
		return instance;
	}

	/**
	 * Initialize this Preferences with the Hashtable for simulating key value pair
	 */
	public Preferences()
	{
		// A load failure is only printed. The preferences are left empty, or partly filled if the
		// failure happened mid-load.
		values = new Hashtable();
		try
		{
			loadRecords();
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Retrive the value associated with the specified key from the preferences.
	 * @param key
	 *            the key that uniquely identifies the value to be retrived.
	 * @return the value.
	 */
	public final int getInt(String key)
	{
		int result;

		if (values.get(key) != null)
		{
			// A stored value such as "abc" throws NumberFormatException to the caller.
			result = Integer.parseInt(String.valueOf(values.get(key)));
		}
		else
		{
			result = 0;
		}

		return result;
	}

	public final long getLong(String key)
	{
		long result;
		if (values.get(key) != null)
		{
			result = Long.parseLong(String.valueOf(values.get(key)));
		}
		else
		{
			result = 0;
		}

		return result;
	}

	/**
	 * Retrive the value associated with the specified key from the preferences.
	 * @param key
	 *            the key that uniquely identifies the value to be retrived.
	 * @return the value.
	 */
	public final String getString(String key)
	{
		String result;

		if (values.get(key) != null)
		{
			result = String.valueOf(values.get(key));
		}
		else
		{
			result = null;
		}

		return result;
	}
	
	public final String getString(String key, String devaultValue)
	{
		String result;

		if (values.get(key) != null)
		{
			result = String.valueOf(values.get(key));
		}
		else
		{
			result = devaultValue;
		}

		return result;
	}

	public final boolean getBoolean(String key)
	{
		if (values.get(key) != null)
		{
			// Booleans are stored as "1" or "0". Any non-zero integer reads as true, a missing key
			// reads as false, and a non-numeric value throws.
			if (Integer.parseInt(String.valueOf(values.get(key))) == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	public final void removeValue(String key)
	{
		// This changes memory only. Call saveRecords to persist the change.
		values.remove(key);
	}

	/**
	 * Put a new value of type string to the preferences.
	 * @param key
	 *            the value key.
	 * @param value
	 *            the value to b stored.
	 */
	public final void putString(String key, String value)
	{
		// null is stored as "", so getString returns "" for it rather than null.
		values.put(key, value == null ? "" : value);
	}

	/**
	 * Put a new value of type integer to the preferences.
	 * @param key
	 *            the value key.
	 * @param value
	 *            the value to b stored.
	 */
	public final void putInt(String key, int value)
	{
		values.put(key, String.valueOf(value) == null ? "" : String
				.valueOf(value));
	}

	/**
	 * Put a new value of type long to the preferences.
	 * @param key
	 *            the value key.
	 * @param value
	 *            the value to b stored.
	 */
	public final void putLong(String key, long value)
	{
		values.put(key, String.valueOf(value) == null ? "" : String
				.valueOf(value));
	}

	/**
	 * Put a new value of type string to the preferences.
	 * @param key
	 *            the value key.
	 * @param value
	 *            the value to b stored.
	 */
	public final void putStringValue(String key, String value)
	{
		values.put(key, value == null ? "" : value);
	}

	/**
	 * Put a new value of type boolean to the preferences.
	 * @param key
	 *            the value key.
	 * @param value
	 *            the value to b stored.
	 */
	public final void putBoolean(String key, boolean value)
	{
		String booleanValue = "0";

		if (value == true)
		{
			booleanValue = "1";
		}
		else
		{
			booleanValue = "0";
		}

		values.put(key, booleanValue);
	}

	// load user preferences if exist
	private void loadRecords() throws RecordStoreException
	{
		RecordStore settingsDb = null;
		RecordEnumeration recordEnumeration = null;
		try
		{
			// Each record holds "key|value", read with the platform default encoding.
			settingsDb = RecordStore.openRecordStore("MilavelRMS", true);
			recordEnumeration = settingsDb.enumerateRecords(null, null, false);

			while (recordEnumeration.hasNextElement())
			{
				byte[] recordData = recordEnumeration.nextRecord();
				String keyValue = new String(recordData);

				// The split is at the first '|', so values may contain '|' but keys must not. A
				// record without '|' gives pos -1, substring throws, and the rest of the load
				// stops.
				int pos = keyValue.indexOf('|');
				putString(keyValue.substring(0, pos), keyValue.substring(pos + 1));
			}
		}
		finally
		{
			if (recordEnumeration != null)
			{
				recordEnumeration.destroy();
			}

			if (settingsDb != null)
			{
				settingsDb.closeRecordStore();
			}
		}
	}

	/**
	 * Save the preferences permanentely to the record management system
	 */
	public final void saveRecords()
	{
		RecordStore settingsDb = null;
		RecordEnumeration recordEnumeration = null;

		try
		{
			// The store is rewritten in full: every record is deleted first, then one record is
			// added per key.
			settingsDb = RecordStore.openRecordStore("MilavelRMS", true);
			// remove all saved records
			recordEnumeration = (RecordEnumeration) settingsDb.enumerateRecords(null, null, false);
			while (recordEnumeration.hasNextElement())
			{
				settingsDb.deleteRecord(recordEnumeration.nextRecordId());
			}

			// If an add fails part-way, the exception is swallowed and the store keeps only the
			// records written so far.
			Enumeration keys = values.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String value = (String) values.get(key);

				String st = key + "|" + value;
				// Uses the default encoding, which matches new String in loadRecords.
				byte[] savedKeyValues = st.getBytes();
				settingsDb.addRecord(savedKeyValues, 0, savedKeyValues.length);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (recordEnumeration != null)
				{
					recordEnumeration.destroy();
				}

				if (settingsDb != null)
				{
					settingsDb.closeRecordStore();
				}
			}
			catch (Exception b)
			{
			}
		}
	}
}
