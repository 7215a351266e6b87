/*
 * Single shared main-menu list. Choosing an entry either opens a local form or asks
 * NetworkController for a screen (types 3, 6 and 11). The reply reaches onResponse, which pushes
 * the returned list or form and sets menuState to 2. After that, commands arriving here go to
 * handleAction or to Back. handleAction forwards server-defined actions through
 * NetworkController.handleAction. For timed questions, answerTimer keeps a shifted start time, and
 * the elapsed milliseconds are stored in Preferences under a key built from counterId, so time
 * carries over between visits.
 */
package milavel.view;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;

import unnamed.AppController;
import unnamed.BannerManager;
import unnamed.ChoiceList;
import unnamed.MenuCommand;
import unnamed.Component;
import unnamed.View;
import unnamed.DialogScreen;
import unnamed.ItemActionListener;
import unnamed.ItemListScreen;
import unnamed.JsonObject;
import unnamed.Listener;
import unnamed.Menu;
import unnamed.Preferences;
import unnamed.TimerItem;
import unnamed.UiConstants;

public final class MainMenu extends ChoiceList implements Listener, ItemActionListener, ResponseHandler {

    /**
     * 1 while the menu itself is active, 2 after a server screen has been pushed. Only state 1
     * maps Select to a menu entry.
     */
    private byte menuState = 1;
    private Menu topMenu;
    /**
     * Localizer keys in the index order the switch in onResult relies on: index 0 is play and
     * index 7 is update profile.
     */
    private String[] menuLabelKeys = new String[]{
        "LB_PLAY", "LB_HISTORY",
        "LB_TOP_SCORE", "LB_GAME_RULES",
        "LB_TELL_AFRIEND", "LB_FEEDBACK",
        "LB_ABOUT", "LB_UPDATE_PROFILE"};
    private DialogScreen errorAlert;
    private DialogScreen exitConfirm;
    /**
     * The server screen last pushed, or the screen on top after returnToMain. handleAction reads
     * its text for action types 3 and 4.
     */
    private View currentDisplay;
    private static MainMenu instance;
    /**
     * Holds a start time shifted back by the time already spent. While timedQuestion is set, a positive
     * one is turned into elapsed milliseconds before being stored. It is reset to 0 after each
     * command.
     */
    private long answerTimer;
    /**
     * Suffix of the Preferences key "counter_id" plus id that holds a question's elapsed time. It
     * is -1 until a question reply arrives.
     */
    private int counterId = -1;

    public MainMenu() {
        super("", Choice.IMPLICIT);
        // The top menu holds Select and Exit and sends its commands to this object.
        topMenu = new Menu("Top Menu", "Top Menu", null);
        topMenu.append(UiConstants.selectCommand);
        topMenu.append(UiConstants.exitCommand);
        addCommand(UiConstants.exitCommand);
        topMenu.setListener(this);
        setEventSource(topMenu, 2);
        setForm(this);
        // Entries are appended after the commands are set up, so list indexes match menuLabelKeys.
        createItems();
    }

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    public void onResult(MenuCommand cmd, View sender) {
        // Turns the shifted start into elapsed time. Example: 4000 ms stored and the question
        // opened at 10000 gives a start of 6000. A command at 13000 then gives 13000 - 6000 = 7000
        // ms.
        if (UiConstants.timedQuestion && answerTimer > 0) {
            answerTimer = System.currentTimeMillis() - answerTimer;
            System.out.println("total answerTimer = " + answerTimer);
        }
        if (cmd == UiConstants.exitCommand) {
            // The time is saved before the confirm dialog appears, so it is kept whether the user
            // then quits or cancels.
            if (UiConstants.timedQuestion) {
                Preferences.getInstance().putLong("counter_id" + counterId, answerTimer);
            }
            // exitConfirm is kept in a field so its OK and Cancel replies can be recognised by
            // sender in the branch below.
            exitConfirm = FormFactory.createConfirmCommand(exitConfirm, "LB_EXIT_COFIRMATION", 1, this);
            ScreenManager.getInstance().replaceScreen(exitConfirm, false);
        } else if (sender == exitConfirm) {
            if (cmd == UiConstants.okCommand) {
                AppController.stop();
            } else if (cmd == UiConstants.cancelCommand) {
                ScreenManager.getInstance().replaceScreen(this, false);
            }
        } else if (sender == errorAlert) {
            if (cmd == UiConstants.okCommand) {
                // Back to the screen the error came from, where the request can be made again.
                ScreenManager.getInstance().showTopScreen();
            }
        } else if ((menuState == 1 && (cmd == UiConstants.selectCommand || cmd == ChoiceList.defaultCommand))) {
            // Reached only in state 1, on Select or the list's default command. Entries 0 to 2 set
            // request types 3, 6 and 11, which are sent after the switch. The other entries open
            // forms directly: pushed over the menu, or replacing it for tell-a-friend.
            int choice = getSelectedIndex();
            int type = -1;
            switch (choice) {
                case 0:
                    type = 3;
                    break;
                case 1:
                    type = 6;
                    break;
                case 2:
                    type = 11;
                    break;
                case 3:
                    ScreenManager.getInstance().pushScreen(FormFactory.createHelpForm(2), true);
                    break;
                case 4:
                    ScreenManager.getInstance().replaceScreen(FormFactory.createTellAFriendForm(), true);
                    break;
                case 5:
                    ScreenManager.getInstance().pushScreen(FormFactory.createFeedbackForm(), true);
                    break;
                case 6:
                    ScreenManager.getInstance().pushScreen(FormFactory.createHelpForm(3), true);
                    break;
                case 7:
                    ScreenManager.getInstance().pushScreen(new RegistrationForm(true), true);
                    break;
                case 8:
                    exitConfirm = FormFactory.createConfirmCommand(exitConfirm, "LB_EXIT_COFIRMATION", 1, this);
                    ScreenManager.getInstance().replaceScreen(exitConfirm, false);
                    break;
            }

            // type stays -1 for entries handled locally, so no request is sent for them.
            if (type > 0) {
                NetworkController.getInstance().navigate(this, type, "");
            }

        } else if (cmd == UiConstants.backCommand) {
            // Only values above 1 are saved. The -1 that handleAction's Back path leaves, and the
            // 0 left after a reset, are not written.
            if (answerTimer > 1) {
                Preferences.getInstance().putLong("counter_id" + counterId, answerTimer);
            }
            returnToMain();
        } else {
            // Server-defined commands and any other command types go to handleAction.
            handleAction(cmd);
        }
        // Because of this reset, a second command on the same question finds 0 and skips the
        // elapsed-time conversion, and Back then saves nothing.
        answerTimer = 0;
    }

    public void onActivate() {
        super.onActivate();
        BannerManager.getInstance();
    }

    public void onResponse(int type, ScreenEvent event) {
        Object data;
        String content;
        // Type 9 is a feedback reply and -1 a failed request. Any other type carries a screen to
        // push.
        switch (type) {
            case 9:
                content = (String) event.getData();
                // Empty content counts as failure. Both alerts report to this menu, whose
                // errorAlert OK branch shows the top screen again.
                if (content.equals("")) {
                    ScreenManager.getInstance().showTopScreen();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_FAILURE_SENDING_FEEDBACK", 0, this);
                } else {
                    ScreenManager.getInstance().popScreen(false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_SUCCESS_SENDING_FEEDBACK", 0, this);
                }
                ScreenManager.getInstance().replaceScreen(errorAlert, false);

                // Returns before the state change, so feedback and error replies leave menuState
                // as it was.
                return;
            case -1:
                ScreenManager.getInstance().showTopScreen();
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_ERROR", 0, this);

                ScreenManager.getInstance().replaceScreen(errorAlert, false);
                return;
            default:
                // Null data only shows the top screen again. Data that is neither a list nor a
                // form leaves currentDisplay unchanged.
                if ((data = event.getData()) == null) {
                    ScreenManager.getInstance().showTopScreen();
                    return;
                } else if (data instanceof ChoiceList) {
                    currentDisplay = (ChoiceList) data;
                } else if (data instanceof ItemListScreen) {
                    currentDisplay = (ItemListScreen) data;
                }
        }
        menuState = 2;
        if (currentDisplay != null) {
            if (event.getType() == ScreenEvent.TYPE_QUESTION) {
                // The stored elapsed time is subtracted from now, so the timer item counts on from
                // where the question was left. Example: 4000 ms stored, read at 10000, gives a
                // start time of 6000.
                counterId = event.getCode();
                answerTimer = Preferences.getInstance().getLong("counter_id" + counterId);
                System.out.println("old answerTimer = " + answerTimer);
                answerTimer = System.currentTimeMillis() - answerTimer;
                TimerItem timerItem = (TimerItem) ((ItemListScreen) currentDisplay).getItem(0);
                timerItem.setStartTime(answerTimer);
            }
            // Pushed after menuState becomes 2, so commands from this screen skip the menu-entry
            // branch.
            ScreenManager.getInstance().pushScreen(currentDisplay, true);
        }
    }

    private void createItems() {
        // items
        String label;
        // One list entry per key, translated at construction time.
        for (int i = 0; i < menuLabelKeys.length; i++) {
            label = menuLabelKeys[i];
            append(Localizer.translate(label), null);
        }
    }

    /**
     * Clears timedQuestion and pops one screen. The state returns to 1 only if the menu is on top
     * again.
     */
    private void returnToMain() {
        // Cleared before popping, so onResult and onItemCommand stop converting the timer.
        UiConstants.timedQuestion = false;
        ScreenManager.getInstance().popScreen(true);
        currentDisplay = ScreenManager.getInstance().getTopScreen();
        // If another server screen is still below, menuState stays 2 and currentDisplay now points
        // at that screen.
        if (currentDisplay == this) {
            menuState = 1;
        }
    }

    private void handleAction(MenuCommand cmd) {
        // Commands with a JSON action are server-defined. Only types 3 and 4 are forwarded; other
        // types return after the type is read. Any exception is printed and the method returns.
        if (cmd.getAction() != null) {
            System.err.println("custom action");
            JsonObject action = cmd.getAction();
            try {
                int actionType = ArabicText.getActionType(action);
                String extraParams = "";
                // Elapsed time goes first as a parameter; 7000 ms gives "counter=7000&".
                if (UiConstants.timedQuestion && answerTimer > 0) {
                    extraParams = "counter=" + answerTimer + "&";
                }

                // action types 3 and 4 carry the text of the current screen
                switch (actionType) {
                    case 3:
                    case 4:
                        if (currentDisplay instanceof ItemListScreen) {
                            extraParams += ((ItemListScreen) currentDisplay).joinItemLabels();
                        } else if (currentDisplay instanceof ChoiceList) {
                            // For a list, its value replaces the text instead of being appended,
                            // so no counter prefix goes with it.
                            extraParams = ((ChoiceList) currentDisplay).getStringValue();
                        }
                        // Type 3 is sent with an empty parameter string, so the collected text
                        // goes out only with type 4.
                        if (actionType == 3) {
                            NetworkController.getInstance().handleAction(0, action, "");
                        } else {
                            NetworkController.getInstance().handleAction(0, action, extraParams);
                        }
                        return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // Covers commands of the platform BACK type that have no action. For a timed question the
        // time is saved, then answerTimer is set to -1 so the later "> 0" checks skip it.
        if (cmd.getType() == Command.BACK) {
            if (UiConstants.timedQuestion) {
                Preferences.getInstance().putLong("counter_id" + counterId, answerTimer);
                answerTimer = -1;
            }
            returnToMain();
        }
    }

    /**
     * Converts to elapsed time as onResult does, but no reset to 0 follows here.
     */
    public void onItemCommand(MenuCommand cmd, Component item) {
        if (UiConstants.timedQuestion && answerTimer > 0) {
            answerTimer = System.currentTimeMillis() - answerTimer;
            System.out.println("total answerTimer = " + answerTimer);
        }
        handleAction(cmd);
    }
}
