package my.com.elnefen.SSMobileUtilEngine.common;

public final class StringFormatUtil {

	private StringFormatUtil() {
	}

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmptyString(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * True for one or more digits and nothing else.
	 */
	public static boolean checkNumericFormat(String value) {
		return value != null && value.matches("[0-9]+");
	}

	/**
	 * A card number is 13 to 19 digits whose Luhn check sum is a multiple of 10.
	 */
	public static boolean checkCreditCardNumberFormat(String value) {
		if (!checkNumericFormat(value) || value.length() < 13 || value.length() > 19) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = value.length() - 1; i >= 0; i--) {
			int digit = value.charAt(i) - '0';
			if (doubled) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}
}
