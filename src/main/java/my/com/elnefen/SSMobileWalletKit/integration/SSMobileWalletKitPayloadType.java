package my.com.elnefen.SSMobileWalletKit.integration;

/**
 * The kind of a payload. Its ordinal travels as the payload's serviceType, so the order is fixed.
 */
public enum SSMobileWalletKitPayloadType {
    SSMobileWalletKitPayloadTypeUnknown,
    SSMobileWalletKitPayloadTypeInit,
    SSMobileWalletKitPayloadTypeBindCard,
    SSMobileWalletKitPayloadTypeOTP,
    SSMobileWalletKitPayloadTypeResendOTP,
    SSMobileWalletKitPayloadTypeSyncData,
    SSMobileWalletKitPayloadTypeInAppPurchase,
    SSMobileWalletKitPayloadTypeRemoveCard,
    SSMobileWalletKitPayloadTypeVoidInAppPurchase,
    SSMobileWalletKitPayloadTypeChargeAppStatus,
    SSMobileWalletKitPayloadTypeActivateCard,
    SSMobileWalletKitPayloadTypeSaveMobileErrorLog
}
