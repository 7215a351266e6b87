package milavel.view;

import com.telvetor.util.ArabicText;

final class SmsSendTask implements Runnable {

    private final PhoneVerifyListener owner;

    SmsSendTask(PhoneVerifyListener owner) {
        this.owner = owner;
    }

    /**
     * Stores sendSms's result as the enabled flag, then reports on this same thread.
     */
    public void run() {
        FormFactory.setEnabled(ArabicText.sendSms(FormFactory.getMessage()));
        owner.callback.onStart(0);
    }
}
