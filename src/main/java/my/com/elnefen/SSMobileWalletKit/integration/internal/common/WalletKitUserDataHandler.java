/*
 * Keeps per-user wallet data in two SharedPreferences suites through StorageUtil: display settings
 * in USER_SETTING, and the DMK, UDID, member ID and card list in USER. Every read and write passes
 * a user data key fetched fresh from WalletKitKeyHandler, and key failures surface as SSError
 * 9001. updateUserData binds storage to a member: it registers the application key and, when the
 * member changes or no key exists, wipes USER, resets keys and saves the member ID and UDID. Card
 * changes read the whole list, edit it and write it back through setCardList.
 * updateUserParamSetting maps server parameters onto the four settings.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.StorageUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.security.WalletKitKeyHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BarcodeDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.CardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ParameterDAO;
import my.com.elnefen.SSMobileWalletKit.util.InvalidInitException;
import my.com.elnefen.SSMobileWalletKit.util.KeystoreResetException;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;

public class WalletKitUserDataHandler
{
	//Singleton i/f
	private static volatile WalletKitUserDataHandler instance = null;
	/**
	 * Public, yet guarded: JUnit's Assert throws when an instance already exists, so direct
	 * construction only succeeds before getInstance has created one.
	 */
	public WalletKitUserDataHandler()
	{
		Assert.assertTrue("Duplication of singleton instance",
				instance == null);
	}
	/**
	 * Double-checked locking over the volatile field. The unlocked read skips the lock once the
	 * instance exists, and the second check inside the lock stops two threads from both
	 * constructing, which the constructor's assertion would reject.
	 */
	public static final WalletKitUserDataHandler getInstance()
	{
		if(instance == null)
		{
			synchronized(WalletKitUserDataHandler.class)
			{
				if(instance == null)
				{
					instance = new WalletKitUserDataHandler();
				}//END if
			}//END synchronized
		}//END if

		return(instance);
	}//getInstance

	//Private Attributes
	private String securedUdid = null;
	/**
	 * In-memory copies of the stored member ID and UDID, filled lazily by the getters and dropped
	 * by clearUserData. An empty value counts as not cached.
	 */
	private String securedMemberID = null;

	/*
	 * The suite name of the SharedPreferences storage
	 */
	private static final String USER_SETTING = "SSMOBILEWALLETKIT_USER_SETTING";
	//Keys
	private static final String KEY_DEFAULT_LOCALE = "KEY_DEFAULT_LOCALE";
	private static final String KEY_ENABLE_GEO_LOCATION = "KEY_ENABLE_GEO_LOCATION";
	private static final String KEY_HIDE_BANK_LOGO = "KEY_HIDE_BANK_LOGO";
	private static final String KEY_HIDE_REMINDER = "KEY_HIDE_REMINDER";
	private static final String KEY_LOCATION_REMINDER_STATUS = "KEY_LOCATION_REMINDER_STATUS";

	/*
	 * The suite name of the SharedPreferences storage
	 */
	private static final String USER = "SSMOBILEWALLETKIT_USER";
	//Keys
	private static final String KEY_DMK = "KEY_DMK";
	private static final String KEY_UDID = "KEY_UDID";
	private static final String KEY_MEMBERID = "KEY_MEMBERID";
	private static final String KEY_CARD_LIST = "KEY_CARD_LIST";

	/**
	 * Each accessor passes the current user data key to StorageUtil, so any read or write can fail
	 * with SSError 9001 when WalletKitKeyHandler cannot supply the key.
	 */
	public String getUserDefaultLocale() throws SSError
	{
		return StorageUtil.SharedPreferences.getString(USER_SETTING, KEY_DEFAULT_LOCALE, getUserDataKey());
	}//getUserDefaultLocale

	public void setUserDefaultLocale(String defaultLocale) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER_SETTING, KEY_DEFAULT_LOCALE, defaultLocale, getUserDataKey());
	}

	public boolean isEnableGeoLocation() throws SSError
	{
		// Boolean.valueOf(String) yields true only for "true" in any case, so a flag never
		// written, or any other stored text, reads as false.
		return Boolean.valueOf(StorageUtil.SharedPreferences.getString(USER_SETTING, KEY_ENABLE_GEO_LOCATION, getUserDataKey()));
	}//isEnableGeoLocation

	public void setEnableGeoLocation(boolean isEnableGeoLocation) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER_SETTING, KEY_ENABLE_GEO_LOCATION, String.valueOf(isEnableGeoLocation), getUserDataKey());
	}

	public boolean isHideBankLogo() throws SSError
	{
		return Boolean.valueOf(StorageUtil.SharedPreferences.getString(USER_SETTING, KEY_HIDE_BANK_LOGO, getUserDataKey()));
	}//isHideBankLogo

	public void setHideBankLogo(boolean isHideBankLogo) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER_SETTING, KEY_HIDE_BANK_LOGO, String.valueOf(isHideBankLogo), getUserDataKey());
	}

	public boolean isHideReminder() throws SSError
	{
		// Reads false until something is stored, even though updateUserParamSetting defaults this
		// flag to true when no 203 parameter arrives.
		return Boolean.valueOf(StorageUtil.SharedPreferences.getString(USER_SETTING, KEY_HIDE_REMINDER, getUserDataKey()));
	}//isHideReminder

	public void setHideReminder(boolean isHideReminder) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER_SETTING, KEY_HIDE_REMINDER, String.valueOf(isHideReminder), getUserDataKey());
	}

	public boolean isShowFirstLocationReminder() throws SSError
	{
		return Boolean.valueOf(StorageUtil.SharedPreferences.getString(USER_SETTING, KEY_LOCATION_REMINDER_STATUS, getUserDataKey()));
	}//isShowFirstLocationReminder

	public void setShowFirstLocationReminder(boolean isFirstLocationReminder) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER_SETTING, KEY_LOCATION_REMINDER_STATUS, String.valueOf(isFirstLocationReminder), getUserDataKey());
	}

	public String getDMK() throws SSError
	{
		return StorageUtil.SharedPreferences.getString(USER, KEY_DMK, getUserDataKey());
	}//getDMK

	public void setDMK(String securedDMK) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER, KEY_DMK, securedDMK, getUserDataKey());
	}

	public String getUdid() throws SSError
	{
		// Storage is read only while the cache is empty. After setUdid or a first non-empty read,
		// this returns the field without touching SharedPreferences.
		if (StringFormatUtil.isEmptyString(securedUdid))
		{
			securedUdid = StorageUtil.SharedPreferences.getString(USER, KEY_UDID, getUserDataKey());
		}

		return(securedUdid);
	}//getUdid

	public void setUdid(String securedUdid) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER, KEY_UDID, securedUdid, getUserDataKey());
		// The cache is updated only after the store call returns. If getUserDataKey throws, the
		// field keeps its old value.
		this.securedUdid = securedUdid;
	}

	public String getMemberID() throws SSError
	{
		if (StringFormatUtil.isEmptyString(securedMemberID))
		{
			securedMemberID = StorageUtil.SharedPreferences.getString(USER, KEY_MEMBERID, getUserDataKey());
		}

		return(securedMemberID);
	}//getMemberID

	public void setMemberID(String securedMemberID) throws SSError
	{
		StorageUtil.SharedPreferences.setString(USER, KEY_MEMBERID, securedMemberID, getUserDataKey());
		this.securedMemberID = securedMemberID;
	}

	public List<CardDAO> getCardList() throws SSError
	{
		// Decoded with CardDAO's class name as the element type, then copied into a new typed
		// list. A null result from storage is passed on as null rather than as an empty list.
		List<Object>	objectList = StorageUtil.SharedPreferences.getArrayObject(USER, KEY_CARD_LIST, CardDAO.class.getName(), getUserDataKey());

		if ((objectList != null))
		{
			List<CardDAO>	cardList = new ArrayList<CardDAO>();
			for (Object obj : objectList)
			{
				cardList.add((CardDAO)obj);
			}

			return(cardList);
		}

		return(null);
	}//getCardList

	public void setCardList(List<CardDAO> cardList) throws SSError
	{
		// A null list is not written, so storage keeps whatever list it already held.
		if (cardList != null)
		{
			int index = 0;
			for (CardDAO cardDAO : cardList)
			{
				// Sorts each card's barcodes by expiry in place before saving, so later reads get
				// them earliest first.
				sortBarcodeList(cardDAO.getBarcodeList());

				//Clear the masked PAN/issuer/expiry data before saving
				cardDAO.setMaskedPan(null);
				cardDAO.setIssuerName(null);
				cardDAO.setExpiryDate(null);

				// The CardDAO objects passed in are themselves altered, so a caller's card object
				// has lost its masked PAN, issuer and expiry once it has been saved.
				cardList.set(index, cardDAO);

				++index;
			}//END for

			// The whole list replaces the stored one under KEY_CARD_LIST. An empty list is written
			// too, which is how removing the last card empties storage.
			StorageUtil.SharedPreferences.setArrayObject(USER, KEY_CARD_LIST, cardList, getUserDataKey());
		}
	}//setCardList

	public CardDAO getCard(String cardID) throws SSError
	{
		List<CardDAO> cardList = getCardList();
		// Matching ignores case, so "ab12" finds a card stored as "AB12". The first match wins,
		// and a null list or an empty ID returns null.
		if ((cardList != null) && (!StringFormatUtil.isEmptyString(cardID)))
		{
			for (CardDAO czCardDAO : cardList)
			{
				if (czCardDAO.getCardId().equalsIgnoreCase(cardID))
				{
					return(czCardDAO);
				}
			}//END for
		}

		return(null);
	}//getCard

	public void addCard(CardDAO cardDAO) throws SSError
	{
		// Loaded before the null check, so even a null card costs a storage read and may raise
		// 9001, though nothing is then written.
		List<CardDAO> cardList = getCardList();

		if (cardDAO != null)
		{
			boolean updateExistCard = false;

			if (cardList != null)
			{
				int index = 0;
				for (CardDAO existCardDAO : cardList)
				{
					// A stored card whose ID equals the new one, ignoring case, is replaced in its
					// slot so list order is kept. Otherwise the new card is appended at the end.
					if (existCardDAO.getCardId().equalsIgnoreCase(cardDAO.getCardId()))
					{
						cardList.set(index, cardDAO);
						updateExistCard = true;
						break;
					}//END if

					++index;
				}//END for
			}//END if
			else
			{
				cardList = new ArrayList<CardDAO>();
			}

			if (!updateExistCard)
			{
				cardList.add(cardDAO);
			}

			// Saving through setCardList also sorts barcodes and clears the display fields of
			// every card, including the one just added.
			setCardList(cardList);
		}//END if
	}//addCard

	public void removeCard(String cardID) throws SSError
	{
		List<CardDAO> cardList = getCardList();

		// A null ID leaves storage untouched. A null stored list reaches setCardList unchanged,
		// where null is not written.
		if (cardID != null)
		{
			if ((cardList != null) && (cardList.size() > 0))
			{
				for (int i=0; i<cardList.size(); i++)
				{
					// Compares ignoring case, as getCard and addCard do.
					if (cardID.equalsIgnoreCase(cardList.get(i).getCardId()))
					{
						cardList.remove(i);
					}
				}//END for
			}//END if

			setCardList(cardList);
		}//END if
	}//removeCard

	/**
	 * Compares exactly and case-sensitively, unlike card IDs. Any SSError from reading the stored
	 * ID is swallowed and reported as false, as is an empty argument.
	 */
	public boolean isMemberIDExisting(String strMemberID)
	{
		try
		{
			if (!StringFormatUtil.isEmptyString(strMemberID))
			{
				String securedMemberID = getMemberID();
				if(strMemberID.equals(securedMemberID))
				{
					return(true);
				}//END if
			}//END if
		}//END try
		catch (SSError se)
		{
			//Do nothing here
		}//END catch
		
		return(false);
	}//isMemberIDExisting

	public void clearUserData()
	{
		// Only USER is passed, so USER_SETTING values are not touched here. Both caches are reset
		// so the next getter goes back to storage.
		StorageUtil.SharedPreferences.clearAll(USER);
		securedMemberID = null;
		securedUdid = null;
	}//clearUserData

	public void updateUserData(String applicationKey, String memberID) throws SSError
	{
		// Set first, before the key handler is asked for the user data key below.
		WalletKitKeyHandler.getInstance().setApplicationKey(applicationKey);

		//Prepare
		boolean bResetMemberIDAndUDID = true;
		// Filled only when a different member is found under a usable key, so the existing UDID is
		// carried over to the new member instead of generating one.
		String savedUDID = null;

		try
		{
			String userDataKey = WalletKitKeyHandler.getInstance().getUserDataKey();
			// An empty key leaves the reset flag true and savedUDID null, so a new random UDID is
			// made below.
			if (!StringFormatUtil.isEmptyString(userDataKey))
			{
				String strSavedMemberID = StorageUtil.SharedPreferences.getString(USER, KEY_MEMBERID, userDataKey);
				// Example: stored "M1" with memberID "M1" skips the reset entirely. Stored "M1"
				// with memberID "M2" keeps the old UDID but resets the keys and the member ID.
				if((!StringFormatUtil.isEmptyString(strSavedMemberID)) && (memberID.equals(strSavedMemberID)))
				{
					bResetMemberIDAndUDID = false;
				}//END if
				else
				{
					savedUDID = StorageUtil.SharedPreferences.getString(USER, KEY_UDID, userDataKey);
				}
			}//END if
		}//END try
		catch (InvalidInitException iie)
		{
			if ((WalletKitAPI.getLogger() != null) && (WalletKitAPI.getLogger().isDebugEnabled()))
			{
				WalletKitAPI.getLogger().debug("Check user data existence error : " + iie.getClass().getSimpleName());
			}//END if
			// Init failure aborts with 9001 before any stored data is changed.
			throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
					"9001", null, null, null, null);
		}//END catch
		catch (KeystoreResetException kre)
		{
		}//END catch

		//Prepare reset ?
		if (bResetMemberIDAndUDID)
		{
			// A KeystoreResetException above is swallowed, leaving the flag true and savedUDID
			// null, so a reset keystore leads to a full reset with a fresh UDID.
			try
			{
				//Wipe old data from storage
				clearUserData();

				//Generate random UDID
				if (StringFormatUtil.isEmptyString(savedUDID))
				{
					// Twenty random bytes, hex-encoded, become the new UDID when none could be
					// carried over.
					byte[] bRandBytes = CryptoUtil.generateRandomBytes(20);
					savedUDID = HexUtil.encodeToString(bRandBytes);
				}//END if

				//Reset all the keys
				WalletKitKeyHandler.getInstance().resetAllKeys(applicationKey, savedUDID);

				//Save member ID/udid
				WalletKitUserDataHandler.getInstance().setMemberID(memberID);
				// Runs only if resetAllKeys returned normally. If it throws InvalidInitException
				// or KeystoreResetException, both saves are skipped and error 9001 is thrown.
				WalletKitUserDataHandler.getInstance().setUdid(savedUDID);
			}//END try
			catch(InvalidInitException InvalidInitException)
			{
				throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
						"9001", null, null, null, null);
			}//END catch
			catch(KeystoreResetException KeystoreResetException)
			{
				throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
						"9001", null, null, null, null);
			}//END catch
		}//END if
	}//updateUserData

	public void updateUserCardData(String memberID, CardDAO cardDAO) throws SSError
	{
		//Parameter chk
		if ((!StringFormatUtil.isEmptyString(memberID)) && (cardDAO != null))
		{
			// Compared case-sensitively against the cached or stored member ID. A mismatch,
			// including no stored ID, raises 9003 and leaves the card list alone. An empty
			// memberID or a null card does nothing.
			String savedMemberID = getMemberID();
			if(memberID.equals(savedMemberID))
			{
				addCard(cardDAO);
			}
			else
			{
				throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
						"9003", null, null, null, null);
			}
		}//END if
	}//updateUserCardData

	public void updateUserParamSetting(List<ParameterDAO> paramList) throws SSError
	{
		String strLocale = null;
		boolean isEnableGeo = false;
		boolean isHideBankLogo = false;
		boolean isHideReminder = true;

		if (paramList != null)
		{
			for (ParameterDAO parameterDAO : paramList)
			{
				// IDs match ignoring case, and a later entry with the same ID overrides an earlier
				// one. Unknown IDs are ignored.
				if(parameterDAO.getParamId().equalsIgnoreCase("200"))
				{
					strLocale	= parameterDAO.getParamValue();
				}//END if
				else if(parameterDAO.getParamId().equalsIgnoreCase("201"))
				{
					// Only "1" enables this. "0", "true" or any other value leaves it false.
					isEnableGeo	= parameterDAO.getParamValue().equalsIgnoreCase("1");
				}//END if
				else if(parameterDAO.getParamId().equalsIgnoreCase("202"))
				{
					isHideBankLogo = parameterDAO.getParamValue().equalsIgnoreCase("1");
				}//END if
				else if(parameterDAO.getParamId().equalsIgnoreCase("203"))
				{
					//A value of "1" turns the reminder on, so it is not hidden
					isHideReminder = !parameterDAO.getParamValue().equalsIgnoreCase("1");
				}//END if
			}//END for
		}//END if

		// Example: params 200="en" and 201="1" with no app locale store "en", geo on, logo shown
		// and reminder hidden. With app locale "ms", the stored locale becomes "ms" whatever 200
		// said.
		String strAppLocale = WalletKitApplicationState.getInstance().getConfig().getApplicationLocale();
		if (StringFormatUtil.isEmptyString(strAppLocale))
		{
			//Case : If returned parameter locale is empty, default locale to zh-Hant (traditional locale)!
			if(StringFormatUtil.isEmptyString(strLocale))
			{
				strLocale = "zh-Hant";
			}//END if
		}//END if
		else
		{
			//Case : If pass in locale is valid, use pass in value as default locale in parameter setting
			strLocale = strAppLocale;
		}//END else

		// All four settings are written on every call, so a parameter absent from the list is
		// reset to its default rather than kept.
		WalletKitUserDataHandler.getInstance().setUserDefaultLocale(strLocale);
		WalletKitUserDataHandler.getInstance().setEnableGeoLocation(isEnableGeo);
		WalletKitUserDataHandler.getInstance().setHideBankLogo(isHideBankLogo);
		WalletKitUserDataHandler.getInstance().setHideReminder(isHideReminder);
	}//updateUserParamSetting

	//Private methods
	private String getUserDataKey() throws SSError
	{
		try
		{
			// Fetched on each call rather than cached, so keys reset by updateUserData take effect
			// for the next read or write.
			return(WalletKitKeyHandler.getInstance().getUserDataKey());
		}//END try
		catch (InvalidInitException iie)
		{
			if ((WalletKitAPI.getLogger() != null) && (WalletKitAPI.getLogger().isDebugEnabled()))
			{
				WalletKitAPI.getLogger().debug("Check user data existence error : " + iie.getClass().getSimpleName());
			}//END if
			// Both key exceptions collapse into the same 9001 error. Only the debug log records
			// which one occurred.
			throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
					"9001", null, null, null, null);
		}//END catch
		catch (KeystoreResetException kre)
		{
			if ((WalletKitAPI.getLogger() != null) && (WalletKitAPI.getLogger().isDebugEnabled()))
			{
				WalletKitAPI.getLogger().debug("Check user data existence error : " + kre.getClass().getSimpleName());
			}//END if
			throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
					"9001", null, null, null, null);
		}//END catch
	}//getUserDataKey

	private void sortBarcodeList(List<BarcodeDAO> barcodeList)
	{
		// Null or empty lists are left as they are.
		if ((barcodeList != null) && (barcodeList.size() > 0))
		{
			Collections.sort(barcodeList, new Comparator<BarcodeDAO>()
			{
				@Override
				public int compare(BarcodeDAO lhs, BarcodeDAO rhs)
				{
					// Each expiry value goes through Long.valueOf into a Date, that is,
					// milliseconds since the epoch, so the earliest expiry sorts first.
					// Collections.sort is stable, so equal dates keep their prior order.
					return (new Date(Long.valueOf(lhs.getExpiryDate())).compareTo(new Date(Long.valueOf(rhs.getExpiryDate()))));
				}
			});
		}
	}
}//END class
