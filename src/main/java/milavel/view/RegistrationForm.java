/*
 * Registration and profile-edit form. In edit mode it fills the fields from the saved profile and
 * sends a type 8 update. For a new registration with an unconfirmed phone, it shows country and
 * phone fields and asks NetworkController to confirm the number. The -87 reply then stores the
 * confirmed phone and country in Preferences and sends registration as type 1. Successful
 * registration stores the returned user code, saves the profile and replaces the form with the
 * main menu. Failures reuse errorAlert, and an SMS security failure makes OK stop the application.
 */
package milavel.view;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.TextField;

import com.telvetor.util.Localizer;
import com.telvetor.util.UrlEncoder;

import unnamed.AppController;
import unnamed.BannerManager;
import unnamed.ChoiceGroup;
import unnamed.City;
import unnamed.MenuCommand;
import unnamed.Component;
import unnamed.CityLoader;
import unnamed.View;
import unnamed.DialogScreen;
import unnamed.GameImages;
import unnamed.ItemActionListener;
import unnamed.ItemListScreen;
import unnamed.LabelItem;
import unnamed.Listener;
import unnamed.Menu;
import unnamed.Preferences;
import unnamed.StatusResponse;
import unnamed.SmsReceiver;
import unnamed.TextFieldItem;
import unnamed.UiConstants;
import unnamed.UserProfile;

public final class RegistrationForm extends ItemListScreen implements Listener, ItemActionListener, ResponseHandler {

    private DialogScreen errorAlert;
    private DialogScreen exitConfirm;
    private TextFieldItem nameField;
    private TextFieldItem ageField;
    private TextFieldItem emailField;
    private ChoiceGroup genderChoice;
    private ChoiceGroup countryChoice;
    private TextFieldItem phoneField;
    private Menu topMenu;
    private boolean editMode;
    /**
     * First city in the loaded list; its dial code seeds the phone field.
     */
    private City defaultCountry;
    /**
     * Loaded city list. A choice index i corresponds to the country id i + 1 stored in
     * Preferences.
     */
    private Vector countries;
    /**
     * Set only in edit mode, holding the profile loaded into the fields.
     */
    private UserProfile profileRecord;
    private LabelItem submitButton;
    /**
     * Set when the SMS check reports code 1. After that, any OK calls stop.
     */
    private boolean securityBlocked = false;

    public RegistrationForm(boolean editMode) {
        super("LB_REGISTRATION_TITLE");
        this.editMode = editMode;
        // The exit dialog is built once here, and onResult matches OK and Cancel to it by sender.
        exitConfirm = FormFactory.createConfirmCommand(errorAlert, "LB_EXIT_COFIRMATION", 1, this);
        topMenu = new Menu("Top Menu", "Top Menu", null);

        // Edit mode adds Back as a screen command, and a new registration adds Exit instead. Both
        // put Send and Exit in the top menu.
        if (editMode) {
            addCommand(UiConstants.backCommand);
            topMenu.append(UiConstants.sendCommand);
            topMenu.append(UiConstants.exitCommand);
        } else {
            topMenu.append(UiConstants.sendCommand);
            topMenu.append(UiConstants.exitCommand);
            addCommand(UiConstants.exitCommand);
        }
        topMenu.setListener(this);
        setEventSource(topMenu, 2);
        setForm(this);
        nameField = createField("LB_NAME", "", 200, TextField.ANY);
        // Age accepts at most two numeric characters.
        ageField = createField("LB_AGE", "", 2, TextField.NUMERIC);
        genderChoice = new ChoiceGroup("LB_GENDER", Choice.POPUP);
        genderChoice.append("LB_MALE", null);
        genderChoice.append("LB_FEMALE", null);
        emailField =createField("LB_EMAIL", "", 25, TextField.EMAILADDR);
        countries = CityLoader.getInstance().loadCities();
        // elementAt(0) requires loadCities to return at least one city.
        defaultCountry = (City) countries.elementAt(0);
        countryChoice = new ChoiceGroup("LB_COUNTRY", Choice.POPUP);
        countryChoice.setItemCommandListener(this);
        int size = 0;
        if ((size = countries.size()) > 0) {
            for (int i = 0; i < size; i++) {
                countryChoice.append(((City) countries.elementAt(i)).getName(), null);
            }
        }
        // Starts with the first city's dial code as secondary text. TextField.PHONENUMBER stores
        // the value there.
        phoneField =createField("LB_PHONE_NUMBER", defaultCountry.getDialCode(), 15, TextField.PHONENUMBER);
        appendItem(nameField);
        appendItem(ageField);
        appendItem(genderChoice);
        appendItem(emailField);
        // Country and phone appear only for a new registration whose phone is not yet confirmed.
        if (!editMode && !Preferences.getInstance().getBoolean("phone_num_confirmed")) {
            appendItem(countryChoice);
            appendItem(phoneField);
        }
        if (editMode) {
            profileRecord = new UserProfile();
            profileRecord.load();
            nameField.setText(profileRecord.getName());
            ageField.setText(profileRecord.getAge());
            emailField.setText(profileRecord.getEmail());
            String gender = profileRecord.getGender();
            // Gender is stored as translated text, so only an exact match with the current
            // translation of LB_FEMALE selects item 1. Anything else leaves the first item.
            if (gender.equals(Localizer.translate("LB_FEMALE"))) {
                genderChoice.setSelected(1, true);
            }
        }
        submitButton = new LabelItem("", GameImages.submitImage,
                GameImages.submitSelectedImage, 3, "ID_REGISTER");
        // The submit button reports to onItemCommand, which runs the same validation as Send.
        submitButton.setHighlighted(true);
        submitButton.setItemCommandListener(this);
        appendItem(submitButton);
    }

    // phone number fields keep the value as their secondary (dial code) text
    private static TextFieldItem createField(String label, String value, int maxLength, int constraints) {
        // A phone field starts with empty text and keeps the given value, such as a dial code, as
        // its secondary text.
        if (constraints == TextField.PHONENUMBER) {
            return new TextFieldItem(label, "", maxLength, constraints,  value);
        }
        return new TextFieldItem(label, value, maxLength, constraints);
    }

    /**
     * Checks the name first, then the phone for a new registration; a failure shows an alert and
     * sends nothing. Valid input sends one request: a type 8 update in edit mode, a phone
     * confirmation while the number is unconfirmed, otherwise a type 1 registration using the
     * stored phone and country.
     */
    private void validateAndSubmit() {
        boolean valid = true;
        if (nameField.getText().equals("")) {
            errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_NAME_VALIDATION", 0, this);
            ScreenManager.getInstance().replaceScreen(errorAlert, false);
            valid = false;
        } else if (!editMode && !phoneField.isHighlighted() && phoneField.getText().equals("")
                && !Preferences.getInstance().getBoolean("phone_num_confirmed")) {
            // The phone is required only while it is unconfirmed and the field is not highlighted;
            // onResponse highlights it after confirmation.
            errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_PHONE_NUM_VALIDATION", 0, this);
            ScreenManager.getInstance().replaceScreen(errorAlert, false);
            valid = false;
        }
        if (valid) {
            if (editMode) {
                ScreenManager.getInstance().showLoading(this, "ID_UPADTING_PROFILE");
                int type = 8;
                // Text fields are URL-encoded, and gender index 0 is sent as M and 1 as F.
                String action = "user_name=" + UrlEncoder.encodeValue(nameField.getText()) + "&age=" + UrlEncoder.encodeValue(ageField.getText()) + "&gender=" + (genderChoice.getSelectedIndex() == 0 ? "M" : "F") + "&email=" + UrlEncoder.encodeValue(emailField.getText());
                NetworkController.getInstance().navigate(this, type, action);
            } else if (!Preferences.getInstance().getBoolean("phone_num_confirmed")) {
                ScreenManager.getInstance().showLoading(this, "ID_CONFIRM_PHONE_NUMBER");
                String country = "";
                String phone = phoneField.getText();
                // Drops one leading zero and puts the dial code in front; dial code D and text
                // 0123 give D123. The phone check above has already rejected empty text on this
                // path.
                if (phone.substring(0, 1).equals("0")) {
                    phone = phone.substring(1);
                }
                if (phoneField.hasSecondaryText()) {
                    country = phoneField.getSecondaryText();
                }
                String phoneNumber = country + phone;
                NetworkController.getInstance().confirmPhoneNumber(phoneNumber, this);
            } else {
                // The phone is already confirmed, so the form registers directly with the stored
                // number and country id.
                ScreenManager.getInstance().setLoadingMessage("ID_LOADING");
                ScreenManager.getInstance().showLoading(this);

                int type = 1;
                String action = "&phone=" + Preferences.getInstance().getString("phone_num") + "&user_name=" + UrlEncoder.encodeValue(nameField.getText()) + "&age=" + UrlEncoder.encodeValue(ageField.getText()) + "&gender=" + (genderChoice.getSelectedIndex() == 0 ? "M" : "F") + "&country_id=" + Preferences.getInstance().getInt("country_code") + "&email=" + UrlEncoder.encodeValue(emailField.getText());
                NetworkController.getInstance().navigate(this, type, action);
            }
        }
    }

    public void onResult(MenuCommand cmd, View sender) {
        if (cmd == UiConstants.exitCommand) {
            // Exit pushes the dialog built in the constructor instead of building a new one.
            ScreenManager.getInstance().pushScreen(exitConfirm, false);
        } else if (cmd == UiConstants.sendCommand) {
            validateAndSubmit();
        } else if (cmd == UiConstants.okCommand) {
            // After a security failure, or from the exit dialog, OK calls stop.
            if (securityBlocked || sender == exitConfirm) {
                AppController.stop();
            } else if (sender == errorAlert) {
                ScreenManager.getInstance().replaceScreen(errorAlert, false);
            }
        } else if (cmd == UiConstants.cancelCommand) {
            if (sender == exitConfirm) {
                ScreenManager.getInstance().replaceScreen(this, false);
            } else if (sender instanceof AnimatedBanner) {
                SmsReceiver.getInstance().cancel();
            }
        } else if (cmd == UiConstants.backCommand) {
            ScreenManager.getInstance().popScreen(true);
        }
    }

    /**
     * true disables the dial-code secondary text. false enables it and sets it to the dial code of
     * the selected city.
     */
    private void updatePhoneField(boolean saudi) {
        if (saudi) {
            phoneField.setSecondaryEnabled(false);
        } else {
            phoneField.setSecondaryEnabled(true);
            phoneField.setSecondaryText(((City) countries.elementAt(countryChoice.getSelectedIndex())).getDialCode());
        }

    }

    public void onResponse(int type, ScreenEvent event) {
        switch (type) {
            // Reply to the phone confirmation, with the data's hashCode used as the code. 0 means
            // confirmed, 1 a security failure, 5 changes nothing, and any other value means the
            // check failed.
            case -87:
                int code = event.getData().hashCode();
                System.out.println("response = " + code);
                if (code == 0) {
                    // Locks the field, and the highlight makes validateAndSubmit skip the phone
                    // check from now on.
                    phoneField.setHighlighted(true);
                    phoneField.setInteractive(false);
                    String country = "";
                    String phone = phoneField.getText();
                    if (phone.substring(0, 1).equals("0")) {
                        phone = phone.substring(1);
                    }
                    if (phoneField.hasSecondaryText()) {
                        country = phoneField.getSecondaryText();
                    }

                    String phoneNumber = country + phone;

                    // Stores the number and a 1-based country id before registering, so later runs
                    // skip the phone step; the third country stores 3.
                    Preferences.getInstance().putBoolean("phone_num_confirmed", true);
                    Preferences.getInstance().putStringValue("phone_num", phoneNumber);
                    Preferences.getInstance().putInt("country_code", countryChoice.getSelectedIndex() + 1);
                    Preferences.getInstance().saveRecords();
                    ScreenManager.getInstance().setLoadingMessage("ID_LOADING");
                    int requestType = 1;
                    String action = "&phone=" + phoneNumber + "&user_name=" + UrlEncoder.encodeValue(nameField.getText()) + "&age=" + UrlEncoder.encodeValue(ageField.getText()) + "&gender=" + (genderChoice.getSelectedIndex() == 0 ? "M" : "F") + "&country_id=" + (countryChoice.getSelectedIndex() + 1) + "&email=" + UrlEncoder.encodeValue(emailField.getText());
                    NetworkController.getInstance().navigate(this, requestType, action);
                } else if (code != 5) {
                    // Shows the form again, then lays the alert over it.
                    ScreenManager.getInstance().replaceScreen(this, false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    if (code == 1) {
                        errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_LOOPBACKSMS_SECURITY_EXCEPTION", 0, this);
                        // From now on any OK stops the application, whatever the sender.
                        securityBlocked = true;
                    } else {
                        errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_LOOPBACKSMS_FAILED_ALERT", 0, this);
                    }
                    ScreenManager.getInstance().replaceScreen(errorAlert, false);
                }
                break;
            case -1:
                ScreenManager.getInstance().showTopScreen();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // A failed request reveals the top screen, then shows a generic error alert
                // reporting to this form.
                errorAlert = FormFactory.createConfirmCommand(errorAlert, "ID_ERROR", 0, this);
                ScreenManager.getInstance().replaceScreen(errorAlert, false);
                break;
            case 1:
                StatusResponse resp;
                resp = (StatusResponse) event.getData();
                int status = resp.getStatus();
                String userCode = "";
                String message = resp.getMessage();
                // Success needs status 1 and a non-empty user code. The code is saved to
                // Preferences and also kept in UiConstants.savedUserCode.
                if (status == 1 && !(userCode = resp.getUserCode()).equals("")) {
                    Preferences.getInstance().putStringValue("userCode", userCode);
                    Preferences.getInstance().saveRecords();
                    System.out.println("userCode = " + userCode);
                    UiConstants.savedUserCode = userCode;
                    // country_code is 1-based, so subtracting 1 gives the list index. On the
                    // already-confirmed path it reads the value saved in an earlier run.
                    UserProfile profile = new UserProfile(nameField.getText(), ageField.getText(),
                            Localizer.translate(genderChoice.getItemText(genderChoice.getSelectedIndex())),
                            ((City) countries.elementAt(Preferences.getInstance().getInt("country_code") - 1)).getCode(),
                            Preferences.getInstance().getString("phone_num"),
                            emailField.getText());
                    profile.save();
                    ScreenManager.getInstance().replaceScreen(MainMenu.getInstance(), true);
                    BannerManager.getInstance();
                } else {

                    ScreenManager.getInstance().replaceScreen(this, false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // The server's message becomes the alert text.
                    errorAlert = FormFactory.createConfirmCommand(errorAlert, message, 0, this);
                    ScreenManager.getInstance().replaceScreen(errorAlert, false);
                    System.out.println("userCode = " + userCode);
                    System.out.println("message = " + message);
                }
                break;
            // Both outcomes show the server's message. On success the form is popped first, and
            // the profile is saved with the confirmed country and phone.
            case 8:
                resp = (StatusResponse) event.getData();
                status = resp.getStatus();
                message = resp.getMessage();
                if (status == 1) {
                    // The profile uses the stored country id and phone even in edit mode, where
                    // those fields are not shown.
                    UserProfile profile = new UserProfile(nameField.getText(), ageField.getText(),
                            Localizer.translate(genderChoice.getItemText(genderChoice.getSelectedIndex())),
                            ((City) countries.elementAt(Preferences.getInstance().getInt("country_code") - 1)).getCode(),
                            Preferences.getInstance().getString("phone_num"),
                            emailField.getText());
                    profile.save();
                    // In edit mode the form was pushed over the main menu, so popping returns to
                    // the screen below before the alert.
                    ScreenManager.getInstance().popScreen(false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    ScreenManager.getInstance().replaceScreen(this, false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                errorAlert = FormFactory.createConfirmCommand(errorAlert, message, 0, this);
                ScreenManager.getInstance().replaceScreen(errorAlert, false);
                break;
        }
    }

    public void onItemCommand(MenuCommand command, Component item) {
        System.out.println("itemCommandAction");
        // The submit button runs validation. Any other item command comes from the country choice,
        // where picking the last entry calls updatePhoneField(true).
        if (item == submitButton) {
            validateAndSubmit();
            return;
        }
        if (countryChoice.getSelectedIndex() == countries.size() - 1) {
            updatePhoneField(true);
        } else {
            updatePhoneField(false);
        }
    }
}
