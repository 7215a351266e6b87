package milavel.view;

import com.telvetor.util.ArabicText;

final class SmsSendTask implements Runnable {

    private final PhoneVerifyListener owner;

    SmsSendTask(PhoneVerifyListener owner) {
        this.owner = owner;
    }

    /**
     * Stores sendSms's result with FormFactory.setSmsSent, then reports on this same thread.
     */
    public void run() {
        FormFactory.setSmsSent(ArabicText.sendSms(FormFactory.getPhoneNumber()));
        owner.callback.onStart(0);
    }
}
