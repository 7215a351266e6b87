/*
 * Reports the result of the SMS send started by PhoneVerifyListener. It shows the tell-a-friend
 * form again, then retitles the shared confirm dialog with a success or failure message and shows
 * it. The responseCode passed to onStart is not read.
 */
package milavel.view;

import com.telvetor.util.Localizer;

final class SmsResultHandler implements ConnectionListener {

    SmsResultHandler(PhoneVerifyListener owner) {
    }

    /**
     * Called by SmsSendTask on its worker thread once sendSms has returned and its result is
     * stored in FormFactory.
     */
    public void onStart(int responseCode) {
        ScreenManager.getInstance().replaceScreen(FormFactory.getTellAFriendForm(), false);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // FormFactory.isSmsSent() alone decides between the success and failure alert.
        if (FormFactory.isSmsSent()) {
            FormFactory.getConfirmCommand().setTitle(Localizer.translate("ID_SUCCESS_SENDING_SMS"));
            ScreenManager.getInstance().replaceScreen(FormFactory.getConfirmCommand(), false);
        } else {
            FormFactory.getConfirmCommand().setTitle(Localizer.translate("ID_FAILURE_SENDING_SMS"));
            ScreenManager.getInstance().replaceScreen(FormFactory.getConfirmCommand(), false);
        }
    }

    public void onStop(int type) {
    }
}
