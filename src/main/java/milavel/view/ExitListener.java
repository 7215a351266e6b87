package milavel.view;

import unnamed.AppController;
import unnamed.MenuCommand;
import unnamed.View;
import unnamed.Listener;
import unnamed.UiConstants;

/**
 * Back pops the help form; Exit calls stop. Other commands are ignored.
 */
final class ExitListener implements Listener {

    public void onResult(MenuCommand cmd, View sender) {
        if (cmd == UiConstants.backCommand) {
            ScreenManager.getInstance().popScreen(true);
        } else if (cmd == UiConstants.exitCommand) {
            AppController.stop();
        }
    }
}
