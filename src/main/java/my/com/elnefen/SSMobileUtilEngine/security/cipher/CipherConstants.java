/*
 * Package-private constants for the cipher classes: provider names, and one default IV that AES
 * uses whole and DESede cuts to 8 bytes.
 */
package my.com.elnefen.SSMobileUtilEngine.security.cipher;

import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;

final class CipherConstants {

    // Provider
    static final String PROVIDER_BC = "BC";
    static final String PROVIDER_ANDROID_OPENSSL = "AndroidOpenSSL";
    static final String PROVIDER_KEYSTORE_WORKAROUND = "AndroidKeyStoreBCWorkaround";

    static final byte[] DEFAULT_IV = HexUtil.decode("736F667473706163657061796D656E74");
}
