/*
 * Builds the app's forms and dialogs: the tell-a-friend and feedback input forms, a blank form
 * showing the splash image, and help forms. Each input form gets a new confirm dialog stored in
 * the shared static confirmCommand, so building one form replaces the other's dialog. The form and
 * its dialog share one listener. The package-private accessors keep the phone number, SMS flag and
 * feedback text in static fields that outlive any single form.
 */
package milavel.view;

import com.telvetor.util.Localizer;

import unnamed.Component;
import unnamed.DialogScreen;
import unnamed.GameImages;
import unnamed.ImageItem;
import unnamed.ItemListScreen;
import unnamed.Listener;
import unnamed.StringItem;
import unnamed.TextFieldItem;
import unnamed.UiConstants;

/**
 * All members are static and the class holds no instance state.
 */
public final class FormFactory {
    /**
     * tell a friend form
     */
    private static ItemListScreen tellAFriendForm;
    /**
     * the feedback text send from the user
     */
    private static String feedbackText = "";
    private static String phoneNumber = "";
    private static boolean smsSent;
    /**
     * Shared by both input forms. Each create call replaces it, so getConfirmCommand returns
     * whichever dialog was built last.
     */
    private static DialogScreen confirmCommand = null;
    private static Listener feedbackListener = null;
    private static ItemListScreen helpForm;

    //--------------------------------------------------------------------
    //                           Methods
    //--------------------------------------------------------------------

    public static ItemListScreen createTellAFriendForm() {
        // Kept in a static field so getTellAFriendForm returns the most recently built form.
        tellAFriendForm = new ItemListScreen("LB_TELL_AFRIEND");
        tellAFriendForm.addCommand(UiConstants.backCommand);
         tellAFriendForm.addCommand(UiConstants.sendCommand);

        final TextFieldItem phone = new TextFieldItem(
                "LB_PHONE_NUMBER", "", 15,
                3);

        tellAFriendForm.appendItem(phone);

        PhoneVerifyListener phoneVerifyListener = new PhoneVerifyListener(phone);
        // The current confirmCommand is passed in, but createConfirmCommand builds a new dialog
        // regardless, so only the returned value is kept.
        confirmCommand = FormFactory.createConfirmCommand(confirmCommand,
                Localizer.translate("ID_SUCCESS_SENDING_SMS"),
                0, phoneVerifyListener);
        // The dialog's commands go to the form's listener.
        confirmCommand.setCommandListener(phoneVerifyListener);

        // The same listener instance receives both the form's commands and the confirm dialog's
        // commands.
        tellAFriendForm.setForm(phoneVerifyListener);

        return tellAFriendForm;
    }

    public static ItemListScreen createFeedbackForm() {

        ItemListScreen form = new ItemListScreen("LB_FEEDBACK");
        form.addCommand(UiConstants.backCommand);
           form.addCommand(UiConstants.sendCommand);

        final TextFieldItem phone = new TextFieldItem("", "", 70, 0);

        form.appendItem(phone);
        // Kept in a static field so getFeedbackListener can return it after the form has been
        // built.
        feedbackListener = new FeedbackListener(form,
                        phone);
        confirmCommand = FormFactory.createConfirmCommand(confirmCommand,
                Localizer.translate("ID_SUCCESS_SENDING_FEEDBACK"),
                0,
                feedbackListener);
        // The dialog's commands go to the form's listener.
        confirmCommand.setCommandListener(feedbackListener);
        form.setForm(feedbackListener);

        return form;
    }

    public static DialogScreen createConfirmCommand(DialogScreen confirmCommand,
                                                    final String messageID,
                                                    int commandID,
                                                    final Listener listener) {
        // The passed dialog is never read. A new one is built on each call, so callers must keep
        // the returned value.
        confirmCommand = new DialogScreen("");

        confirmCommand.setCommandListener(listener);

        // Both callers pass 0, which makes OK the default command.
        if (commandID == 0) {
            confirmCommand.setDefaultCommand(UiConstants.okCommand);
        } else {
            confirmCommand.setDefaultCommand(UiConstants.cancelCommand);
            confirmCommand.setDefaultCommand(UiConstants.okCommand);
        }

        // The message, translated from messageID, is shown as the dialog's title.
        confirmCommand.setTitle(Localizer.translate(messageID));

        return confirmCommand;
    }

    /**
     * Creates a blank form
     * @return Form
     */
    public static ItemListScreen createBlankForm() {
        ItemListScreen form;
        ImageItem image;

        form = new ItemListScreen("");
        image = new ImageItem("", GameImages.splashImage, 3,"" , 0);
        form.appendItem(image);

        return form;
    }

    /**
     * Creates the help form for the given help type
     * @return
     */
    public static ItemListScreen createHelpForm(int helpType) {
        // Clearing the field first makes the null check below always true. Each call therefore
        // builds a fresh form, and the alignment pass then runs on it.
        helpForm = null;

        if (helpForm == null) {
            helpForm = new ItemListScreen("ID_HELP");
            helpForm.addCommand(UiConstants.backCommand);

            StringItem helpTextItem = new StringItem("", "");

            // Types other than 0, 2 and 3 append an empty text item under the ID_HELP title.
            switch (helpType) {
                case 0:
                    helpTextItem.setText("ID_HELP_GUIDE_SCREEN");

                    break;

                case 3:
                    helpForm.setTitle(Localizer.translate("ID_ABOUT"));
                    helpTextItem.setText("ID_GAME_RULES_DETAILS");

                    break;
                case 2:
                    helpForm.setTitle(Localizer.translate("LB_GAME_RULES_TITLE"));
                    helpTextItem.setText("ID_GAME_RULES_DETAILS");

                    break;
            }

            helpForm.appendItem(helpTextItem);
            helpForm.setForm(new ExitListener());
        }

        // Right-to-left languages get layout 2 and others get 1. The value is applied to every
        // StringItem in the form.
        int fontAlignment = (Localizer.isRightToLeft()) ? 2 :
                1;

        Component item;

        for (int i = 0; i < helpForm.getItemCount(); i++) {
            item = helpForm.getItem(i);

            if (item instanceof StringItem) {
                ((StringItem) item).setLayout(fontAlignment);
            }
        }

        return helpForm;
    }

    //--------------------------------------------------------------------
    //                          Accessor methods
    //--------------------------------------------------------------------

    static ItemListScreen getTellAFriendForm() {
        return tellAFriendForm;
    }

    static boolean isSmsSent() {
        return smsSent;
    }

    static DialogScreen getConfirmCommand() {
        return confirmCommand;
    }

    /**
     * Each setter returns the value it stores, so a call can be used inline as an expression.
     */
    static String setPhoneNumber(String number) {
        phoneNumber = number;

        return number;
    }

    static String getPhoneNumber() {
        return phoneNumber;
    }

    static boolean setSmsSent(boolean value) {
        smsSent = value;

        return value;
    }

    static DialogScreen setConfirmCommand(DialogScreen aConfirmCommand) {
        confirmCommand = aConfirmCommand;

        return aConfirmCommand;
    }

    static String setFeedbackText(String s) {
        feedbackText = s;

        return s;
    }

    static String getFeedbackText() {
        return feedbackText;
    }

    static Listener getFeedbackListener() {
        return feedbackListener;
    }
}
