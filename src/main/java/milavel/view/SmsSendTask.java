package milavel.view;

import com.telvetor.util.ArabicText;

final class SmsSendTask implements Runnable {

    private final PhoneVerifyListener owner;

    SmsSendTask(PhoneVerifyListener obj) {
        this.owner = obj;
    }

    /**
     * Replaces the stored message with sendSms's result, then reports on this same thread.
     */
    public void run() {
        FormFactory.setMessage(ArabicText.sendSms(FormFactory.getMessage()));
        owner.callback.onStart(0);
    }
}
