/*
 * Wraps one vehicle record made of two JSON objects. The first holds fields the app sets itself:
 * car number, ID number, nickname, request token and link flag. The second holds detail attached
 * later through setCarData. While no detail is attached, every detail getter returns a fixed
 * default (empty string, false, zero, or a type or status constant), and isDataReady tells the two
 * cases apart. The IdentityId code from the detail drives the user-category checks, and those
 * checks pick the icon resource. The display-name methods combine the nickname and the car number.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import com.weltero.etc.R;

import java.util.Locale;

import org.json.JSONObject;

public class CarInfo
{
  /**
   * Identity codes are compared case-insensitively against the IdentityId field by isETagUser,
   * isBillingUser and getCarIdentityImgResID.
   */
  public static final String CAR_IDENTITY_R = "R";    // 貨車用iCash One卡
  public static final String CAR_IDENTITY_N = "N";    // 非貨車用iCash One卡
  public static final String CAR_IDENTITY_T = "T";    // 貨車用iCash卡
  public static final String CAR_IDENTITY_E = "E";    // 非貨車用iCash卡
  public static final String CAR_IDENTITY_P = "P";    // 信用卡(舊IAVSS)

  public static final String CAR_ACCT_STATUS_P = "P";  // 待發卡
  public static final String CAR_ACCT_STATUS_A = "A";  // 可用
  public static final String CAR_ACCT_STATUS_S = "S";  // 停權
  public static final String CAR_ACCT_STATUS_C = "C";  // 合併歸戶
  public static final String CAR_ACCT_STATUS_T = "T";  // 過戶
  public static final String CAR_ACCT_STATUS_E = "E";  // 移除

  public static final String BANK_ACCT_TYPE_P = "P";   // 待扣款
  public static final String BANK_ACCT_TYPE_C = "C";   // 可用(1.信用卡:驗證授權碼 2.銀行:次月扣款)
  public static final String BANK_ACCT_TYPE_S = "S";   // 停權

  public static final String SHARE_ACC_TYPE_ID_R = "R";    // 非共用戻且為本人所建共有
  public static final String SHARE_ACC_TYPE_ID_M = "M";    // 所建共有
  public static final String SHARE_ACC_TYPE_ID_O = "O";    // 共用戻且為本人所建共有
  public static final String SHARE_ACC_TYPE_ID_C = "C";    // 歸戶授權
  public static final String SHARE_ACC_TYPE_ID_G = "G";    // 歸戶移轉
  public static final String SHARE_ACC_TYPE_ID_B = "B";    // ETC API 歸戶授權
  public static final String SHARE_ACC_TYPE_ID_E = "E";    // ETC API 歸戶移轉
  public static final String SHARE_ACC_TYPE_ID_S = "S";    // HistFillIn
  public static final String SHARE_ACC_TYPE_ID_V = "V";    // V未連結新增
  public static final String CAR_ACCT_STATUS_R = "R";  // 待收回

  /**
   * Within this class only CAR_TYPE_SMALL is used, as the getType result when no detail is
   * attached.
   */
  public static final int CAR_TYPE_SMALL = 3;   // 小車
  public static final int CAR_TYPE_LARGE = 4;   // 大車
  public static final int CAR_TYPE_TRAILER = 5;   // 拖車

  /**
   * getStatus returns CAR_STATUS_NONE only when no detail is attached; a detail object that lacks
   * CarStatus yields 0 instead.
   */
  public static final int CAR_STATUS_NONE = -1;                 // 無狀態
  public static final int CAR_STATUS_SUSPENDED = 1;             // 停權
  public static final int CAR_STATUS_RECALLED = 2;              // 待收回
  public static final int CAR_STATUS_PAYMENT_PAST_DUE = 3;      // 逾期繳費
  public static final int CAR_STATUS_OWE_NOTIFIED = 4;          // 催繳欠費
  public static final int CAR_STATUS_INSUFFICENT_REMAINING = 5; // 餘額不足

  private static final String KEY_CAR_NO = "car_no";
  private static final String KEY_ID_NO = "id_no";
  private static final String KEY_NICKNAME = "nickname";
  private static final String KEY_REQ_TOKEN = "req_token";
  private static final String KEY_IS_LINK = "is_link";

  /**
   * Never null, since both constructors assign an object and the string constructor falls back to
   * an empty one on a parse failure.
   */
  private JSONObject m_joData = null;   // {車牌,身分證號,暱稱,Token,是否連結帳戶}

  /**
   * A null value means the detail is not loaded, and every detail getter checks for it before
   * reading.
   */
  private JSONObject m_joCarData = null;

  public CarInfo()
  {
    m_joData = new JSONObject();
  }

  /**
   * On a parse failure the stored object is empty, so every local getter returns an empty string
   * or false.
   */
  public CarInfo(String strJsonData)
  {
    try
    {
      this.m_joData = new JSONObject(strJsonData);
    }
    catch (Exception excp)
    {
      excp.printStackTrace();
      this.m_joData = new JSONObject();
    }
  }

  /**
   * Each setter writes through setJsonData, so passing a null string removes the key from the
   * Android JSONObject and the matching getter then returns an empty string.
   */
  public void setCarNo(String strCarNo)
  {
    setJsonData(KEY_CAR_NO, strCarNo);
  }

  public void setIDNo(String strIDNo)
  {
    setJsonData(KEY_ID_NO, strIDNo);
  }

  public void setNickname(String strNickname)
  {
    setJsonData(KEY_NICKNAME, strNickname);
  }

  public void setReqToken(String strReqToken)
  {
    setJsonData(KEY_REQ_TOKEN, strReqToken);
  }

  public void setIsLink(boolean bIsLink)
  {
    setJsonData(KEY_IS_LINK, bIsLink);
  }

  public String getCarNo()
  {
    // optString gives an empty string rather than null when the key is missing.
    return m_joData.optString(KEY_CAR_NO);
  }

  public String getIDNo()
  {
    return m_joData.optString(KEY_ID_NO);
  }

  public String getNickname()
  {
    return m_joData.optString(KEY_NICKNAME);
  }

  public String getReqToken()
  {
    return m_joData.optString(KEY_REQ_TOKEN);
  }

  public boolean isLink()
  {
    // False until setIsLink has stored a value.
    return m_joData.optBoolean(KEY_IS_LINK);
  }

  public boolean isDataReady()
  {
    // True once setCarData has been given a non-null object and clearCarData has not run since.
    return (m_joCarData != null);
  }

  public void setCarData(JSONObject joCarData)
  {
    // The reference is stored as given, so later changes to the passed object show through every
    // detail getter.
    this.m_joCarData = joCarData;
  }

  public void clearCarData()
  {
    // After this call the detail getters fall back to their defaults and isDataReady returns
    // false.
    this.m_joCarData = null;
  }

  public String getActiveDate()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    // Detail string getters return an empty string both before data arrives and when the key is
    // missing, so the two cases cannot be told apart from the result.
    return m_joCarData.optString("ActiveTime");
  }

  // 取得車牌終止日
  public String getTerminateDate()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("TerminateTime");
  }

  public String getAccountStatus()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("AccStatusCode");
  }

  // 取得車型(對應圖示)
  public int getType()
  {
    if (m_joCarData == null)
    {
      return CAR_TYPE_SMALL;
    }

    // The default differs by case: CAR_TYPE_SMALL (3) with no detail attached, but 0 when the
    // detail lacks CarType.
    return m_joCarData.optInt("CarType");
  }

  // 是否為 自動同步 帳戶(同步中)
  public boolean isAutoLink()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    // Both conditions must hold: IsAccountLink equal to 1 and an e-tag identity (E, P or T). For
    // example, IsAccountLink 1 with IdentityId "N" gives false.
    return ((m_joCarData.optInt("IsAccountLink") == 1) && isETagUser());
  }

  // 是否為 共用帳戶
  public boolean isInSharedAccount()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    // Any non-zero value counts as true, as in the other integer-flag getters.
    return (0 != m_joCarData.optInt("IsSharedAccount"));
  }

  public String getSharedAccountTypeID()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("ShareAccTypeId");
  }

  public boolean isEParking()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsEParking"));
  }

  public boolean isEParkingBill()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsEParkingBill"));
  }

  // 停車扣款帳戶_銀行名稱
  public String getEParkingBankName()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("EParkingAccBank");
  }

  public String getIdentityID()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("IdentityId");
  }

  public String getDisplayIdentity()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("DisplayIdentity");
  }

  // 待收回
  public boolean isRecall()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsRecall"));
  }

  // 待收回日期
  public String getRecallDate()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("RecallDate");
  }

  // 取得車輛狀態(對應圖示)
  public int getStatus()
  {
    if (m_joCarData == null)
    {
      return CAR_STATUS_NONE;
    }

    return m_joCarData.optInt("CarStatus");
  }

  // 取得試算欠費金額(待繳金)
  public int getTrialBalance()
  {
    if (m_joCarData == null)
    {
      return 0;
    }

    return m_joCarData.optInt("TrialBalance");
  }

  // 取得欠費金額
  public int getOweAmount()
  {
    if (m_joCarData == null)
    {
      return 0;
    }

    return m_joCarData.optInt("OweAmt");
  }

  // 取得逾繳金額
  public int getNonDebitAmount()
  {
    if (m_joCarData == null)
    {
      return 0;
    }

    return m_joCarData.optInt("NoneDebitAmt");
  }

  // 是否超過繳費期限
  public boolean isOverDeadlineOwe()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsOverDeadlineOwe"));
  }

  //是否為欠費使用者
  public boolean isOwe()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsOwe"));
  }

  //是否為欠費通知使用者
  public boolean isOweNotice()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsOweNotice"));
  }

  //是否為催繳欠費後被執行的欠費使用者
  public boolean isExecuteOwe()
  {
    if (m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsExecuteOwe"));
  }

  //加入歸戶日期
  public String getJoinShareAccountDate()
  {
    if (m_joCarData == null)
    {
      return "";
    }

    return m_joCarData.optString("SharedAccountDate");
  }

  // 共用餘額繳費帳戶折價比例
  public int getDiscountPercent()
  {
    if (m_joCarData == null)
    {
      return 0;
    }

    return m_joCarData.optInt("DiscountPerCent");
  }

  // 取得ETAG虛擬帳戶餘額
  public int getAcctBalanceAmt()
  {
    if (m_joCarData == null)
    {
      return 0;
    }

    return m_joCarData.optInt("Balance");
  }

    public boolean isETagFirstQuery()
    {
        if (m_joCarData == null)
        {
            return false;
        }

        return (0 != m_joCarData.optInt("IsEtagFirstQuery"));
    }

  public boolean isLinkedToSmartID()
  {
    if(m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsVehicleLink"));
  }

  // 是否有過繳費紀錄
  public boolean hasPaymentHistory()
  {
    if(m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsPaymentHistory"));
  }

  // 是否需要查詢信用度
  public boolean hasCreditDetail()
  {
    if(m_joCarData == null)
    {
      return false;
    }

    return (0 != m_joCarData.optInt("IsNeedCreditDetail"));
  }

  public boolean isAccountLocked()
  {
    if(m_joCarData == null)
    {
      return false;
    }

    // This field is read as a JSON boolean, not as the 0/1 integer the other flags use, so an
    // integer 1 here reads as false.
    return (m_joCarData.optBoolean("IsAccountLock"));
  }

  public int getDiscountAmt()
  {
    if (m_joCarData == null)
    {
      return 0;
    }

    return m_joCarData.optInt("DiscountAmt");
  }

    public boolean isInBlackList()
    {
      if (m_joCarData == null)
      {
        return false;
      }

      return (0 != m_joCarData.optInt("IsBlacklistOfO"));
    }

  private void setJsonData(String key, Object value)
  {
    try
    {
      // The setters share this write path; if put throws, the stack trace is printed and the value
      // is not stored.
      this.m_joData.put(key, value);
    }
    catch (Exception excp)
    {
      excp.printStackTrace();
    }
  }

  // 是否為電子帳戶(ETC / ETAG Card)
  public boolean isETagUser()
  {
    // The match ignores case, so "e" and "E" both count.
    String strIdentityID = getIdentityID();

    return ((0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_E) ||
        0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_P) ||
        0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_T)));
  }

  // 是否為電子傳票(Virtual Payment)
  public boolean isBillingUser()
  {
    String strIdentityID = getIdentityID();

    return ((0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_N) ||
        0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_R)));
  }

  // 是否為未定義
  public boolean isUndefinedUser()
  {
    // True for empty or unknown codes, which includes every car whose detail is not yet attached,
    // since getIdentityID then returns an empty string.
    return (!isETagUser() && !isBillingUser());
  }

  // 有暱稱顯示暱稱, 否則顯示車牌
  public String getDisplayName()
  {
    String nickname = getNickname();
    // TextUtils.isEmpty treats null and "" alike; with no nickname the car number is shown, and
    // that can itself be empty.
    return (TextUtils.isEmpty(nickname) ? this.getCarNo() : nickname);
  }

  // 顯示 暱稱(車牌)
  public String getDisplayFullName()
  {
    String strCarNo = this.getCarNo();
    String nickname = getNickname();
    // Example: nickname "Home" with car number "AB-1234" gives "Home(AB-1234)"; without a nickname
    // the result is just "AB-1234".
    return (TextUtils.isEmpty(nickname) ? strCarNo : String.format(Locale.getDefault(), "%s(%s)", nickname, strCarNo));
  }

  public int getCarIdentityImgResID()
  {
    // Auto-link is checked first, so an E, P or T car with IsAccountLink 1 gets this icon instead
    // of its identity icon.
    if (isAutoLink())
    {
      return R.drawable.ic_navbar_account_03;
    }

    String strIdentityID = getIdentityID();

    if (0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_E))
    {
      return R.drawable.ic_navbar_account_02;
    }

    if ((0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_N)) ||
        (0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_R)))
    {
      return R.drawable.ic_navbar_account_01;
    }

    if (0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_T))
    {
      return R.drawable.ic_navbar_account_05;
    }

    if (0 == strIdentityID.compareToIgnoreCase(CAR_IDENTITY_P))
    {
      return R.drawable.ic_navbar_account_04;
    }

    // -1 is returned when no identity matches, including the empty identity before detail loads;
    // callers must check for it before using the result as a resource.
    return -1;
  }

  public JSONObject getJsonObj()
  {
    // Returns the live object, not a copy, so changes made by the caller alter this instance; the
    // detail data is not included.
    return m_joData;
  }

  @Override
  public String toString()
  {
    // The locally set fields come first, then the detail object on a new line, but only when
    // detail is attached.
    StringBuilder sb = new StringBuilder(m_joData.toString());
    if (m_joCarData != null)
    {
      sb.append("\n");
      sb.append(m_joCarData.toString());
    }

    return sb.toString();
  }

}
