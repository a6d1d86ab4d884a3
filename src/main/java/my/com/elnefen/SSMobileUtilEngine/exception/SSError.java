package my.com.elnefen.SSMobileUtilEngine.exception;

/**
 * An error with a domain, a type and a code. The message is what the user is shown, the inner
 * message names the parameter at fault (9002), and the description carries the general text the
 * error was raised with.
 */
public class SSError extends Exception {

	private final String domain;
	private final SSErrorType type;
	private final String code;
	private final String description;
	private String message;
	private final String suggestion;
	private final String innerMessage;
	private String title;

	public SSError(String domain, SSErrorType type, String code, String description, String message, String suggestion, String innerMessage) {
		super(code);
		this.domain = domain;
		this.type = type;
		this.code = code;
		this.description = description;
		this.message = message;
		this.suggestion = suggestion;
		this.innerMessage = innerMessage;
	}

	public String getCode() {
		return code;
	}

	public SSErrorType getType() {
		return type;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInnerMessage() {
		return innerMessage;
	}

	/**
	 * The message when there is one, else the domain, code and any description and suggestion.
	 */
	@Override
	public String toString() {
		if (message != null && message.length() > 0) {
			return message;
		}
		StringBuilder sb = new StringBuilder(domain == null ? "" : domain).append(" [").append(code).append("]");
		if (description != null) {
			sb.append(" ").append(description);
		}
		if (suggestion != null) {
			sb.append(" ").append(suggestion);
		}
		return sb.toString();
	}
}
