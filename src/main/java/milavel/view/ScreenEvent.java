/*
 * Carries one server response to a handler: a type from the byte constants, a data object whose
 * kind varies with the type, and a code.
 */
package milavel.view;

public final class ScreenEvent {
    private static byte NONE = 0;
    public static byte TYPE_FORM = 1;
    public static byte RESULT = 2;
    public static byte TYPE_LIST = 4;
    public static byte TYPE_MESSAGE = 5;
    public static byte TYPE_ERROR = 6;
    public static byte TYPE_QUESTION = 7;
    /**
     * The constructor always overwrites NONE.
     */
    private byte type = NONE;
    private Object data;
    private int code;

    public ScreenEvent(byte type, Object data, int code) {
        this.type = type;
        this.data = data;
        this.code = code;
    }

    public final byte getType() {
        return this.type;
    }

    public final int getCode() {
        return this.code;
    }

    public final Object getData() {
        return this.data;
    }
}
