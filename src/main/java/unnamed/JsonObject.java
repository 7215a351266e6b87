package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * JSON object parsed from text. Numbers are kept as their text, so they read as strings or as
 * ints; a key holding null reads as missing. Object and list getters give null for a missing key
 * or a value of another kind, except getList, which throws. toString gives the source text.
 */
public final class JsonObject
{
	private final Hashtable values = new Hashtable();
	private final String text;

	public JsonObject(String source)
	{
		this(source, new int[1]);
	}

	JsonObject(String s, int[] at)
	{
		next(s, at);
		int start = at[0];
		for (boolean more = open(s, at, '{', '}'); more; more = more(s, at, '}'))
		{
			if (next(s, at) != '"')
			{
				throw error(at);
			}
			at[0]++;
			String key = string(s, at);
			if (next(s, at) != ':')
			{
				throw error(at);
			}
			at[0]++;
			Object value = read(s, at);
			if (value != null)
			{
				values.put(key, value);
			}
		}
		text = s.substring(start, at[0]);
	}

	public Enumeration keys()
	{
		return values.keys();
	}

	public String getString(String key)
	{
		return getString(key, null);
	}

	public String getString(String key, String fallback)
	{
		Object value = values.get(key);
		return value == null ? fallback : value.toString();
	}




	public String getRequiredString(String key)
	{
		String value = getString(key);
		if (value == null)
		{
			throw new JsonException("JSONObject[\"" + key + "\"] not found.");
		}
		return value;
	}

	public int getInt(String key)
	{
		return Integer.parseInt(getRequiredString(key));
	}

	/**
	 * A missing or non-numeric value gives the fallback.
	 */
	public int getInt(String key, int fallback)
	{
		try
		{
			return Integer.parseInt(getString(key));
		}
		catch (RuntimeException e)
		{
			return fallback;
		}
	}


	public JsonObject getObject(String key)
	{
		Object value = values.get(key);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}



	public JsonArray getArray(String key)
	{
		Object value = values.get(key);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}



	public JsonArray getList(String key)
	{
		JsonArray list = getArray(key);
		if (list == null)
		{
			throw new JsonException("JSONObject[\"" + key + "\"] is not a JSONArray.");
		}
		return list;
	}

	public String toString()
	{
		return text;
	}

	/**
	 * Reads the value at at[0]: a JsonObject, a JsonArray, a String (numbers too), a Boolean or
	 * null.
	 */
	static Object read(String s, int[] at)
	{
		char c = next(s, at);
		if (c == '{')
		{
			return new JsonObject(s, at);
		}
		if (c == '[')
		{
			return new JsonArray(s, at);
		}
		if (c == '"')
		{
			at[0]++;
			return string(s, at);
		}
		int start = at[0];
		while (at[0] < s.length() && ",:]} \t\r\n".indexOf(s.charAt(at[0])) < 0)
		{
			at[0]++;
		}
		String word = s.substring(start, at[0]);
		if (word.equals("true") || word.equals("false"))
		{
			return word.equals("true") ? Boolean.TRUE : Boolean.FALSE;
		}
		if (word.equals("null"))
		{
			return null;
		}
		if (word.length() == 0 || "-0123456789".indexOf(word.charAt(0)) < 0)
		{
			throw error(at);
		}
		return word;
	}

	/**
	 * Consumes the opening bracket; returns false, having consumed the closing one too, when the
	 * container is empty.
	 */
	static boolean open(String s, int[] at, char open, char close)
	{
		if (next(s, at) != open)
		{
			throw error(at);
		}
		at[0]++;
		if (next(s, at) != close)
		{
			return true;
		}
		at[0]++;
		return false;
	}

	/**
	 * Consumes a comma, giving true, or the closing bracket, giving false.
	 */
	static boolean more(String s, int[] at, char close)
	{
		char c = next(s, at);
		if (c != ',' && c != close)
		{
			throw error(at);
		}
		at[0]++;
		return c == ',';
	}

	/**
	 * Skips white space and returns the next character without consuming it.
	 */
	private static char next(String s, int[] at)
	{
		while (at[0] < s.length() && s.charAt(at[0]) <= ' ')
		{
			at[0]++;
		}
		char c = take(s, at);
		at[0]--;
		return c;
	}

	private static char take(String s, int[] at)
	{
		if (at[0] >= s.length())
		{
			throw new JsonException("Unexpected end of JSON text");
		}
		return s.charAt(at[0]++);
	}

	/**
	 * Reads a string body up to its closing quote, which at[0] ends past.
	 */
	private static String string(String s, int[] at)
	{
		StringBuffer b = new StringBuffer();
		for (char c; (c = take(s, at)) != '"';)
		{
			if (c == '\\')
			{
				c = take(s, at);
				int i = "bfnrt".indexOf(c);
				if (i >= 0)
				{
					c = "\b\f\n\r\t".charAt(i);
				}
				else if (c == 'u')
				{
					try
					{
						c = (char) Integer.parseInt(s.substring(at[0], at[0] += 4), 16);
					}
					catch (RuntimeException e)
					{
						throw error(at);
					}
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	private static JsonException error(int[] at)
	{
		return new JsonException("Bad JSON at character " + at[0]);
	}
}
