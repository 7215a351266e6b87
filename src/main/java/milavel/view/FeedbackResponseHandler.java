/*
 * Turns the network reply for a feedback send into a screen change followed by a confirm dialog.
 * On failure the top screen is shown again, and the dialog reports to the owning FeedbackListener.
 * On success one screen is popped, and the dialog reports to whatever screen is then on top, which
 * is cast to Listener. Either dialog is stored back through FormFactory.setConfirmCommand.
 */
package milavel.view;

import unnamed.Listener;

/**
 * Handles the feedback result. An error (-1) or "0" means failure, and any other string means
 * success.
 */
final class FeedbackResponseHandler implements ResponseHandler {

    /**
     * Receives the failure dialog's commands, so Back or Send from that dialog go through the
     * feedback form's own handling.
     */
    private final FeedbackListener feedbackOwner;

    FeedbackResponseHandler(FeedbackListener owner) {
        this.feedbackOwner = owner;
    }

    public void onResponse(int responseCode, ScreenEvent event) {
        String result = (String) event.getData();
        if (responseCode == -1 || result.equals("0")) {
            ScreenManager.getInstance().showTopScreen();
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            FormFactory.setConfirmCommand(FormFactory.createConfirmCommand(FormFactory.getConfirmCommand(),
                    "ID_FAILURE_SENDING_FEEDBACK", 0, feedbackOwner));
        } else {
            ScreenManager.getInstance().popScreen(false);
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            FormFactory.setConfirmCommand(FormFactory.createConfirmCommand(FormFactory.getConfirmCommand(),
                    "ID_SUCCESS_SENDING_FEEDBACK", 0, (Listener) ScreenManager.getInstance().getTopScreen()));
        }
        // Both branches end here, showing the dialog just stored in FormFactory over the screen
        // they revealed.
        ScreenManager.getInstance().replaceScreen(FormFactory.getConfirmCommand(), false);
    }
}
