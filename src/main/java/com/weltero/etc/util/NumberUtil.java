package com.weltero.etc.util;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Number parsing and formatting, Taiwan ID number checks and the masks shown for personal data.
 */
public class NumberUtil
{
    /**
     * Masked characters are shown as this character; CustomEditTextEx strips text holding it.
     */
    private static final char MASK_CHAR = '*';

    /**
     * Two-digit codes of the ID number's first letter (A=10 ... Z=33, with I=34 and O=35).
     */
    private static final String ID_LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";

    /**
     * Weights of the ID number's nine digits after the letter code (its tens digit weighs 1 and its
     * units digit 9).
     */
    private static final int[] ID_WEIGHTS = new int[] {8, 7, 6, 5, 4, 3, 2, 1, 1};

    /**
     * 0 for null, empty or non-numeric text.
     */
    public static int stringToInt(String strValue)
    {
        if (TextUtils.isEmpty(strValue))
            return 0;

        try
        {
            return Integer.parseInt(strValue.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * 0 for null, empty or non-numeric text.
     */
    public static double stringToDouble(String strValue)
    {
        if (TextUtils.isEmpty(strValue))
            return 0;

        try
        {
            return Double.parseDouble(strValue.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Digits with an optional sign and decimal part, e.g. "120" or "-3.5".
     */
    public static boolean isNumber(String strValue)
    {
        return strValue != null && strValue.matches("[-+]?\\d+(\\.\\d+)?");
    }

    /**
     * One decimal, half up, e.g. 1.25 gives "1.3" and 12 gives "12.0".
     */
    public static String formatDoubleToOneDecimal(double dValue)
    {
        DecimalFormat format = new DecimalFormat("#0.0");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(dValue);
    }

    /**
     * Six decimals with a dot whatever the locale, as the server reads coordinates.
     */
    public static String coordinateToString(double dValue)
    {
        return String.format(Locale.US, "%.6f", dValue);
    }

    public static boolean isChineseChar(char c)
    {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /**
     * At least one English letter and one digit, and nothing else.
     */
    public static boolean isValidPwdFormat(String strPwd)
    {
        return strPwd != null && strPwd.matches("[A-Za-z0-9]*")
                && strPwd.matches(".*[A-Za-z].*") && strPwd.matches(".*[0-9].*");
    }

    /**
     * National ID card number: a letter, 1 or 2, eight digits, with a valid check digit.
     */
    public static boolean isValidTaiwanCitizenID(String strID)
    {
        if (strID == null || !strID.toUpperCase(Locale.US).matches("[A-Z][12][0-9]{8}"))
            return false;

        return isValidIDCheckSum(strID.toUpperCase(Locale.US), strID.charAt(1) - '0');
    }

    /**
     * Resident certificate number of the old form: two letters (the second A to D), eight digits;
     * the second letter counts with the units digit of its code.
     */
    public static boolean isValidTaiwanResidentID_V1(String strID)
    {
        if (strID == null || !strID.toUpperCase(Locale.US).matches("[A-Z][A-D][0-9]{8}"))
            return false;

        String strUpper = strID.toUpperCase(Locale.US);
        return isValidIDCheckSum(strUpper, (ID_LETTERS.indexOf(strUpper.charAt(1)) + 10) % 10);
    }

    /**
     * Resident certificate number of the new form: a letter, 8 or 9, eight digits.
     */
    public static boolean isValidTaiwanResidentID_V2(String strID)
    {
        if (strID == null || !strID.toUpperCase(Locale.US).matches("[A-Z][89][0-9]{8}"))
            return false;

        return isValidIDCheckSum(strID.toUpperCase(Locale.US), strID.charAt(1) - '0');
    }

    /**
     * strID holds a letter at 0 and digits from 2 on; iSecond is the value of its second place.
     */
    private static boolean isValidIDCheckSum(String strID, int iSecond)
    {
        int iCode = ID_LETTERS.indexOf(strID.charAt(0)) + 10;
        int iSum = (iCode / 10) + (iCode % 10) * 9 + iSecond * ID_WEIGHTS[0];
        for (int i = 2; i < strID.length(); i++)
        {
            iSum += (strID.charAt(i) - '0') * ID_WEIGHTS[i - 1];
        }
        return iSum % 10 == 0;
    }

    /**
     * Keeps iHead leading and iTail trailing characters, masking the rest; a text too short for
     * both keeps only its first character.
     */
    private static String mask(String strValue, int iHead, int iTail)
    {
        if (TextUtils.isEmpty(strValue))
            return "";

        int iLen = strValue.length();
        if (iLen <= iHead + iTail)
        {
            iHead = Math.min(1, iLen - 1);
            iTail = 0;
        }

        StringBuilder sb = new StringBuilder(strValue.substring(0, iHead));
        for (int i = iHead; i < iLen - iTail; i++)
        {
            sb.append(MASK_CHAR);
        }
        sb.append(strValue.substring(iLen - iTail));
        return sb.toString();
    }

    /**
     * e.g. "A123456789" gives "A12345****".
     */
    public static String maskIDNo(String strIDNo)
    {
        return mask(strIDNo, 6, 0);
    }

    /**
     * e.g. "王小明" gives "王*明" and "王明" gives "王*".
     */
    public static String maskName(String strName)
    {
        if (strName != null && strName.length() >= 3)
            return mask(strName, 1, 1);

        return mask(strName, 1, 0);
    }

    /**
     * e.g. "0912345678" gives "0912***678".
     */
    public static String maskPhone(String strPhone)
    {
        return mask(strPhone, 4, 3);
    }

    /**
     * The part before "@" keeps its first two characters, e.g. "abcdef@mail.com" gives
     * "ab****@mail.com".
     */
    public static String maskEmail(String strEmail)
    {
        if (TextUtils.isEmpty(strEmail))
            return "";

        int iAt = strEmail.indexOf('@');
        if (iAt < 0)
            return mask(strEmail, 2, 0);

        return mask(strEmail.substring(0, iAt), 2, 0) + strEmail.substring(iAt);
    }

    /**
     * First six and last four digits stay, e.g. "4311951234567890" gives "431195******7890".
     */
    public static String maskCardNo(String strCardNo)
    {
        return mask(strCardNo, 6, 4);
    }

    /**
     * Groups of four joined by "-", e.g. "431195******7890" gives "4311-95**-****-7890".
     */
    public static String formatCardNo(String strCardNo)
    {
        if (TextUtils.isEmpty(strCardNo))
            return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strCardNo.length(); i += 4)
        {
            if (i > 0)
                sb.append('-');
            sb.append(strCardNo, i, Math.min(i + 4, strCardNo.length()));
        }
        return sb.toString();
    }
}
