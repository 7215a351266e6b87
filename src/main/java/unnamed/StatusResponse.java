/*
 * Holds a status reply read from a JSON object: a numeric status, a message and a user code.
 */
package unnamed;

public final class StatusResponse extends Deserializable {
	private int status;
	private String message;
	private String userCode;

	public final void parse(JsonObject json) {
		// The status arrives as a string and is parsed to an int, so a non-numeric value throws
		// NumberFormatException.
		this.setStatus(Integer.parseInt(json.getString("status")));
		this.setMessage(json.getString("message"));
		userCode = json.getString("user_code");
	}

	public final int getStatus() {
		return status;
	}

	public final String getMessage() {
		return message;
	}

	public final String getUserCode() {
		return userCode;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
}
