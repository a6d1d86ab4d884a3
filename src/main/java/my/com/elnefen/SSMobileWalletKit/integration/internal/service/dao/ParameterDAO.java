package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * A setting the server sends with the init response, e.g. "200" the locale.
 */
public class ParameterDAO {
    private String paramId;
    private String paramValue;

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
