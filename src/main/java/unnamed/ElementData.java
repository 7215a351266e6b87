package unnamed;

import java.util.Hashtable;

/**
 * Holds a byte buffer with its length and a settable offset, plus an attribute table.
 */
public final class ElementData
{
    private int length;
    private byte[] data;
    private int offset;
    Hashtable attributes;

    public ElementData()
    {
    }

    public ElementData(byte[] bytes, int length)
    {
        this(bytes, length, 0);
    }


    private ElementData(byte[] data, int length, int offset)
    {
        this.data = data;
        this.length = length;
        this.offset = 0;
    }


    public final int getOffset()
    {
        return offset;
    }


    public final byte[] getData()
    {
        return data;
    }

    public final int getLength()
    {
        return length;
    }


    public final void setOffset(int offset)
    {
        this.offset = offset;
    }


    /**
     * Keys are looked up lowercased, so they must be stored lowercase. Returns null without a
     * table or key.
     */
    public final String getAttribute(String name)
    {
        String key = name.toLowerCase();
        return attributes != null && attributes.containsKey(key) ?
               (String) attributes.get(key) : null;
    }


}
