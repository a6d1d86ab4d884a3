package my.com.elnefen.SSMobileAndroidUtilEngine.js;

/**
 * The outcome of a check digit validation, with the reason when it failed.
 */
public class CheckDigitResponse {

    private boolean valid;
    private String errorMessage;

    public CheckDigitResponse() {
        this(false);
    }

    public CheckDigitResponse(boolean valid) {
        this.valid = valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
