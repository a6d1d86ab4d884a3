package my.com.elnefen.SSMobileUtilEngine.security;

/**
 * The modulus and public exponent of an RSA key, as big-endian bytes.
 */
public class RSAComponent {

	private byte[] modulus;
	private byte[] exponent;

	public byte[] getModulus() {
		return modulus;
	}

	public void setModulus(byte[] modulus) {
		this.modulus = modulus;
	}

	public byte[] getExponent() {
		return exponent;
	}

	public void setExponent(byte[] exponent) {
		this.exponent = exponent;
	}
}
