/*
 * Converts RSA keys between several forms and performs RSA encryption with PKCS#1 v1.5 padding.
 * Keys move between PrivateKey/PublicKey objects, Base64 text (PKCS#8 for private keys, X.509 for
 * public keys), an XML form with Base64 Modulus and Exponent elements, and RSAComponent, which
 * holds the raw modulus and exponent bytes. publicKeyFromXml and publicKeyFromComponent both end
 * in publicKeyFromModulusExponent, which builds the key. Encryption and decryption try the default
 * provider, then AndroidOpenSSL, then AndroidKeyStoreBCWorkaround, and raise an error only when
 * the last one fails.
 */
package my.com.elnefen.SSMobileUtilEngine.security.cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.security.RSAComponent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class RsaKeyUtil {

    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    //------------------ KEY ENCODING SECTION ----------//
    public static final String encodePrivateKey(final PrivateKey privateKey) {
        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            // The RSA key factory re-derives the PKCS#8 form; a key it cannot express that way
            // causes InvalidKeySpecException, which is printed, and the method returns null.
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = keyFactory.getKeySpec(privateKey, PKCS8EncodedKeySpec.class);
            return Base64.encodeToString(pkcs8EncodedKeySpec.getEncoded());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeySpecException e2) {
            e2.printStackTrace();
        }

        // Reached only after a printed algorithm or key spec failure, so callers must check for
        // null.
        return null;
    }

    /**
     * Counterpart of parsePublicKey: produces Base64 of the X.509 encoding, or null when the key
     * factory cannot supply that spec.
     */
    public static final String encodePublicKey(final PublicKey publicKey) {
        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            X509EncodedKeySpec x509EncodedKeySpec = keyFactory.getKeySpec(publicKey, X509EncodedKeySpec.class);
            return Base64.encodeToString(x509EncodedKeySpec.getEncoded());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeySpecException e2) {
            e2.printStackTrace();
        }

        return null;
    }


    //------------------ KEY generation SECTION ----------//
    public static final KeyPair generateKeyPair() {
        return generateKeyPair(2048);
    }

    public static final KeyPair generateKeyPair(final int size) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
            // A size the provider does not support makes initialize throw, and the error is
            // reported as IllegalArgumentException wrapping the cause.
            generator.initialize(size, new SecureRandom());
            return generator.generateKeyPair();
        } catch (final Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    //------------------ KEY parsing SECTION ----------//
    public static final PublicKey publicKeyFromXml(final String modulusExponentXml) {
        try {
            final RSAComponent rsaComponent = new RSAComponent();
            final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // do not resolve external entities from the supplied XML
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final SAXParser saxParser = saxParserFactory.newSAXParser();
            // The string is turned into bytes with the platform default charset, and the anonymous
            // handler fills rsaComponent as parsing proceeds.
            saxParser.parse(new ByteArrayInputStream(modulusExponentXml.getBytes()), new DefaultHandler() {
                // These flags mark that the next characters callback belongs to the element just
                // opened; each flag is cleared after its first chunk, so only that chunk is
                // decoded.
                private boolean inModulus = false;
                private boolean inExponent = false;

                @Override
                public void characters(char ch[], int start, int length) throws SAXException {
                    if (inModulus) {
                        rsaComponent.setModulus(Base64.decode(new String(ch, start, length)));
                        inModulus = false;
                    } else if (inExponent) {
                        rsaComponent.setExponent(Base64.decode(new String(ch, start, length)));
                        inExponent = false;
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    // Matches on the qualified name, ignoring case, so modulus or MODULUS also
                    // match; the name of the enclosing element is not checked.
                    if (qName.equalsIgnoreCase("Modulus")) {
                        inModulus = true;
                    } else if (qName.equalsIgnoreCase("Exponent")) {
                        inExponent = true;
                    }
                }
            });
            // A missing element leaves whatever RSAComponent holds by default; a null value is
            // rejected by publicKeyFromModulusExponent, and that error is wrapped as
            // RuntimeException("parse xml failed").
            return publicKeyFromComponent(rsaComponent);
        } catch (Exception e) {
            throw new RuntimeException("parse xml failed", e);
        }
    }

    /**
     * Unpacks the raw modulus and exponent bytes and applies the same null checks and sign
     * handling as publicKeyFromModulusExponent.
     */
    public static final PublicKey publicKeyFromComponent(RSAComponent rsaComponent) {
        if (rsaComponent == null) {
            throw new IllegalArgumentException("rsaComponent must not be null");
        }

        return publicKeyFromModulusExponent(rsaComponent.getModulus(), rsaComponent.getExponent());
    }

    /**
     * Gets a public key from the modulus and exponent components.
     *
     * @param modulus  The modulus component
     * @param exponent The modulus exponent
     * @return The public key
     */
    public static final PublicKey publicKeyFromModulusExponent(byte[] modulus, byte[] exponent) {
        if (modulus == null || exponent == null) {
            throw new IllegalArgumentException("modulus and exponent must not be null");
        }

        // if msb of modulus is 1, then need to prepend a 0 byte.
        if ((modulus[0] & 0x80) > 0) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(0);
            try {
                os.write(modulus);
            } catch (IOException e) {
                // can't fail
            }

            modulus = os.toByteArray();
        }

        BigInteger modulusBigInt = new BigInteger(modulus);
        // The exponent is read as given; for example, the common bytes 01 00 01 give 65537.
        BigInteger exponentBigInt = new BigInteger(exponent);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            KeySpec keySpec = new RSAPublicKeySpec(modulusBigInt, exponentBigInt);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            // Values that the factory rejects as an RSA public key spec surface as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }


    public static final PrivateKey parsePrivateKey(final String encodedString) {
        final byte[] decodedString = Base64.decode(encodedString);
        final PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(decodedString);
        PrivateKey privateKey = null;

        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            //Clean the input byte array
            Arrays.fill(decodedString, (byte) 0);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeySpecException e2) {
            e2.printStackTrace();
        }

        // Null when the key factory rejects the decoded bytes as an RSA PKCS#8 key; the failure is
        // only printed.
        return privateKey;
    }


    /**
     * Counterpart of encodePublicKey: expects Base64 of X.509 bytes and returns null when they do
     * not form a valid RSA public key.
     */
    public static final PublicKey parsePublicKey(final String encodedString) {
        final byte[] decodedString = Base64.decode(encodedString);
        final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decodedString);
        PublicKey publicKey = null;

        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeySpecException e2) {
            e2.printStackTrace();
        }

        return publicKey;
    }

    public static final RSAComponent componentFromPublicKey(final PublicKey publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            RSAPublicKeySpec publicKeySpec = keyFactory.getKeySpec(publicKey, RSAPublicKeySpec.class);

            final RSAComponent rsaComponent = new RSAComponent();
            // toByteArray gives the minimal two's-complement form, so a modulus whose top bit is
            // set gains a leading 00 byte. publicKeyFromModulusExponent accepts this unchanged
            // because that first byte has no high bit.
            rsaComponent.setModulus(publicKeySpec.getModulus().toByteArray());
            rsaComponent.setExponent(publicKeySpec.getPublicExponent().toByteArray());
            return rsaComponent;
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }


    //------------------ ENCRYPT /Decrypt SECTION ----------//

    public static final byte[] encryptWithKeyPair(KeyPair keyPair, byte[] data) {
        // Encrypts for the holder of this pair's private key, and decryptWithKeyPair reverses it.
        PublicKey publicKey = keyPair.getPublic();
        return encryptWithPublicKey(publicKey, data);
    }


    public static final byte[] decryptWithKeyPair(KeyPair keyPair, byte[] data) {
        PrivateKey privateKey = keyPair.getPrivate();
        return decryptWithPrivateKey(privateKey, data);
    }

    /**
     * PKCS#1 v1.5 padding limits data to the modulus length minus 11 bytes, for example 245 bytes
     * for a 2048-bit key. Longer input fails on every provider and ends as
     * IllegalArgumentException.
     */
    public static final byte[] encryptWithPublicKey(final PublicKey publicKey, byte[] data) {
        try {
            // The default provider comes first; its exception is discarded so that the named
            // providers can be tried next.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // ignored
        }

        try {
            return encryptWithProvider(publicKey, data, CipherConstants.PROVIDER_ANDROID_OPENSSL);
        } catch (Exception e) {
            // ignored
        }

        try {
            // Only the exception from this last attempt is reported; the causes from the earlier
            // attempts are not kept.
            return encryptWithProvider(publicKey, data, CipherConstants.PROVIDER_KEYSTORE_WORKAROUND);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * getInstance with a provider name throws NoSuchProviderException when that provider is not
     * installed; the error is wrapped so the caller can move on or report it.
     */
    private static final byte[] encryptWithProvider(final PublicKey publicKey, byte[] data, String providerName) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION, providerName);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static final byte[] decryptWithProvider(final PrivateKey privateKey, byte[] data, String providerName) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION, providerName);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Uses the same provider order as encryptWithPublicKey. A wrong key or damaged ciphertext
     * makes every attempt fail, and the failure from the last provider is the one reported.
     */
    public static final byte[] decryptWithPrivateKey(final PrivateKey privateKey, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // ignored
        }

        try {
            return decryptWithProvider(privateKey, data, CipherConstants.PROVIDER_ANDROID_OPENSSL);
        } catch (Exception e) {
            // ignored
        }

        try {
            return decryptWithProvider(privateKey, data, CipherConstants.PROVIDER_KEYSTORE_WORKAROUND);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Produces the XML that publicKeyFromXml reads back. The modulus may carry a leading 00 byte
     * from toByteArray, which publicKeyFromModulusExponent accepts.
     */
    public static final String publicKeyToXml(final PublicKey publicKey) {
        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            RSAPublicKeySpec publicKeySpec = keyFactory.getKeySpec(publicKey, RSAPublicKeySpec.class);

            return String.format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent></RSAKeyValue>",
                    Base64.encodeToString(publicKeySpec.getModulus().toByteArray()),
                    Base64.encodeToString(publicKeySpec.getPublicExponent().toByteArray()));
        } catch (Exception e) {
            // Covers a missing RSA factory and a key that cannot be expressed as an
            // RSAPublicKeySpec.
            throw new RuntimeException(e);
        }
    }
}
