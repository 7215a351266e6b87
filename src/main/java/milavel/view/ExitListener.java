package milavel.view;

import unnamed.AppController;
import unnamed.Command2;
import unnamed.Displayable2;
import unnamed.Listener;
import unnamed.UiConstants;

/**
 * Back pops the help form; Exit calls refreshView. Other commands are ignored.
 */
final class ExitListener implements Listener {

    public void onResult(Command2 cmd, Displayable2 sender) {
        if (cmd == UiConstants.backCommand) {
            ScreenManager.getInstance().popScreen(true);
        } else if (cmd == UiConstants.exitCommand) {
            AppController.refreshView();
        }
    }
}
