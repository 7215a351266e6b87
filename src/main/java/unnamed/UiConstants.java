/*
 * Holds shared fonts, menu commands and client strings in static fields. sessionId, userAgent, the
 * user codes, timedQuestion and the two fonts are not final, so other code can reassign them after
 * the static block. userAgent joins a fixed prefix with the app's MIDlet-Version property.
 */
package unnamed;

import milavel.view.Milavel;

import java.util.Stack;

import javax.microedition.lcdui.Font;

/**
 * All fields are set once, in the static block, on first use of this class. That first use needs
 * Milavel's instance and Preferences to be ready already.
 */
public abstract class UiConstants {
    public static  Font smallFont;
    public static  Font defaultFont;
    public static final MenuCommand sendCommand;
    public static final MenuCommand exitCommand;
    public static final MenuCommand cancelCommand;
    public static final MenuCommand selectCommand;
    public static final MenuCommand backCommand;
    public static final MenuCommand okCommand;
    public static String sessionId;
    public static final String platform;
    public static String userAgent;
    public static String defaultUserCode;
    public static String savedUserCode;
    public static boolean timedQuestion;
    static {
        // In MIDP, face and style 0 are system and plain, and size 8 is SIZE_SMALL while 0 is
        // SIZE_MEDIUM.
        smallFont = Font.getFont(0, 0, 8);
        defaultFont = Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        // sendCommand, selectCommand and okCommand are built with the same two numbers and differ
        // only in their label key.
        sendCommand = new MenuCommand("ID_SEND", 1, 0);
        exitCommand = new MenuCommand("ID_EXIT", 7, 0);
        new MenuCommand("ID_LANG", 8, 0);
        cancelCommand = new MenuCommand("ID_CANCEL", 3, 0);
        selectCommand = new MenuCommand("ID_SELECT", 1, 0);
        backCommand = new MenuCommand("ID_BACK", 2, 0);
        new MenuCommand("ID_HELP", 5, 0);
        new MenuCommand("ID_REPORT_BUG", 5, 0);
        new MenuCommand("ID_LOGS", 1, 0);
        new MenuCommand("ID_RETRY", 1, 0);
        new MenuCommand("ID_SETTINGS", 1, 0);
        new MenuCommand("ID_ABOUT", 1, 0);
        new MenuCommand("CLICK", 1, 0);
        okCommand = new MenuCommand("ID_OK", 1, 0);
        new MenuCommand("ID_NO", 1, 0);
        new MenuCommand("ID_SEARCH", 1, 0);
        sessionId = null;
        new Stack();
        // System.getProperty returns null when the device does not define this property.
        platform = System.getProperty("microedition.platform");
        userAgent = new StringBuffer().append("Hazazeer/").append(Milavel.getInstance().getAppProperty("MIDlet-Version")).toString();
        defaultUserCode = "000000";
        // When no "userCode" preference is stored, the saved code becomes the empty string.
        savedUserCode = Preferences.getInstance().getString("userCode") == null ? ""
                : Preferences.getInstance().getString("userCode");
        timedQuestion = false;
    }
}
