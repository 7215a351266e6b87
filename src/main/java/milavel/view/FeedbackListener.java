/*
 * Handles commands on the feedback form. Back pops the form. Send copies the message field into
 * FormFactory. If that text is empty, it retitles the shared confirm dialog with a validation
 * message and shows it. Otherwise it asks NetworkController to send the text as request type 9,
 * with replies going to one FeedbackResponseHandler.
 */
package milavel.view;

import com.telvetor.util.Localizer;

import unnamed.MenuCommand;
import unnamed.View;
import unnamed.ItemListScreen;
import unnamed.Listener;
import unnamed.TextFieldItem;
import unnamed.UiConstants;

final class FeedbackListener implements Listener {

    private final ItemListScreen feedbackForm;
    private final TextFieldItem messageField;
    private ResponseHandler responseHandler;

    FeedbackListener(ItemListScreen feedbackForm, TextFieldItem messageField) {
        this.feedbackForm = feedbackForm;
        this.messageField = messageField;
        // Created once per listener and given this listener, so a failed send can report its retry
        // dialog back here.
        responseHandler = new FeedbackResponseHandler(this);
    }

    public void onResult(MenuCommand cmd, View sender) {
        if (cmd == UiConstants.backCommand) {
            ScreenManager.getInstance().popScreen(true);
        } else if (cmd == UiConstants.sendCommand) {
            FormFactory.setFeedbackText(messageField.getText());
            // Checks the copy stored in FormFactory rather than the field, so the check sees
            // exactly the text that will be sent. Text made only of spaces is not empty and
            // passes.
            if (FormFactory.getFeedbackText().equals("")) {
                FormFactory.getConfirmCommand().setTitle(Localizer.translate("ID_FEEDBACK_VALIDATION"));
                ScreenManager.getInstance().replaceScreen(FormFactory.getConfirmCommand(), false);
            } else {
                NetworkController.getInstance().sendFeedback(responseHandler,
                        feedbackForm, FormFactory.getFeedbackListener(), 9, FormFactory.getFeedbackText());
            }
        }
    }

    /**
     * Gives other code in the package access to the form held by a listener.
     */
    static ItemListScreen getFeedbackForm(FeedbackListener listener) {
        return listener.feedbackForm;
    }
}
