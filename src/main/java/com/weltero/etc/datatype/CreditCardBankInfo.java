/*
 * Reads a bank code and name from a JSON object and formats them as one display string.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class CreditCardBankInfo
{

  private JSONObject m_joData = null;

  public CreditCardBankInfo(JSONObject joData)
  {
    this.m_joData = joData;
  }

  public String getCode()
  {
    // Returns null when no object was given, and an empty string when the key is missing.
    return (m_joData == null ? null : m_joData.optString("code"));
  }

  public String getName()
  {
    return (m_joData == null ? null : m_joData.optString("name"));
  }

  public String getDisplayName()
  {
    String strName = getName();
    String strCode = getCode();

    // Both parts must be non-empty: code "012" with name "Sample" gives "012 Sample", and
    // otherwise the result is an empty string.
    return (TextUtils.isEmpty(strCode) || TextUtils.isEmpty(strName) ? ""
        : String.format(Locale.getDefault(), "%s %s", strCode, strName));
  }

  @Override
  public String toString()
  {
    return (m_joData == null ? "" : m_joData.toString());
  }

}
