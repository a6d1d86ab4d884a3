package com.weltero.etc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the ID number, password and car number checks and of the masks the profile and car
 * pages show and compare.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilTest {

    @Test
    public void idNumberChecksTakeEachFormAndItsCheckDigit() {
        assertTrue(NumberUtil.isValidTaiwanCitizenID("A123456789"));
        assertTrue(NumberUtil.isValidTaiwanCitizenID("b200345679"));
        assertFalse(NumberUtil.isValidTaiwanCitizenID("A123456788"));
        assertFalse(NumberUtil.isValidTaiwanCitizenID("A323456789"));
        assertFalse(NumberUtil.isValidTaiwanCitizenID("A12345678"));
        assertFalse(NumberUtil.isValidTaiwanCitizenID(null));

        assertTrue(NumberUtil.isValidTaiwanResidentID_V1("AA00000009"));
        assertTrue(NumberUtil.isValidTaiwanResidentID_V1("AC12345679"));
        assertFalse(NumberUtil.isValidTaiwanResidentID_V1("AC12345678"));
        assertFalse(NumberUtil.isValidTaiwanResidentID_V1("AE12345679"));
        assertFalse(NumberUtil.isValidTaiwanResidentID_V1("A123456789"));

        assertTrue(NumberUtil.isValidTaiwanResidentID_V2("A800000014"));
        assertTrue(NumberUtil.isValidTaiwanResidentID_V2("F801234564"));
        assertFalse(NumberUtil.isValidTaiwanResidentID_V2("A800000015"));
        assertFalse(NumberUtil.isValidTaiwanResidentID_V2("A123456789"));
    }

    @Test
    public void passwordNeedsLettersAndDigitsOnly() {
        assertTrue(NumberUtil.isValidPwdFormat("abc12345"));
        assertFalse(NumberUtil.isValidPwdFormat("abcdefgh"));
        assertFalse(NumberUtil.isValidPwdFormat("12345678"));
        assertFalse(NumberUtil.isValidPwdFormat("abc1234!"));
    }

    @Test
    public void carNumberStartsWithChineseCharOrNot() {
        assertTrue(NumberUtil.isChineseChar('軍'));
        assertFalse(NumberUtil.isChineseChar('A'));
    }

    @Test
    public void masksHideTheMiddleWithStarsTheSameWayEachTime() {
        assertEquals("A12345****", NumberUtil.maskIDNo("A123456789"));
        assertEquals("王*明", NumberUtil.maskName("王小明"));
        assertEquals("王*", NumberUtil.maskName("王明"));
        assertEquals("0912***678", NumberUtil.maskPhone("0912345678"));
        assertEquals("ab****@mail.com", NumberUtil.maskEmail("abcdef@mail.com"));
        assertEquals("4311-95**-****-7890", NumberUtil.formatCardNo(NumberUtil.maskCardNo("4311951234567890")));
        assertEquals(NumberUtil.maskEmail("abcdef@mail.com"), NumberUtil.maskEmail("abcdef@mail.com"));
        assertEquals("", NumberUtil.maskPhone(""));
    }

    @Test
    public void numbersParseAndFormatAsTheServerAndPagesRead() {
        assertEquals(4311, NumberUtil.stringToInt("4311"));
        assertEquals(0, NumberUtil.stringToInt("12a"));
        assertEquals(0, NumberUtil.stringToInt(null));
        assertEquals(0.0, NumberUtil.stringToDouble("x"), 0);
        assertTrue(NumberUtil.isNumber("120"));
        assertFalse(NumberUtil.isNumber("免費"));
        assertEquals("1.3", NumberUtil.formatDoubleToOneDecimal(1.25));

        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("25.047170", NumberUtil.coordinateToString(25.04717));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
