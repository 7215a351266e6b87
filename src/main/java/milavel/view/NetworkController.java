package milavel.view;

import java.util.Stack;

import javax.microedition.lcdui.Font;

import com.telvetor.util.Localizer;
import com.telvetor.util.UrlEncoder;

import unnamed.AppController;
import unnamed.BannerManager;
import unnamed.ChoiceList;
import unnamed.MenuCommand;
import unnamed.View;
import unnamed.ElementData;
import unnamed.HttpRequest;
import unnamed.Item;
import unnamed.ItemActionListener;
import unnamed.ItemListScreen;
import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.Listener;
import unnamed.ListBox;
import unnamed.NameEntry;
import unnamed.ParseHandler;
import unnamed.Preferences;
import unnamed.StatusResponse;
import unnamed.ScoreEntry;
import unnamed.SingletonView;
import unnamed.SmsReceiver;
import unnamed.StringItem;
import unnamed.TimerItem;
import unnamed.UiConstants;

/**
 * Handles all game-related network actions
 */
public final class NetworkController implements Listener, ParseHandler,
        ConnectionListener, ResponseHandler {
    /**
     * Created on the first call to getInstance and shared after that.
     */
    private static NetworkController instance;

    /**
     * Returns the single instance of this class
     * @return NetworkController
     */
    public static NetworkController getInstance() {
        if (instance == null) {
            instance = new NetworkController();
        }

        return instance;
    }
    /**
     * Connection manager used to process game requests
     */
    private SingletonView connectionManager;
    private HttpRequest request;
    private Item screen;
    private ResponseHandler listener;
    private Listener commandListener;
    private ScreenEvent lastEvent;
    private ItemActionListener display;
    /**
     * Is busy with sending or receiving data
     */
    private boolean busy = false;
    /**
     * Current response being handled
     */
    private StatusResponse response;
    private String feedbackStatus = "";
    private String cookie = null;
    /**
     * The question id from the game
     */
    private int questionId = -1;
    private Stack history = new Stack();
    private View currentForm;

    /**
     * Specifies a response handler for sending messages
     * @param number String
     * @param handler Object
     */
    public final void confirmPhoneNumber(String number, Object handler) {
        listener = (ResponseHandler) handler;
        SmsReceiver.getInstance().startWaiting(number, this);
    }

    /**
     * Sends a navigation request to the server
     * @param item Item
     * @param eventCode int
     * @param params String
     */
    public final void navigate(Item item, int eventCode, String params) {
        // The item must implement all three callback interfaces. If a cast fails, the exception is
        // printed, the fields assigned before it keep their new values and the rest keep the
        // previous ones.
        try {
            screen = item;
            listener = (ResponseHandler) item;
            commandListener = (Listener) item;
            display = (ItemActionListener) item;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Codes 1 and 8 go straight to sendRequest without a loading screen. Every other code,
        // including 9, 11 and 3, goes through submit.
        switch (eventCode) {
            case 1:
                sendRequest(1, "code=1" + params);
                break;
            case 8:
                sendRequest(8, "code=8" + "&" + params);
                break ;
            case 9:

            case 11:
            case 3:
                submit(eventCode, params);
                break;
            default:
                submit(eventCode, params);
        }
    }

    /**
     * Sends the feedback text to the server
     * @param handler ResponseHandler
     * @param screen Item
     * @param commandListener Listener
     * @param eventCode int
     * @param text String
     */
    public final void sendFeedback(ResponseHandler handler, Item screen,
            Listener commandListener, int eventCode,
            String text) {
        this.screen = screen;
        this.listener = handler;
        this.commandListener = commandListener;

        // Feedback is always sent with code 9, whatever eventCode is passed. parse stores
        // the returned status for that code.
        submit(9, "code=" + 9 +
                "&text=" + UrlEncoder.encodeValue(text));
    }

    /**
     * Prepares the network request for game requests
     * @param code int
     * @param addedText String
     */
    private void submit(int code, String addedText) {
        // A loading screen is shown before the request is queued. It uses the next banner, or the
        // blank splash form when no banner is left. busy is cleared here.
        try {
            busy = false;
            ScreenManager.getInstance();

            ItemListScreen screen = BannerManager.getInstance().nextBanner();

            // Fall back to a blank form when no banner is available
            if (screen == null) {
                screen = FormFactory.createBlankForm();
            }

            AppController.showView(new LoadingScreen(this, screen));
            // An empty addedText becomes the bare code, so code 4 sends "code=4".
            addedText = (addedText.equals("")) ? "code=" + code : addedText;
            sendRequest(code, addedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an action chosen by the user and submits it to the server
     * @param eventCode int
     * @param keys JsonObject
     * @param saveParam String
     */
    public final void handleAction(int eventCode, JsonObject keys,
            String saveParam) {
        String param;

        param = keys.getString("action_params", "");
        // code=12 below still needs the id of the question answered last, so it resets it itself.
        if (param.indexOf("code=12") == -1) {
            questionId = -1;
        }

        // The question id is read from everything after "question_id=", so that key must come last
        // in saveParam. For example, "a=1&question_id=42" gives 42. A non-numeric tail throws
        // NumberFormatException, which is not caught here.
        if (param.indexOf("code=5") != -1) {
            //Get a question id
            int questionIdIndex;

            questionIdIndex = saveParam.indexOf("question_id=");

            if (questionIdIndex != -1) {
                String qid;

                qid = saveParam.substring(questionIdIndex + "question_id=".length(), saveParam.length());
                questionId = Integer.parseInt(qid);
            }
        } else if (param.indexOf("code=12") != -1) {
            //clear the question's time, which MainMenu saves and reads under "counter_id" + id
            Preferences.getInstance().putLong("counter_id" + questionId, -1L);
            questionId = -1;

            // The code=12 action also pops the current screen off the stack.
            ScreenManager.getInstance().popFromStack();
        }

        // saveParam is joined to the action parameters with "&". The result is always submitted
        // with code 0, and parse parses the reply as a form or a list.
        if (!saveParam.equals("")) {
            param += "&" + saveParam;
        }
        submit(0, param);
    }

    /**
     * Creates and sends a network request
     * @param code int
     * @param data String
     */
    private void sendRequest(int code,
            String data) {
        connectionManager = SingletonView.getInstance();
        // Each call replaces request, so onStop can cancel only the most recent request.
        request = null;

        request = new HttpRequest("http://quiz-server.example/m/", this, data, code, false);
        connectionManager.enqueue(request);
    }

    /**
     * Called by the connection manager when the connection starts
     * @param actionId int
     */
    public final void onStart(int actionId) {
        // Only action 3 marks the controller busy.
        switch (actionId) {
            case 3:
                busy = true;
                break;
            default:
        }
    }

    /**
     * Called by the connection manager when the connection is stopped
     * @param actionId int
     */
    public final void onStop(int actionId) {
        // Assumes sendRequest has already run, because request is dereferenced. Also clears the
        // history and returns to the top screen.
        request.cancel();
        busy = false;
        ((NetworkController) this).history.removeAllElements();
        ScreenManager.getInstance().showTopScreen();
    }

    /**
     * Logs the command action
     * @param c MenuCommand
     * @param d View
     */
    public final void onResult(MenuCommand c, View d) {

        System.out.println("commandAction " + c);
    }

    /**
     * Handles the response headers and notifies the listener
     * @param element ElementData
     */
    public final void requestDone(ElementData element) {
        // A set-cookie header is kept as the session id.
        cookie = element.getHeader("set-cookie");

        if (cookie != null) {
            UiConstants.sessionId = cookie;
        }

        String startCounter;

        startCounter = element.getHeader("start-counter");

        // A start-counter header marks a timed question and puts a timer item first on the current
        // form. That form must then be an ItemListScreen.
        if (startCounter != null) {
            UiConstants.timedQuestion = true;

            //Start the timer
            ((ItemListScreen) this.currentForm).insertItem(0, new TimerItem());

        } else {
            UiConstants.timedQuestion = false;
        }

        // The element length serves as the event code. The events carry what parse last
        // stored: the current form for 11, 6 and 3, the parsed Response for 8 and 1, and the
        // feedback status string for 9.
        switch (element.getRequestCode()) {
            case 11:
                this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_MESSAGE, this.currentForm, element.getRequestCode());
                listener.onResponse(lastEvent.getCode(), lastEvent);

                break;
            case 9:
                this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_MESSAGE, feedbackStatus, element.getRequestCode());
                listener.onResponse(lastEvent.getCode(), lastEvent);

                break;
            case 6:
                this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_MESSAGE, this.currentForm, element.getRequestCode());
                listener.onResponse(lastEvent.getCode(), lastEvent);

                break;
            case 3:
                this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_FORM, this.currentForm, element.getRequestCode());
                listener.onResponse(lastEvent.getCode(), lastEvent);

                break;
            case 8:
                this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_MESSAGE, response, 8);
                listener.onResponse(8, lastEvent);

                break;
            case 1:
                this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_MESSAGE, response, 1);
                listener.onResponse(1, lastEvent);

                break;
            default:
                // For a timed question the event carries questionId as its code, but the listener
                // still receives the element length.
                if (UiConstants.timedQuestion) {
                    this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_QUESTION, this.currentForm, questionId);
                } else {
                    this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_MESSAGE, this.currentForm, element.getRequestCode());
                }

                listener.onResponse(element.getRequestCode(), lastEvent);
        }
    }

    /**
     * Parses the response body
     * @param childElement ElementData
     */
    public final void parse(ElementData childElement) {
        String xml;

        // getOffset is the number of bytes decoded, using the platform default charset.
        xml = new String(childElement.getData(), 0, childElement.getJsonLength());

        JsonObject json = null;

        // Code 1 is a registration, 8 an update status, 9 a feedback status and 0, 6 or 3 a form
        // or list. Any other type value leaves currentForm unchanged.
        switch (childElement.getRequestCode()) {
            case 1:
                JsonObject xmlKeytoAppKeyArray = new JsonObject(xml);
                JsonObject registration = xmlKeytoAppKeyArray.getObject("registrations-object").getObject("registration");

                this.response = new StatusResponse();
                response.parse(registration);

                break;
            case 8:
                JsonObject parent = new JsonObject(xml);
                JsonObject update = parent.getObject("update-object").getObject("update");

                this.response = new StatusResponse();
                // A non-numeric status throws NumberFormatException.
                response.setStatus(Integer.parseInt(update.getString("status")));
                response.setMessage(update.getString("message"));

                break;
            case 9:
                JsonObject parent2 = new JsonObject(xml);
                JsonObject feedback = parent2.getObject("feedback-object").getObject("feedback");

                feedbackStatus = feedback.getString("status");

                break;
            case 0:
            case 6:
            case 3:

                json = new JsonObject(xml);

                String data = json.getString("type");

                if (data.equals("form")) {
                    json = json.getObject("form");
                    currentForm = ItemListScreen.createFromDescriptor(childElement, json, display);
                    currentForm.setForm(commandListener);
                } else if (data.equals("list")) {
                    System.err.println("parse list");
                    currentForm = ChoiceList.fromJson(childElement, json.getObject("list"), commandListener);
                    ((View)currentForm).setForm(commandListener);
                }

                break;
            case 11:
                // Code 11 builds the top score screen. Each campaign winner becomes a large plain
                // label.
                JsonObject topscoreScreen = new JsonObject(xml).getObject("topscore-screen");

                currentForm = new ItemListScreen("LB_TOP_SCORE");
                ListBox topScoreLists = null;

                JsonArray winners = topscoreScreen.getArray("campaign-winner");
                NameEntry[] nameEntries = null;

                int totalHighestWinners;

                totalHighestWinners = winners.size();
                nameEntries = new NameEntry[totalHighestWinners];

                for (int i = 0; i < totalHighestWinners; i++) {
                    nameEntries[i] = new NameEntry();

                    JsonObject element;

                    element = winners.getObject(i);

                    nameEntries[i].load(element);

                    StringItem t1;

                    t1 = new StringItem("", nameEntries[i].getName());
                    t1.setFont(Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_LARGE));
                    ((ItemListScreen) currentForm).appendItem(t1);
                }

                JsonArray highestScores = topscoreScreen.getArray("topscore");
                int totalHighestScores = highestScores.size();
                ScoreEntry[] scoreEntries = null;

                // The score list is created only when there is at least one topscore entry. Each
                // row reads "name - score".
                if (totalHighestScores > 0) {
                    String scoreListTitle = Localizer.translate("LB_TOP_SCORE_LIST_TITLE");

                    topScoreLists = new ListBox(scoreListTitle, 3);
                    topScoreLists.setItemCommandListener(display);
                    scoreEntries = new ScoreEntry[totalHighestScores];
                }

                for (int i = 0; i < totalHighestScores; i++) {
                    scoreEntries[i] = new ScoreEntry();

                    JsonObject tmp;

                    tmp = highestScores.getObject(i);
                    scoreEntries[i].load(tmp);
                    ((ListBox)topScoreLists).addItem(scoreEntries[i].getName() + " - " + scoreEntries[i].getScore(),
                            null);
                }

                if (topScoreLists != null) {
                    ((ItemListScreen) this.currentForm).appendItem(topScoreLists);
                }

                ((ItemListScreen) this.currentForm).addCommand(UiConstants.backCommand);
                ((ItemListScreen) this.currentForm).setForm((Listener) this.screen);

                break;
        }
    }

    /**
     * Called when the request is canceled
     */
    public final void requestCanceled() {
    }

    /**
     * Handles a failed request
     * @param eventCode int
     * @param exception int
     */
    public final void requestFailed(int eventCode, int exception) {

        // A failed registration (code 1) is reported as a Response with status 0 and message
        // ID_ERROR. Other failures are reported to the listener as an error with code -1, while
        // the event keeps the original code.
        if (eventCode == 1) {
            //Notify user that registration failed
            this.response = new StatusResponse();
            response.setMessage("ID_ERROR");
            response.setStatus(0);
            this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_MESSAGE, response, 1);
            listener.onResponse(1, lastEvent);
        } else {
            this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_ERROR, Localizer.
                    translate("ID_FAILURE_SENDING_FEEDBACK"), eventCode);
            listener.onResponse(-1, lastEvent);
        }
    }

    public final void progress() {
    }

    /**
     * Reports a failure to the listener
     * @param messageText String
     */
    public final void parseFailed(String messageText) {
        // Every text failure is reported as the feedback failure error with code -1.
        this.lastEvent = new ScreenEvent(ScreenEvent.TYPE_ERROR, Localizer.
                translate("ID_FAILURE_SENDING_FEEDBACK"), -1);
        listener.onResponse(lastEvent.getCode(), lastEvent);
    }

    /**
     * Forwards events with code -87 to the listener
     * @param code int
     * @param e ScreenEvent
     */
    public final void onResponse(int code, ScreenEvent e) {
        // Only code -87 is forwarded. All other codes are dropped.
        if (-87 == code) {
            this.lastEvent = e;
            listener.onResponse(-87, this.lastEvent);
        }
    }
}
