package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The registered user's profile, kept as a single record in its own record store. Fields that
 * were never saved read as "".
 */
public final class UserProfile
{
	private static final String STORE_NAME = "MilavelProfile";

	private String name = "";
	private String age = "";
	private String gender = "";
	private String country = "";
	private String phone = "";
	private String email = "";

	public UserProfile()
	{
	}

	public UserProfile(String name, String age, String gender, String country, String phone, String email)
	{
		this.name = name;
		this.age = age;
		this.gender = gender;
		this.country = country;
		this.phone = phone;
		this.email = email;
	}

	/**
	 * Reads the saved profile. A missing or unreadable record is only printed and leaves the
	 * fields as they were.
	 */
	public final void load()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				name = in.readUTF();
				age = in.readUTF();
				gender = in.readUTF();
				country = in.readUTF();
				phone = in.readUTF();
				email = in.readUTF();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(store);
		}
	}

	/**
	 * Writes the profile over the saved one. A failure is only printed. Null fields are saved
	 * as "".
	 */
	public final void save()
	{
		RecordStore store = null;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			String[] fields = { name, age, gender, country, phone, email };
			for (int i = 0; i < fields.length; i++)
			{
				out.writeUTF(fields[i] == null ? "" : fields[i]);
			}
			byte[] data = bytes.toByteArray();

			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(store);
		}
	}

	private static void close(RecordStore store)
	{
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final String getName()
	{
		return name;
	}

	public final String getAge()
	{
		return age;
	}

	public final String getGender()
	{
		return gender;
	}

	public final String getEmail()
	{
		return email;
	}
}
