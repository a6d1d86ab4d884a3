/*
 * Base request and response object for the wallet service. The constructor stamps every instance
 * with a fixed version string, the platform name "android", the device model and the system
 * locale. Subclasses such as the OTP and payment objects add their own fields on top. Alongside
 * these sit a request flag, a service type, a member id, an error object and a merchant locale.
 * The device, version and locale fields carry the serializer exclusion annotation from the parser
 * package. Member ids are normalised by their setter.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

import android.content.res.Resources;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;

public class BaseDAO {
    private boolean isRequestPayload;
    private int serviceType;
    private String memberId;
    private String platform;
    @GsonExclusionSerializer
    private String device;
    @GsonExclusionSerializer
    private String versionNo;
    @GsonExclusionSerializer
    private String locale;
    private ErrorDAO error;
    private String merchantLocale;

    /**
     * Every instance, including each subclass instance through the implicit super call, fills
     * these four fields. The locale comes from the system-wide Resources, so it follows the device
     * setting rather than any app-level configuration.
     */
    public BaseDAO() {
        // The numeric literal is turned into its decimal text by string concatenation.
        this.setVersionNo(30402 + "");
        this.setPlatform("android");
        this.setDevice(AndroidDeviceUtil.getDeviceModel());
        this.setLocale(Resources.getSystem().getConfiguration().locale.toString());
    }

    public boolean isRequestPayload() {
        return isRequestPayload;
    }

    public void setRequestPayload(boolean requestPayload) {
        isRequestPayload = requestPayload;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * A non-empty id is returned trimmed; an id the utility reports as empty is returned as
     * stored.
     */
    public String getMemberId() {
        if (!StringFormatUtil.isEmptyString(memberId)) {
            return memberId.trim();
        }
        return memberId;
    }

    /**
     * Non-empty input is trimmed, so " 12345 " is stored as "12345"; input that StringFormatUtil
     * reports as empty is stored as null.
     */
    public void setMemberId(String memberId) {
        if (!StringFormatUtil.isEmptyString(memberId)) {
            this.memberId = memberId.trim();
        } else {
            this.memberId = null;
        }
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public ErrorDAO getError() {
        return error;
    }

    public void setError(ErrorDAO error) {
        this.error = error;
    }

    public String getMerchantLocale() {
        return merchantLocale;
    }

    public void setMerchantLocale(String merchantLocale) {
        this.merchantLocale = merchantLocale;
    }
}
