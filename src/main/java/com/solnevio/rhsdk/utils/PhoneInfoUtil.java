/*
 * Gathers device and network identifiers for the SDK: a device id, a Wi-Fi MAC address, the model,
 * the host app's version name, a persisted id, the public IP, and a value from a bundled asset
 * file. Most getters catch every exception, log it and return an empty string or a fixed text such
 * as NULL, so callers must tell placeholders from real values. MAC lookup falls back from
 * WifiManager to wlan0 and then to the interface holding the first non-loopback IPv4 address, and
 * getNetIp falls back to getNetIp2 on an exception. The permission check and the asset read use
 * the context held by RHSDK.
 */
package com.solnevio.rhsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfoUtil {
	private static final String EMPTY = "";

	/**
	 * Picks the first non-empty id from three sources in turn. On Android Q and later it uses
	 * MSA_IMEI from UConfigs. Otherwise it uses the telephony device id if READ_PHONE_STATE is
	 * granted. Failing both, it reads the ANDROID_ID setting. If all three are empty it returns
	 * Null, while an exception returns NULL, a different casing.
	 */
	public static String getIMEI(Context ctx) {
		try {
			String deviceId = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				deviceId = UConfigs.MSA_IMEI;
				Log.d("PJJUHE","MSA_IMEI:"+UConfigs.MSA_IMEI);
			}else if (PhoneInfoUtil.checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = phoneMgr.getDeviceId();
				Log.d("PJJUHE","deviceID:"+deviceId);
			}
			if(TextUtils.isEmpty(deviceId)){
				deviceId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				Log.d("PJJUHE","ANDROID_ID:"+deviceId);
			}
			if(TextUtils.isEmpty(deviceId)){
				deviceId = "Null";
			}
			return deviceId;
		} catch (Exception e) {
			return "NULL";
		}
	}

	/**
	 * Uses the MAC reported by WifiManager unless that value equals 02:00:00:00:00:00. In that
	 * case, and when the context is null, it reads interface hardware addresses instead. Any
	 * exception leaves the result empty.
	 */
	public static String getMAC(Context mContext) {
		String mac = "";
		try {
			if(mContext != null) {
				WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				RHLogger.getInstance().i("==getMAC" + info.getMacAddress());
				if("02:00:00:00:00:00".equals(info.getMacAddress().toString())) {
					mac = getLocalMacAddressFromIp();
				} else {
					mac = info.getMacAddress().toString();
				}
			} else {
				mac = getLocalMacAddressFromIp();
			}

		} catch (Exception e) {
			RHLogger.getInstance().e("==getMAC "+e.getMessage());
		}
		return mac;
	}

	public static String getPhoneModel() {
		String phone = "";
		try {
			phone = Build.MODEL;
			RHLogger.getInstance().i("==getPhoneModel:"+phone);
		} catch (Exception e) {
			RHLogger.getInstance().e("==getPhoneModel "+e.getMessage());
		}
		return phone;
	}

	/**
	 * Returns the versionName of the calling app's own package, or an empty string for a null
	 * context or a failed lookup.
	 */
	public static String getPhoneGameVersion(Context mContext) {
		String versionName = "";
		try {
			if(mContext != null) {
				versionName = mContext.getPackageManager()
						.getPackageInfo(mContext.getPackageName(), 0).versionName;
				RHLogger.getInstance().i("==getPhoneGameVersion:"+versionName);
			}
		} catch (Exception e) {
			RHLogger.getInstance().e("==getPhoneGameVersion "+e.getMessage());
		}
		return versionName;
	}

	/**
	 * Key and file name of the SharedPreferences store that keeps the id across launches.
	 */
	protected static final String PREFS_DEVICE_ID = "gank_device_id";

	protected static final String PREFS_FILE = "gank_device_id.xml";

	/**
	 * Cached id shared by every caller; once it is set, later calls return it without reading
	 * preferences.
	 */
	protected static String uuid;

	/**
	 * Lazy load with a double check. The first call reads the stored id, or stores ANDROID_ID when
	 * none exists, so later runs return the stored value even if the setting changes. A null
	 * context returns the text uuid, and an exception returns an empty string without caching
	 * anything.
	 */
	public static String getUDID(Context mContext){

		try{
			if(mContext == null) {
				return "uuid";
			}
			if(uuid == null){
				synchronized(mContext){
					if(uuid == null){
						final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE,Context.MODE_PRIVATE);
						final String id = prefs.getString(PREFS_DEVICE_ID,null);
						if(id != null){
							uuid = id;
						}else{
							String androidId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
							uuid = androidId;
							// commit writes synchronously, so the id is persisted before this call
							// returns.
							prefs.edit().putString(PREFS_DEVICE_ID,uuid).commit();
						}
					}
				}
			}

			RHLogger.getInstance().i("==UDID:"+uuid);
		}catch(Exception e){
			RHLogger.getInstance().e("==getUDID "+e.getMessage());
			return "";
		}
		return uuid;
	}

	/**
	 * Scans a bundled asset line by line and skips lines that begin with ; as comments. It returns
	 * the text after = on the last line that contains the marker key. With no matching line the
	 * result is an empty string.
	 */
	public static String getFromAssets(String file) {

		String Result = EMPTY;
		try {
			InputStreamReader inputReader = new InputStreamReader(
					RHSDK.getInstance().getContext().getResources().getAssets()
							.open(file));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {

				if (line.startsWith(";")) {
					continue;
				}
				if (line.contains("YINHU_SID_YCHANNELB")) {

					Result = getSubStrByIndex(line, 0);
				}
			}
		} catch (Exception e) {
			// keep whatever value was found before the failure
		}

		return Result;

	}

	// 获取本地MAC地址
	public static String getLocalMacAddressFromIp() {
		String mac_s= "";
		try {
			mac_s = getNewMac();
		} catch (Exception e) {

			try {
				byte[] mac;
				// Reads the hardware address of the interface that holds the first non-loopback
				// IPv4 address.
				NetworkInterface ne = NetworkInterface.getByInetAddress(getLocalInetAddress());
				mac = ne.getHardwareAddress();
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < mac.length; i++) {
					if (i != 0) {
						buffer.append(':');
					}
					// Masking with 0xff stops sign extension, so byte -1 becomes ff rather than
					// ffffffff. Single digits are zero-padded, for example 0x0a becomes 0a, before
					// the whole string is upper-cased.
					String hex = Integer.toHexString(mac[i] & 0xff);
					if (hex.length() == 1) {
						hex = "0" + hex;
					}
					buffer.append(hex);
				}
				mac_s= buffer.toString().toUpperCase();
			} catch (java.net.SocketException ex) {
				mac_s ="02:00:00:00:00:00";
				RHLogger.getInstance().e("getLocalMacAddressFromIp==e:"+e.getMessage());
			}
		}
		return mac_s;
	}

	/**
	 * Queries an external lookup service and returns the cip field of the JSON object embedded in
	 * its reply. A status other than 200 returns an empty string, and any exception switches to
	 * getNetIp2.
	 */
	public static String getNetIp() {

		URL infoUrl = null;
		InputStream inStream = null;
		String ipLine = "";
		HttpURLConnection httpConnection = null;
		try {
			infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
			URLConnection connection = infoUrl.openConnection();
			httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream, "utf-8"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");
				inStream.close();
				// 从反馈的结果中提取出IP地址
				int startPos = strber.indexOf("{");
				int endPos = strber.indexOf("}");
				String json = strber.substring(startPos, endPos + 1);
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						line = jsonObject.optString("cip");
					} catch (JSONException e) {
						line = "";
						RHLogger.getInstance().e("JSONException error："+e.getMessage());
					}
				}
				return line;
			}
		} catch (Exception e) {
			RHLogger.getInstance().e("getNetIp Exception error："+e.getMessage());
			ipLine = getNetIp2();
		}
		return ipLine.trim();
	}

	/**
	 * Queries a second lookup service. When its code field is 0 it returns the ip followed by
	 * country, area, region, city and isp in parentheses; any other outcome returns an empty
	 * string.
	 */
	public static String getNetIp2() {
		HttpURLConnection connection = null;
		String IP = "";
		InputStream urlStream = null;
		try {
			URL url = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			// Sends a desktop browser user-agent header with the request.
			connection.setRequestProperty(
					"user-agent",
					"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				urlStream = connection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlStream));
				StringBuilder sb = new StringBuilder();
				String temp;
				while ((temp = bufferedReader.readLine()) != null) {
					sb.append(temp + "\n");
				}

				JSONObject jsonObject = new JSONObject(sb.toString());
				if (jsonObject.getString("code").equals("0")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");

					IP = dataObject.getString("ip")
							+ "("
							+ dataObject.getString("country")
							+ dataObject
							.getString("area")
							+ "区"
							+ dataObject.getString("region")
							+ dataObject.getString("city")
							+ dataObject.getString("isp") + ")";
					RHLogger.getInstance().i("IP ："+IP);
				} else {
					RHLogger.getInstance().e("getNetIp2  interface is error");
				}
			} else {
				RHLogger.getInstance().e("getNetIp2 网络连接异常");
			}
		} catch (Exception e) {
			RHLogger.getInstance().e("getNetIp2 Exception error："+e.getMessage());
		}
		return IP;
	}

	/**
	 * Returns the first address that is not loopback and whose text has no colon, which excludes
	 * IPv6. Returns null if no interface has such an address.
	 */
	private static InetAddress getLocalInetAddress() {
		InetAddress ip = null;
		try {
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface
					.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface ni = en_netInterface
						.nextElement();
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();
					// Resetting ip to null on a rejected address stops the outer loop from ending
					// on it.
					if (!ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1)
						break;
					else
						ip = null;
				}

				if (ip != null) {
					break;
				}
			}
		} catch (SocketException e) {
			RHLogger.getInstance().e("==getLocalInetAddress:"+e.getMessage());
		}
		return ip;
	}

	/**
	 * Formats the hardware address of the interface named wlan0, matched case-insensitively.
	 * Returns NULL when there is no such interface or on error, and null when wlan0 reports no
	 * address.
	 */
	private static String getNewMac() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			if (all == null)
				return "NULL";
			for (NetworkInterface nif : all) {

				if (!nif.getName().equalsIgnoreCase("wlan0")) {

					continue;
				}

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {

					return null;
				}
				StringBuilder macBuilder = new StringBuilder();
				for (byte b : macBytes) {

					// Each byte becomes two upper-case hex digits plus a colon, and negative bytes
					// print unsigned. For example, {0x0A, -1} gives 0A:FF: before the trailing
					// colon is removed below.
					macBuilder.append(String.format("%02X:", b));

				}

				if (macBuilder.length() > 0) {

					macBuilder.deleteCharAt(macBuilder.length() - 1);
				}

				return macBuilder.toString();
			}
		} catch (Exception e) {
			RHLogger.getInstance().e("==getNewMac:"+e.getMessage());
		}

		return "NULL";

	}

	/**
	 * From Android M on, permissions are granted at runtime, so the check asks the platform using
	 * the RHSDK context. On older versions install-time grants are assumed and true is returned.
	 */
	public static boolean checkPermission(String permission){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.checkSelfPermission(RHSDK.getInstance().getContext(), permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	/**
	 * Returns the text after the first = with length trailing characters removed, treating a
	 * negative length as 0. Example: KEY=abc with length 0 gives abc. A line with no = has indexOf
	 * -1, the increment makes it 0, and the whole line is returned.
	 */
	private static String getSubStrByIndex(String souceStr, int length) {
		String Result = EMPTY;
		int currentIndex = 0;
		currentIndex = souceStr.indexOf("=");
		if (length < 0) {
			length = 0;
		}
		currentIndex++;
		Result = souceStr.substring(currentIndex, souceStr.length() - length);
		return Result;

	}

}
