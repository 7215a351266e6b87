package unnamed;

import java.util.Hashtable;

public class Event {
	ParseHandler listener;

	int requestNumber;
	int errorCode;
	int status;

	public String queryString;
	String url;
	volatile boolean canceled;

	private Hashtable headers;

	Event nextRequest;

	/**
	 * Both url and listener must be non-null, or NullPointerException is thrown before any field
	 * is set; the last argument is not stored.
	 */
	public Event(String url, ParseHandler listener, String queryString, int requestNumber, boolean unused) {
		if ((url != null) && (listener != null)) {
			this.headers = new Hashtable();
			this.listener = listener;
			this.requestNumber = requestNumber;
			this.queryString = queryString;
			this.url = url;
			return;
		}
		throw new NullPointerException("The url or the listener is null!!");
	}

	public final void cancel() {
		System.err.println((new StringBuffer()).append("Request: ").append(this.requestNumber).append(" is canceled!").toString());
		// canceled is volatile, so other threads see it; it is set before the listener is told
		// that it is canceled.
		canceled = true;
		listener.requestCanceled();
	}

	/**
	 * If parse throws, the listener gets the exception message through parseFailed and
	 * requestDone is skipped.
	 */
	public void onResponse(ElementData response) {
		try {
			listener.parse(response);
		}
		catch (Exception ex) {
			listener.parseFailed(ex.getMessage());
			return;
		}
		listener.requestDone(response);
	}

	public void requestDone(ElementData response, boolean saveLastHit) {
		System.err.println((new StringBuffer()).append("HttpRequest - requestDone(HttpResponse response,boolean saveLastHit) - saveLastHit=").append(false).toString());
	}

	public final void putHeader(String k, String v) {
		headers.put(k, v);
	}

	public final Hashtable getHeaders() {
		return headers;
	}

	final void fail() {
		listener.requestFailed(requestNumber, errorCode);
	}

}
