/*
 * Produces a colon-separated WiFi record from a snapshot taken once in init: whether WiFi is on,
 * the connection info (only while WiFi is the connected active network), and scan results (only if
 * a scan started). getInfo formats that snapshot without querying again. It writes IP address,
 * SSID, BSSID, RSSI, band and channel, then an encoded newline-joined list of up to ten scanned
 * SSIDs. appendChannel supplies the band and channel fields. When WiFi is off, every field is
 * empty.
 */
package com.velnotix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Vector;

final class WifiInfoCollector implements InfoProvider {

	private Context context;

	private WifiManager wifiManager = null;
	private List<ScanResult> scanResults = null;
	/**
	 * Non-null only when the active network was a connected WiFi network at init; its IP address
	 * decides whether a connected access point is reported.
	 */
	private WifiInfo connectionInfo = null;
	private String separator = ":";
	/**
	 * False until init reads it; while false getInfo returns only separators.
	 */
	private boolean wifiEnabled = false;

	/**
	 * Writes two fields, each followed by the separator: the band ("2.4G" for 2401 to 2498 MHz,
	 * "5G" for 5001 to 5998 MHz, else empty) and the channel from the table, or empty for an
	 * unlisted frequency; e.g. 2437 gives "2.4G:6:" and 5180 gives "5G:36:".
	 */
	private void appendChannel(StringBuilder ret, int freq) {
		
		// append wifi band
		if (freq > 2400 && freq < 2499) {
			ret.append("2.4G").append(separator);
		}
		else if (freq > 5000 && freq < 5999) {
			ret.append("5G").append(separator);
		}
		else {
			ret.append(separator);
		}
		int channel = -1;
		switch (freq) {
			case 2412:
				channel = 1;
				break;
			case 2417:
				channel = 2;
				break;
			case 2422:
				channel = 3;
				break;
			case 2427:
				channel = 4;
				break;
			case 2432:
				channel = 5;
				break;
			case 2437:
				channel = 6;
				break;
			case 2442:
				channel = 7;
				break;
			case 2447:
				channel = 8;
				break;
			case 2452:
				channel = 9;
				break;
			case 2457:
				channel = 10;
				break;
			case 2462:
				channel = 11;
				break;
			case 2467:
				channel = 12;
				break;
			case 2472:
				channel = 13;
				break;
			case 2484:
				channel = 14;
				break;
			case 5180:
				channel = 36;
				break;
			case 5190:
				channel = 38;
				break;
			case 5200:
				channel = 40;
				break;
			case 5210:
				channel = 42;
				break;
			case 5220:
				channel = 44;
				break;
			case 5230:
				channel = 46;
				break;
			case 5240:
				channel = 48;
				break;
			case 5250:
				channel = 50;
				break;
			case 5260:
				channel = 52;
				break;
			case 5270:
				channel = 54;
				break;
			case 5280:
				channel = 56;
				break;
			case 5290:
				channel = 58;
				break;
			case 5300:
				channel = 60;
				break;
			case 5310:
				channel = 62;
				break;
			case 5320:
				channel = 64;
				break;
			case 5500:
				channel = 100;
				break;
			case 5510:
				channel = 102;
				break;
			case 5520:
				channel = 104;
				break;
			case 5530:
				channel = 106;
				break;
			case 5540:
				channel = 108;
				break;
			case 5550:
				channel = 110;
				break;
			case 5560:
				channel = 112;
				break;
			case 5570:
				channel = 114;
				break;
			case 5580:
				channel = 116;
				break;
			case 5590:
				channel = 118;
				break;
			case 5600:
				channel = 120;
				break;
			case 5610:
				channel = 122;
				break;
			case 5620:
				channel = 124;
				break;
			case 5630:
				channel = 126;
				break;
			case 5640:
				channel = 128;
				break;
			case 5660:
				channel = 132;
				break;
			case 5670:
				channel = 134;
				break;
			case 5680:
				channel = 136;
				break;
			case 5690:
				channel = 138;
				break;
			case 5700:
				channel = 140;
				break;
			case 5710:
				channel = 142;
				break;
			case 5720:
				channel = 144;
				break;
			case 5745:
				channel = 149;
				break;
			case 5755:
				channel = 151;
				break;
			case 5765:
				channel = 153;
				break;
			case 5775:
				channel = 155;
				break;
			case 5785:
				channel = 157;
				break;
			case 5795:
				channel = 159;
				break;
			case 5805:
				channel = 161;
				break;
			case 5825:
				channel = 165;
				break;
			default:
				break;
		}
		ret.append(channel != -1 ? String.valueOf(channel) : String.valueOf(""));
		ret.append(separator);
	}

	/**
	 * Returns all WiFi information visible in a single String.
	 */
	@Override
	public String getInfo() {

		// Six separators, the same count the other paths produce before the network list, so the
		// field positions stay fixed.
		if (!wifiEnabled) {
			return separator + separator + separator + separator + separator
					+ separator;
		}

		StringBuilder ret = new StringBuilder();
		final StringBuilder nws = new StringBuilder();

		int ip = connectionInfo != null ? connectionInfo.getIpAddress() : 0;
		boolean connectedAP = false;
		String connectedAPName = "";
		String connectedAPId = "";
		// The lowest byte is printed first, e.g. 0x0101A8C0 gives 192.168.1.1.
		if (ip != 0) {
			// account for little-endian byte order of the integer value
			ret.append(((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
					+ ((ip >> 16) & 0xFF) + "." + (ip >>> 24))).append(
					separator);
			connectedAPName = connectionInfo.getSSID();
			if (connectedAPName == null)
				connectedAPName = "";
			else if (connectedAPName.length() >= 2
					&& connectedAPName.charAt(0) == '\"'
					&& connectedAPName.charAt(connectedAPName.length() - 1) == '\"') {
				// For a quoted SSID the name is cut from the connection's string form, from six
				// characters past "SSID" up to the first comma; if a marker is missing or nothing
				// lies between, the quotes are simply stripped, e.g. "Home" in quotes becomes
				// Home.
				final String nwInfo = connectionInfo.toString();
				final int ssidIndex = nwInfo.indexOf("SSID");
				final int macIndex = nwInfo.indexOf(",");
				if (ssidIndex == -1 || macIndex == -1
						|| (ssidIndex + 6) >= macIndex)
					connectedAPName = connectedAPName.substring(1,
							connectedAPName.length() - 1);
				else
					connectedAPName = nwInfo.substring(ssidIndex + 6,
							macIndex);
			}

			ret.append(LocationInfoProvider.encode(connectedAPName)).append(separator);
			connectedAPId = connectionInfo.getBSSID();
			// A missing or all-zero BSSID becomes empty; colons are then removed and the rest
			// lowercased, so AA:BB:CC:DD:EE:FF is written aabbccddeeff.
			if (connectedAPId == null
					|| connectedAPId.equals("00:00:00:00:00:00"))
				connectedAPId = "";
			ret.append(connectedAPId.replace(separator, "").toLowerCase())
			.append(separator);
			ret.append(String.valueOf(connectionInfo.getRssi()));
			ret.append(separator);
			appendChannel(ret, connectionInfo.getFrequency());
			connectedAP = true;
		}
		else
			ret.append(separator).append(separator).append(separator)
			.append(separator);

		// append scanned WiFi networks
		final Vector<String> surroundingWlans = new Vector<String>();
		int surroundingCounter = 0;
		// Scanned networks are deduplicated by SSID plus capabilities, so one name with different
		// security settings counts twice; at most ten names are collected, and the loop stops once
		// ten are reached.
		for (int i = 0; scanResults != null && i < scanResults.size(); ++i) {
			final ScanResult sr = scanResults.get(i);
			if (surroundingWlans.contains(sr.SSID + sr.capabilities))
				continue;
			surroundingWlans.add(sr.SSID + sr.capabilities);
			// Entries with an empty SSID or all-zero BSSID are left out of the list but still
			// marked as seen.
			if (sr.SSID.isEmpty() || sr.BSSID.equals("00:00:00:00:00:00")) {
				if (connectedAP || ip == 0) {
					if (surroundingCounter >= 10)
						break;
				}
				continue;
			}
			if (surroundingCounter < 10) {
				nws.append(sr.SSID).append("\n");
				++surroundingCounter;
			}
			if (!connectedAP && ip != 0) {
				if (sr.BSSID.equals(connectedAPId)
						|| (connectedAPId.isEmpty() && sr.SSID
								.equals(connectedAPName))) {
					connectedAP = true;
					appendChannel(ret, sr.frequency);
				}
			}
			if (connectedAP || ip == 0) {
				if (surroundingCounter >= 10)
					break;
			}
		}

		// Fills the band and channel slots when appendChannel was not called, so the network list
		// stays in the same position.
		if (!connectedAP) {
			// connected AP was not visible during scan
			ret.append(separator).append(separator);
		}

		if (nws.length() > 0) {
			// Drops the trailing newline, then encodes the list as the last field with no
			// separator after it; an empty list leaves the record ending in a separator.
			nws.deleteCharAt(nws.length() - 1);
			ret.append(LocationInfoProvider.encode(nws.toString()));
		}
		return ret.toString();
	}

	@Override
	public void init(Context context) {
		this.context = context;
		// Any exception is swallowed, leaving the fields as they were set up to that point.
		try {
			this.wifiManager = (WifiManager) this.context
					.getSystemService(android.content.Context.WIFI_SERVICE);
			if (wifiManager != null) {
				wifiEnabled = wifiManager.isWifiEnabled();
				if (wifiEnabled) {
					final ConnectivityManager connManager = (ConnectivityManager) context
							.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
					if (connManager != null) {
						final NetworkInfo network = connManager
								.getActiveNetworkInfo();
						if (network != null
								&& network.getType() == ConnectivityManager.TYPE_WIFI
								&& network.isConnected())
							connectionInfo = wifiManager.getConnectionInfo();
					}

					// Results are read only when startScan reports success; otherwise scanResults
					// stays null and getInfo lists no surrounding networks.
					final boolean scanStarted = wifiManager.startScan();
					if (scanStarted) {
						scanResults = wifiManager.getScanResults();
					}
				}
			}
		}
		catch (Exception e) {
			// do nothing ...
		}
	}
}
