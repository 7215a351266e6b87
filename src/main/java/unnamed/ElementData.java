/*
 * Carries a reply body as bytes with its request code. getHeader lowers the name it is given
 * before the lookup, so keys must be stored in lower case to be found, and it returns null when
 * the table is absent or lacks the key.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Holds a response body with its request code and a settable JSON length, plus a header table.
 */
public final class ElementData
{
    private int requestCode;
    private byte[] data;
    /**
     * Starts at 0 with every constructor; only setJsonLength changes it.
     */
    private int jsonLength;
    Hashtable headers;

    public ElementData()
    {
    }

    public ElementData(byte[] bytes, int requestCode)
    {
        this(bytes, requestCode, 0);
    }


    private ElementData(byte[] data, int requestCode, int jsonLength)
    {
        this.data = data;
        this.requestCode = requestCode;
        this.jsonLength = 0;
    }


    public final int getJsonLength()
    {
        return jsonLength;
    }


    public final byte[] getData()
    {
        return data;
    }

    public final int getRequestCode()
    {
        return requestCode;
    }


    public final void setJsonLength(int jsonLength)
    {
        this.jsonLength = jsonLength;
    }


    public final String getHeader(String name)
    {
        String key = name.toLowerCase();
        return headers != null && headers.containsKey(key) ?
               (String) headers.get(key) : null;
    }


}
