package unnamed;

/**
 * A country from cities.txt: its name, its phone dial code and the code the server knows it by.
 */
public final class City
{
	private final String name;
	private final String dialCode;
	private final String code;

	public City(String name, String dialCode, String code)
	{
		this.name = name;
		this.dialCode = dialCode;
		this.code = code;
	}

	public final String getName()
	{
		return name;
	}

	public final String getDialCode()
	{
		return dialCode;
	}

	public final String getCode()
	{
		return code;
	}
}
