package unnamed;

import java.util.Vector;

/**
 * JSON array. get gives an element as it was read; getObject reads it as an object.
 */
public final class JsonArray
{
	private final Vector items = new Vector();

	JsonArray(String s, int[] at)
	{
		for (boolean more = JsonObject.open(s, at, '[', ']'); more; more = JsonObject.more(s, at, ']'))
		{
			items.addElement(JsonObject.read(s, at));
		}
	}

	public int size()
	{
		return items.size();
	}

	public Object get(int index)
	{
		return items.elementAt(index);
	}

	/**
	 * An element that is not an object throws ClassCastException.
	 */
	public JsonObject getObject(int index)
	{
		return (JsonObject) get(index);
	}

}
