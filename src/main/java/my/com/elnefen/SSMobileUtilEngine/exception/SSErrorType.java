package my.com.elnefen.SSMobileUtilEngine.exception;

/**
 * Application errors are raised by the kit itself; business errors come from the server's answer.
 */
public enum SSErrorType {
	SSErrorTypeApplication,
	SSErrorTypeBusiness
}
