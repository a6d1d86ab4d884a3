/*
 * Builds a twelve-field, colon-separated telephony record from the Context that init stores, so
 * init must run before getInfo. getInfo reads the network operator code and parses it as an
 * integer. A zero result (no SIM, unknown SIM state, or an empty or unparsable code) yields "0"
 * with empty fields. Otherwise it yields "1", the operator name, the split operator code, the
 * network type label, the roaming flag, GSM or CDMA cell identifiers, and the active-subscription
 * flag.
 */
package com.velnotix;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

final class CellInfoCollector implements InfoProvider {
	
	/**
	 * Set only by init; getInfo uses it for both the telephony and the subscription lookups.
	 */
	private Context context;

	@SuppressWarnings("deprecation")
	@Override
	public String getInfo() {
		final StringBuilder ret = new StringBuilder();
		String operatorString = "";
		int mcc = 0;
		GsmCellLocation gsmCellLocation;
		CdmaCellLocation cdmaCellLocation;
		String lac = "";
		String cid = "";
		String sid = "";
		String nid = "";
		String bid = "";

		TelephonyManager telephonyManager = null;
		try {
			telephonyManager = (TelephonyManager) this.context
					.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			final int simState = telephonyManager.getSimState();
			// An absent or unknown SIM leaves operatorString empty, so the parse below fails and
			// the short record is chosen.
			if (simState != TelephonyManager.SIM_STATE_ABSENT
					&& simState != TelephonyManager.SIM_STATE_UNKNOWN)
				operatorString = telephonyManager.getNetworkOperator();
		} catch (Exception e) {
			// do nothing
		}
		if (operatorString != null) {
			try {
				// Parses the whole operator code, e.g. "310260" becomes 310260; an empty or
				// non-numeric code throws, mcc stays 0 and the short record is written.
				mcc = Integer.parseInt(operatorString);
			} catch (Exception e) {
			}
		}

		// "1" when two subscriptions are active
		String simState = "";
		try {
			// Any count other than two gives "0"; a SecurityException leaves the field empty,
			// while other exceptions propagate out of getInfo.
			simState = (SubscriptionManager.from(context)
					.getActiveSubscriptionInfoCount() == 2) ? "1" : "0";
		} catch (SecurityException se) {
			simState = "";
		}
		
		// Keeps the same twelve fields as the full branch: "0", ten empty slots, then the
		// subscription flag.
		if (mcc == 0) {
			ret.append("0");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(":");
			ret.append(simState);
		}
		else {
			// operator
			String operator = telephonyManager.getNetworkOperatorName();
			// telephonyManager is non-null here, because a nonzero mcc needs the earlier
			// getNetworkOperator call to have succeeded.
			if (operator == null)
				operator = "";
			operator = LocationInfoProvider.encode(operator);

			// get access network type
			final int networkType = telephonyManager.getNetworkType();

			// get roaming state
			final int roamingState;
			if (telephonyManager.isNetworkRoaming())
				roamingState = 1;
			else
				roamingState = 0;

			String od = "";
			String mnc = "";
			// Splits after three characters, e.g. "310260" gives od "310" and mnc "260"; a code of
			// three characters or fewer leaves both empty.
			if(operatorString.length() > 3) {
				od = operatorString.substring(0, 3);
				mnc = operatorString.substring(3);
			}
			
			// get gsm location information, falling back to cdma when the cell is not gsm
			boolean gsmDone = false;
			try {
				// The cast throws when the current location is a CDMA one, leaving gsmDone false
				// so the CDMA branch runs; a null GSM location still sets gsmDone, which skips
				// CDMA and leaves all location fields empty.
				gsmCellLocation = (GsmCellLocation) telephonyManager
						.getCellLocation();
				if (gsmCellLocation != null) {
					lac = String.valueOf(gsmCellLocation.getLac());
					cid = String.valueOf(gsmCellLocation.getCid());
				}
				gsmDone = true;
			}
			catch (Exception e) {
			}
			if (!gsmDone) {
				// get cdma location information
				try {
					cdmaCellLocation = (CdmaCellLocation) telephonyManager
							.getCellLocation();
					if (cdmaCellLocation != null) {
						bid = String.valueOf(cdmaCellLocation
								.getBaseStationId());
						sid = String
								.valueOf(cdmaCellLocation.getSystemId());
						nid = String
								.valueOf(cdmaCellLocation.getNetworkId());
					}
				}
				catch (Exception e) {
				}
			}

			ret.append("1");
			ret.append(":");
			ret.append(operator);
			ret.append(":");
			ret.append(od);
			ret.append(":");
			ret.append(mnc);
			ret.append(":");
			// Maps the integer network type to a label for values 0 to 18; any other value is
			// written as NO_MATCH.
			switch (networkType) {
			case 0: 
				ret.append("UNKNOWN");
				break;
			case 1: 
				ret.append("GPRS");
				break;
			case 2: 
				ret.append("EDGE");
				break;
			case 3: 
				ret.append("UMTS");
				break;
			case 4: 
				ret.append("CDMA");
				break;
			case 5: 
				ret.append("EVDO_rev.0");
				break;
			case 6: 
				ret.append("EVDO_rev.A");
				break;
			case 7: 
				ret.append("1xRTT");
				break;
			case 8: 
				ret.append("HSDPA");
				break;
			case 9: 
				ret.append("HSUPA");
				break;
			case 10: 
				ret.append("HSPA");
				break;
			case 11: 
				ret.append("iDen");
				break;
			case 12: 
				ret.append("EVDO_rev.B");
				break;
			case 13: 
				ret.append("LTE");
				break;
			case 14: 
				ret.append("eHRPD");
				break;
			case 15: 
				ret.append("HSPA+");
				break;
			case 16: 
				ret.append("GSM");
				break;
			case 17: 
				ret.append("TD_SCDMA");
				break;
			case 18: 
				ret.append("IWLAN");
				break;
			default:
				ret.append("NO_MATCH");
				break;
			}
			ret.append(":");
			ret.append(roamingState);
			ret.append(":");
			ret.append(lac);
			ret.append(":");
			ret.append(cid);
			ret.append(":");
			ret.append(bid);
			ret.append(":");
			ret.append(sid); 
			ret.append(":");
			ret.append(nid);
			ret.append(":");
			ret.append(simState);
		}
		return ret.toString();
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}
}
