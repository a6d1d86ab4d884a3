package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * A failure reported in a response (code and message), or the code and encrypted device log of a
 * mobile error log request.
 */
public class ErrorDAO {
    private String code;
    private String message;
    private String encryptedLog;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEncryptedLog(String encryptedLog) {
        this.encryptedLog = encryptedLog;
    }
}
