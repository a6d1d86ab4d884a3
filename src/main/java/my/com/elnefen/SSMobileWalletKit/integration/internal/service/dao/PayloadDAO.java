package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * The envelope of every payload, request or response: message is the encrypted JSON of a BaseDAO,
 * signature the SHA-256 hex of that JSON, randomId the hex of the 29 random bytes its key is derived
 * from, udid the device's ID (requests only).
 */
public class PayloadDAO {
    private String randomId;
    private String signature;
    private String udid;
    private String message;

    public String getRandomId() {
        return randomId;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
