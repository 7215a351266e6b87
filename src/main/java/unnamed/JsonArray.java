package unnamed;

import java.util.Vector;

/**
 * JSON array whose elements are read as objects.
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

	/**
	 * An element that is not an object throws ClassCastException.
	 */
	public JsonObject get(int index)
	{
		return (JsonObject) items.elementAt(index);
	}

	public JsonObject getObject(int index)
	{
		return get(index);
	}

	public JsonObject getElement(int index)
	{
		return get(index);
	}
}
