/*
 * Holds the state of one credit-card ETC transaction: the trade type, the card and bank details,
 * the amounts and the bill lists, filled through setters and read back for display. The trade type
 * constants pick the flow, and isRefill, isPay and isExpressRefill compare against them ignoring
 * case. For pay trades, startCountdown starts a background thread through CountdownRunner that
 * lowers m_lCountdownMillis by one second per tick. m_bRun is the flag that the caller and that
 * thread share to start and stop it. getCurrDateString and getTradeDate use the same date format,
 * year/month-day(weekday).
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import com.weltero.etc.util.CalendarUtil;

import java.util.Calendar;
import java.util.Locale;

public class CreditCardData {

    public static final String TRADE_TYPE_REFILL = "A";    //ETC儲值
    public static final String TRADE_TYPE_PAY = "B";       //ETC繳費
    public static final String TRADE_TYPE_WALLET_EXPRESS_REFILL = "W";  // 行動支付快速儲值

    /**
     * Starts empty, so none of the is* checks match and startCountdown does nothing until
     * setTradeType is called.
     */
    private String                          m_strTradeType = "";
    private String                          m_strSmartToken = "";      //綁定信用卡回傳資料
    private String                          m_strSmartAccount = "";    //綁定信用卡回傳資料
    private String                          m_strIDNo = "";            //綁定信用卡回傳資料
    private String                          m_strCarNo = "";           //快速儲值ETC卡號(如:ETC-888)
    private String                          m_strCardNo = "";           //信用卡卡號
    private String                          m_strCardValidateNo = "";   //信用卡安全碼
    private String                          m_strValidYear = "";        //信用卡到期年份
    private String                          m_strValidMonth = "";       //信用卡到期月份
    private String                          m_strCheckCode = "";
    private String                          m_strCheckCodeSN = "";
    private String                          m_strBankID = "";
    /**
     * Stays null until setTradeDate is called, and getTradeDate reads it without a null check.
     */
    private Calendar                        m_calTradeDate = null;
    private int                             m_iHandleFee = 0;
    private int                             m_iPremium = 0;
    private int                             m_iAmount = 0;
    private String                          m_strBillNoList = "";
    private String                          m_strChargeNoList = "";
    private String                          m_strTransFailMsg = "";
    /**
     * Remaining countdown time in milliseconds; the runner thread subtracts from it and
     * getCountdownMillis reads it.
     */
    private long                            m_lCountdownMillis = 0;
    /**
     * Volatile so that a write from stopCountdown on one thread is seen by the runner loop on
     * another.
     */
    private volatile boolean                m_bRun = false;

    /**
     * Formats the current local date as the year, a slash, CalendarUtil's month/day text and the
     * weekday in parentheses, the same layout getTradeDate uses for the stored trade date.
     */
    public static String getCurrDateString()
    {
        Calendar calender = Calendar.getInstance();
        return String.format(Locale.getDefault(), "%s/%s(%s)",
                calender.get(Calendar.YEAR),
                CalendarUtil.calendarToString(calender, CalendarUtil.DATE_TYPE_MD_SLASH),
                CalendarUtil.calendarToDayOfWeek(calender));
    }

    public String getTradeType()
    {
        return m_strTradeType;
    }

    public String getSmartToken()
    {
        return m_strSmartToken;
    }

    public String getSmartAccount()
    {
        return m_strSmartAccount;
    }

    public String getIDNo()
    {
        return m_strIDNo;
    }

    public String getCarNo()
    {
        return m_strCarNo;
    }

    public String getCCNo()
    {
        return m_strCardNo;
    }

    public String getCardValidateNo()
    {
        return m_strCardValidateNo;
    }

    public String getValidYear()
    {
        return m_strValidYear;
    }

    public String getValidMonth()
    {
        return m_strValidMonth;
    }

    /**
     * Returns an empty string if either part is missing. Otherwise it returns month/two-digit
     * year, with the first two characters of the year dropped, so the year must have at least two
     * characters; e.g. month "05" and year "2027" give "05/27".
     */
    public String getValidDateString()
    {
        String strValidYear = getValidYear();
        String strValidMonth = getValidMonth();
        if(TextUtils.isEmpty(strValidYear) || TextUtils.isEmpty(strValidMonth))
            return "";

        return String.format(Locale.getDefault(), "%s/%s", strValidMonth, strValidYear.substring(2));
    }

    public String getCheckCode()
    {
        return m_strCheckCode;
    }

    public String getCheckCodeSN()
    {
        return m_strCheckCodeSN;
    }

    public String getBankID()
    {
        return m_strBankID;
    }

    /**
     * Needs setTradeDate with a non-null Calendar first, since it reads m_calTradeDate directly.
     */
    public String getTradeDate()
    {
        return String.format(Locale.getDefault(),
                "%s/%s(%s)",
                m_calTradeDate.get(Calendar.YEAR),
                CalendarUtil.calendarToString(m_calTradeDate, CalendarUtil.DATE_TYPE_MD_SLASH),
                CalendarUtil.calendarToDayOfWeek(m_calTradeDate));
    }

    public int getHandleFee()
    {
        return m_iHandleFee;
    }

    public int getPremium()
    {
        return m_iPremium;
    }

    public int getAmount()
    {
        return m_iAmount;
    }

    public String getBillNoList()
    {
        return m_strBillNoList;
    }

    public String getChargeNoList()
    {
        return m_strChargeNoList;
    }

    /**
     * Amount plus handling fee minus premium, e.g. 500 + 15 - 10 = 505.
     */
    public int getGrandTotal()
    {
        return getAmount() + getHandleFee() - getPremium();
    }

    public String getTransResultMsg()
    {
        return m_strTransFailMsg;
    }

    public long getCountdownMillis()
    {
        return m_lCountdownMillis;
    }

    /**
     * The compare ignores case, so "a" also counts as a refill; the trade type must not have been
     * set to null, or this throws.
     */
    public boolean isRefill()
    {
        return m_strTradeType.compareToIgnoreCase(TRADE_TYPE_REFILL) == 0;
    }

    public boolean isPay()
    {
        return m_strTradeType.compareToIgnoreCase(TRADE_TYPE_PAY) == 0;
    }

    public boolean isExpressRefill()
    {
        return m_strTradeType.compareToIgnoreCase(TRADE_TYPE_WALLET_EXPRESS_REFILL) == 0;
    }

    public void setSmartToken(String smartToken)
    {
        m_strSmartToken = smartToken;
    }

    public void setSmartAccount(String smartAccount)
    {
        m_strSmartAccount = smartAccount;
    }

    public void setIDNo(String idNo)
    {
        m_strIDNo = idNo;
    }

    public void setCarNo(String carNo)
    {
        m_strCarNo = carNo;
    }

    public void setCardNo(String cardNo)
    {
        m_strCardNo = cardNo;
    }

    public void setCardValidateNo(String validateNo)
    {
        m_strCardValidateNo = validateNo;
    }

    public void setValidYear(String validYear)
    {
        m_strValidYear = validYear;
    }

    public void setValidMonth(String validMonth)
    {
        m_strValidMonth = validMonth;
    }

    public void setCheckCode(String checkCode)
    {
        m_strCheckCode = checkCode;
    }

    public void setCheckCodeSN(String checkCodeSN)
    {
        m_strCheckCodeSN = checkCodeSN;
    }

    public void setBankID(String bankID)
    {
        m_strBankID = bankID;
    }

    public void setTradeDate(Calendar tradeDate)
    {
        m_calTradeDate = tradeDate;
    }

    public void setHandleFee(int handleFee)
    {
        m_iHandleFee = handleFee;
    }

    public void setPremium(int premium)
    {
        m_iPremium = premium;
    }

    public void setAmount(int amount)
    {
        m_iAmount = amount;
    }

    public void setBillNoList(String billNoList)
    {
        m_strBillNoList = billNoList;
    }

    public void setChargeNoList(String chargeNoList)
    {
        m_strChargeNoList = chargeNoList;
    }

    public void setTransResultMsg(String transFailMsg)
    {
        m_strTransFailMsg = transFailMsg;
    }

    public void setTradeType(String tradeType)
    {
        m_strTradeType = tradeType;
    }

    /**
     * Sets the starting time for the countdown. Set it before startCountdown, because the runner
     * only subtracts from this value.
     */
    public void setCountdownMillis(long millis)
    {
        m_lCountdownMillis = millis;
    }

    /**
     * Starts a thread only for pay trades and only when none is running. It is synchronized so
     * that two calls cannot both see m_bRun as false and start two threads.
     */
    public synchronized void startCountdown()
    {
        if((m_strTradeType.compareToIgnoreCase(CreditCardData.TRADE_TYPE_PAY) != 0) || m_bRun)
            return;

        m_bRun = true;
        new Thread(new CountdownRunner()).start();
    }

    /**
     * Only clears the flag. The runner sees it after its current one-second sleep, so one more
     * tick can still be subtracted.
     */
    public void stopCountdown()
    {
        m_bRun = false;
    }


    // Decrements the remaining millis once per second until it runs out or is stopped
    class CountdownRunner implements Runnable
    {
        /**
         * Used both as the sleep length and as the amount taken off per tick.
         */
        private static final long TASK_INTERVAL = 1000;

        @Override
        public void run()
        {
            while(m_bRun)
            {
                try
                {
                    Thread.sleep(TASK_INTERVAL);

                    // Each tick takes off exactly the interval, e.g. 125000 becomes 124000; time
                    // spent outside the sleep is not counted.
                    m_lCountdownMillis -= TASK_INTERVAL;

                    // Splits the remaining time into minutes and seconds, e.g. 124000 ms is 124 s,
                    // giving 2 minutes and 4 seconds; zero or negative time gives 0 and 0.
                    long lSecond = m_lCountdownMillis / 1000;
                    long lMinute = 0;
                    if(lSecond > 0)
                    {
                        lMinute = (lSecond / 60);
                        lSecond %= 60;
                    }
                    else
                    {
                        lSecond = 0;
                    }

                    String strSecond = lSecond + "";
                    String strMinute = lMinute + "";

                    // Pads each part to two digits, so 2 and 4 become "02" and "04".
                    if(lMinute < 10)
                        strMinute = "0" + strMinute;

                    if(lSecond < 10)
                        strSecond = "0" + strSecond;

                    // Leaves the loop once the time reaches zero or below, even if m_bRun is still
                    // true.
                    if(m_lCountdownMillis <= 0)
                    {
                        break;
                    }

                }
                catch (Exception e)
                {
                    // An exception from the sleep, such as an interrupt, is only printed, and the
                    // loop goes on while m_bRun stays true.
                    e.printStackTrace();
                }
            }
            // Clears the flag on both ways out of the loop, so a later startCountdown can start a
            // new thread.
            m_bRun = false;
        }
    }



}
