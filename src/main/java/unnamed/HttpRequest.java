package unnamed;

import com.telvetor.util.Localizer;

/**
 * HTTP request that adds the language, screen size and session or user
 * parameters to the query string and sets the agent header.
 */
public final class HttpRequest extends Event
{

	public HttpRequest(String url, ParseHandler listener, String queryString, int requestNumber, boolean unused) {
		super(url, listener, queryString, requestNumber, true);

		// Language and screen size are always appended, e.g. "&lang=en&s=240x320".
		this.queryString += "&lang=" + Localizer.getLanguage() + "&s=" + ScreenTransitionCanvas.getScreenWidth() + "x" + ScreenTransitionCanvas.getScreenHeight();
		// With a pending session value and a saved user code it goes as a cookie header; otherwise
		// the user code goes in the query string, using defaultUserCode when none is saved.
		if ((UiConstants.sessionId != null) && (!UiConstants.savedUserCode.equals(""))) {
			System.err.println("Globals.HTTP_SESSION_ID = [hidden]");
			putHeader("cookie", UiConstants.sessionId);
		}
		else {
			System.err.println("sesion is null");
			if (UiConstants.savedUserCode.equals("")) {
				this.queryString += "&uc=" + UiConstants.defaultUserCode + "&ua=" + UiConstants.platform;
			}
			else {
				this.queryString += "&uc=" + UiConstants.savedUserCode + "&ua=" + UiConstants.platform;
			}
		}
		// Runs after all parameters are appended, so the lookup uses the final query string; its
		// result is not used.
		NetworkCache.getInstance().isCached(this.queryString);
		putHeader("milavel-agent", UiConstants.userAgent);
	}

	@Override
	public final void requestDone(ElementData response, boolean saveLastHit) {
		super.onResponse(response);
	}

	@Override
	public final void onResponse(ElementData response) {
		super.onResponse(response);
	}
}
