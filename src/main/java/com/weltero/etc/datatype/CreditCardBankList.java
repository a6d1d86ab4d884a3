/*
 * Wraps a JSON array of bank objects, reporting its length and returning a CreditCardBankInfo for
 * one index at a time.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditCardBankList
{

  private JSONArray m_jaData = null;

  public CreditCardBankList(JSONArray jaData)
  {
    try
    {
      this.m_jaData = jaData;
    }
    catch (Exception excp)
    {
      excp.printStackTrace();
    }
  }

  public int getDataCount()
  {
    return (m_jaData == null ? 0 : m_jaData.length());
  }

  public CreditCardBankInfo getBankInfoByIdx(int nIdx)
  {
    // A null array or an out-of-range index returns null rather than throwing.
    if (m_jaData == null || nIdx < 0 || nIdx >= getDataCount())
    {
      return null;
    }

    // An element that is not a JSON object also gives null; each call wraps the element in a new
    // CreditCardBankInfo.
    JSONObject joBankInfo = m_jaData.optJSONObject(nIdx);
    if (joBankInfo == null)
    {
      return null;
    }

    return new CreditCardBankInfo(joBankInfo);
  }

  @Override
  public String toString()
  {
    return (m_jaData == null ? "" : m_jaData.toString());
  }

}
