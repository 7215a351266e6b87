/*
 * Handles the phone entry form. Back pops the form. Send stores the number in FormFactory. If the
 * number is empty, it retitles the shared confirm dialog with a validation message. Otherwise it
 * shows a loading screen and sends the SMS on a new thread through SmsSendTask, which reports back
 * through callback.
 */
package milavel.view;

import com.telvetor.util.Localizer;

import unnamed.MenuCommand;
import unnamed.View;
import unnamed.Listener;
import unnamed.TextFieldItem;
import unnamed.UiConstants;

final class PhoneVerifyListener implements Listener {

    private final TextFieldItem phoneField;
    /**
     * Package-visible so SmsSendTask can call onStart on it once the send has finished.
     */
    ConnectionListener callback;

    PhoneVerifyListener(TextFieldItem phoneField) {
        this.phoneField = phoneField;
        callback = new SmsResultHandler(this);
    }

    public void onResult(MenuCommand cmd, View sender) {
        if (cmd == UiConstants.backCommand) {
            ScreenManager.getInstance().popScreen(true);
        } else if (cmd == UiConstants.sendCommand) {
            FormFactory.setPhoneNumber(phoneField.getText());
            if (FormFactory.getPhoneNumber().equals("")) {
                FormFactory.getConfirmCommand().setTitle(Localizer.translate("ID_PHONE_NUM_VALIDATION"));
                ScreenManager.getInstance().replaceScreen(FormFactory.getConfirmCommand(), false);
            } else {
                // The loading screen reports to this listener while the worker thread runs the
                // send.
                ScreenManager.getInstance().showLoading(this, "ID_SENDING_SMS");
                Runnable sendSms = new SmsSendTask(this);
                new Thread(sendSms).start();
            }
        }
    }
}
