/*
 * Collects a snapshot of device, app, network, location and per-instance counter data into one
 * JSON object. Static hash maps keep counts of launches, events and pages for each instance
 * string. The increment and reset methods change those counts, and buildDeviceInfo reads them and
 * fills in zeros where they are missing. buildDeviceInfo drives the rest: it measures the screen
 * through getAdjustedScreenSize, resolves an identifier through reflection with secure-setting
 * fallbacks, then adds groups of fields in separate try blocks so a failure in one group keeps the
 * keys already added. Keys and many values come from TextDecoder and ValueDecoder, and every
 * static field is shared by all callers in the process.
 */
package com.apptracker.android.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.apptracker.android.text.TextDecoder;
import com.apptracker.android.text.ValueDecoder;
import com.apptracker.android.track.TrackConfig;

public class DeviceInfo {
	
	
	/**
	 * Counters keyed by instance string; an absent key means no count yet, and buildDeviceInfo
	 * stores 0 for it before reporting.
	 */
	static HashMap<String, Integer> launchCounts = new HashMap<String, Integer>();
	static HashMap<String, Integer> eventCounts = new HashMap<String, Integer>();
	static HashMap<String, Integer> pageCounts = new HashMap<String, Integer>();
	
	private static int[] screenSize;
	private static int densityDpi;

    private static int sequence = 0;
    private static int index = 0;
	
	
	
	/**
	 * The first call for an instance stores 1 and later calls add one, so three calls leave 3;
	 * HashMap accepts a null key, so a null instance is counted like any other.
	 */
	public static void incrementLaunchCount(String instance) {
		if (launchCounts.get(instance) == null) {
			launchCounts.put(instance, 1);
		} else {
			launchCounts.put(instance, launchCounts.get(instance) + 1);
		}
	}
	
	
	public static void incrementEventCount(String instance) {
		if (eventCounts.get(instance) == null) {
			eventCounts.put(instance, 1);
		} else {
			eventCounts.put(instance, eventCounts.get(instance) + 1);
		}
	}
	
	/**
	 * Stores 0 rather than removing the keys, so the next increment gives 1; the page count is
	 * left alone and is reset only through resetPageCount.
	 */
	public static void resetCounts(String instance) {
		eventCounts.put(instance, 0);
		launchCounts.put(instance, 0);
	}
	
	
	
	public static void incrementPageCount(String instance) {
		if (pageCounts.get(instance) == null) {
			pageCounts.put(instance, 1);
		} else {
			pageCounts.put(instance, pageCounts.get(instance) + 1);
		}
	}
	
	public static void resetPageCount(String instance) {
		pageCounts.put(instance, 0);
	}
	
	
	/**
	 * Width and height in raw pixels come from the default display of the window service named by
	 * the decoded string.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(ValueDecoder.decode(""))).getDefaultDisplay()
				.getMetrics(metrics);
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	/**
	 * Only on screens where getBarHeight is positive is the bar height subtracted from the first
	 * element, the width: a 1280x800 screen with a 48-pixel bar gives {1232, 800}. Both branches
	 * call getScreenSize, so a fresh array is returned either way.
	 */
	public static int[] getAdjustedScreenSize(Context context) {
		int barHeight = getBarHeight(context);
		int[] size;
		if (barHeight > 0) {
			size = getScreenSize(context);
			size = new int[]{size[0] - barHeight, size[1]};
		} else {
			size = getScreenSize(context);
		}

		return size;
	}
	
	/**
	 * Returns 0 unless isLargeScreen holds; otherwise it returns the larger of the type 1 and type
	 * 2 dimensions, so 25 and 48 give 48.
	 */
	public static int getBarHeight(Context context) {
		int result = 0;

		if (isLargeScreen(context)) {
			int statusBarResult = getBarDimension(context, 1);
			int bottomBarResult = getBarDimension(context, 2);
			result = statusBarResult;
			if (statusBarResult < bottomBarResult)
				result = bottomBarResult;
		}

		return result;
	}

	/**
	 * Type 1 selects one decoded resource name and any other type the other; getIdentifier returns
	 * 0 when the resource is not found, which leaves the result at 0.
	 */
	public static int getBarDimension(Context context, int type) {
		int result = 0;
		Resources resources = context.getResources();
		String resourceName = type == 1 ? TextDecoder.decode("") : ValueDecoder.decode("");
		int resId = resources.getIdentifier(resourceName, TextDecoder.decode(""),
						ValueDecoder.decode(""));

		if (resId > 0) {
			result = resources.getDimensionPixelSize(resId);
		}

		return result;
	}



	/**
	 * Each field group runs in its own try block, and failures are logged or swallowed, so a block
	 * is always returned, possibly missing some keys. String locals start as "", so a put that
	 * runs after a skipped branch sends an empty string.
	 */
	public static JSONObject buildDeviceInfo(Context context, String instance) {
		JSONObject block = new JSONObject();
		String release = "";
		String countryCode = "";
		String teleOperator = "";
		String deviceId = "";
		String packageName = "";
		String versionName = "";
		String versionCode = "";
		String locale = "";
		String rooted = "";
		boolean hasVulnerability = false;
		double volume;
		double batteryLevel;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TextDecoder.decode(""));


        // Width and height are swapped when the TrackConfig orientation disagrees with the
        // measured shape: landscape with width < height, or portrait with width > height. For
        // example, portrait with {1232, 800} reports width 800 and height 1232.
        screenSize = getAdjustedScreenSize(context);

        int width;
        int height;
        if (((TrackConfig.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && screenSize[0] < screenSize[1])
                || (TrackConfig.getOrientation() == Configuration.ORIENTATION_PORTRAIT && screenSize[0] > screenSize[1]))) {
            width = screenSize[1];
            height = screenSize[0];
        } else {
            width = screenSize[0];
            height = screenSize[1];
        }

		densityDpi = context.getResources().getDisplayMetrics().densityDpi;


		try {

			Method getDeviceIds;
			int resultCode;

			// The reflectively found static method takes the context and must return an Integer;
			// any nonzero code takes the secure-setting path instead of the reflective identifier.
			try {
				resultCode = (Integer) Class.forName(ValueDecoder.decode(""))
					.getDeclaredMethod(TextDecoder.decode(""), Context.class)
					.invoke(null, context);

				if(resultCode != 0){
					deviceId = Settings.Secure.getString(context.getContentResolver(),
							TextDecoder.decode(""));
				}else{

					// Otherwise a second static method returns an object whose two no-argument
					// methods are found by name: one yields the identifier string, the other a
					// Boolean that decides whether rooted gets a decoded value or "".
					Object idInfo = Class.forName(ValueDecoder.decode(""))
							.getDeclaredMethod(TextDecoder.decode(""), Context.class)
							.invoke(null, context);

					Class[] parameterTypes = new Class[0];
					getDeviceIds = idInfo.getClass()
							.getMethod(ValueDecoder.decode(""), parameterTypes);
					Method isDeviceSupported = idInfo.getClass()
							.getMethod(TextDecoder.decode(""), parameterTypes);

					deviceId = (String) getDeviceIds.invoke(idInfo);


					hasVulnerability = (Boolean) isDeviceSupported.invoke(idInfo);
					if (hasVulnerability) {
						rooted = ValueDecoder.decode("");
					} else {
						rooted = "";
					}

				}

			} catch (Exception ex) {
				// Any failure in the reflective path, such as a missing class, a wrong return type
				// or a null result, falls back to the first secure setting and is logged.
				deviceId = Settings.Secure.getString(context.getContentResolver(),
					TextDecoder.decode(""));

				Logger.logError("", ValueDecoder.decode("") + ex.getMessage());
				Logger.logException("", ex);

			} finally {
				// A missing or empty id falls back to a second secure setting
				if (deviceId == null || deviceId.isEmpty() || deviceId.length() == 0)
					deviceId = Settings.Secure.getString(context.getContentResolver(),
							ValueDecoder.decode(""));
			}


			// These puts share one try with the identifier lookup, so a JSONException stops the
			// rest of this group. When getLocalIpAddress returns null, org.json's put removes the
			// key instead of storing a value.
			block.put(TextDecoder.decode(""), deviceId);
			block.put(ValueDecoder.decode(""), Build.VERSION.RELEASE);
			block.put(TextDecoder.decode(""), ValueDecoder.decode(""));

			block.put(TextDecoder.decode(""), getLocalIpAddress());
			// The offset is in milliseconds and includes daylight saving at the current instant,
			// so UTC+2 gives "7200000".
			int timeZoneOffset = TimeZone.getDefault().getOffset(new Date().getTime());
			block.put(ValueDecoder.decode(""), "" + timeZoneOffset);
			// Seconds since the epoch, cast to int and sent as a string.
			block.put(TextDecoder.decode(""), "" + (int) (System.currentTimeMillis() / 1000L));
			block.put(ValueDecoder.decode(""), "" + width);
			block.put(TextDecoder.decode(""), "" + height);

		} catch (Exception e) {
			Logger.logError("", ValueDecoder.decode("") + e.getMessage());
			Logger.logException("", e);
		}

		// Location is read only when either decoded permission is granted, and only from
		// last-known fixes of enabled providers; no new fix is requested.
		if(context.checkCallingOrSelfPermission(TextDecoder.decode("")) == PackageManager.PERMISSION_GRANTED
			|| context.checkCallingOrSelfPermission(ValueDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
			try {
				Location l;

				// Get the best available geo location data
				LocationManager locationManager = (LocationManager) context.getSystemService(TextDecoder.decode(""));

				List<String> providers = locationManager.getProviders(true);
				Location bestLocation = null;
				for (String provider : providers) {
					l = locationManager.getLastKnownLocation(provider);
					if (l == null)
						continue;
					// A smaller getAccuracy value is a tighter radius, so the most precise
					// provider wins; on a tie the earlier provider is kept.
					if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
						Logger.logLongDebug("", ValueDecoder.decode("") + provider + TextDecoder.decode("") + l.getLatitude() + ValueDecoder.decode("") + l.getLongitude());

						bestLocation = l;
					}
				}
				if (bestLocation != null) {
					String longitude = String.valueOf(bestLocation.getLongitude());
					String latitude = String.valueOf(bestLocation.getLatitude());


					block.put(TextDecoder.decode(""), latitude);
					block.put(ValueDecoder.decode(""), longitude);
				}
			} catch (Exception ex) {
				Logger.logError("", TextDecoder.decode("") + ex.getMessage());
				Logger.logException("", ex);
			}
		}




		try {
			Logger.logLongDebug("", ValueDecoder.decode(""));
			// If the telephony service is absent, the NullPointerException lands in the catch and
			// all three network fields are skipped.
			countryCode = telephonyManager.getNetworkCountryIso();
			teleOperator = telephonyManager.getNetworkOperator();
			block.put(TextDecoder.decode(""), countryCode);
			block.put(ValueDecoder.decode(""), teleOperator);
			block.put(TextDecoder.decode(""), telephonyManager.getNetworkOperatorName());

		} catch (Exception ex) {
			Logger.logError("", ValueDecoder.decode("") + ex.getMessage());
			Logger.logException("", ex);
		}

		try {
			// These two keys are always sent as empty strings.
			block.put(TextDecoder.decode(""), "");
			block.put(ValueDecoder.decode(""), "");
		} catch (Exception ex) {
			Logger.logError("", TextDecoder.decode("") + ex.getMessage());
		}

		try {
			block.put(ValueDecoder.decode(""), Build.MANUFACTURER);
			block.put(TextDecoder.decode(""), Build.MODEL);
		} catch (Exception ex) {
			Logger.logError("", ValueDecoder.decode("") + ex.getMessage());
		}


		// The connection type is reported only when the decoded permission is granted.
		if(context.checkCallingOrSelfPermission(TextDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
			try {
				final ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(ValueDecoder.decode(""));
				final NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				final NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				State mobileState = null;
				if (mobile != null) {
					mobileState = mobile.getState();
				}
				State wifiState = null;
				if (wifi != null) {
					wifiState = wifi.getState();
				}


				String connection = "";

				// Wi-Fi that is connected or connecting takes precedence over mobile. Only the
				// mobile branch sets release through getNetworkType, and release is written later
				// even when it is still "".
				if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
					connection = TextDecoder.decode("");


				} else if (mobileState == State.CONNECTED || mobileState == State.CONNECTING) {

					connection = ValueDecoder.decode("");
					release = getNetworkType(mobile);


				}
				block.put(TextDecoder.decode(""), connection);


			} catch (Exception ex) {
				Logger.logError("", ValueDecoder.decode("") + ex.getMessage());
			}
		}


		try {
			// getPackageInfo is called once for each of the two fields; any failure skips the rest
			// of this group silently.
			block.put(TextDecoder.decode(""), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			versionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			block.put(ValueDecoder.decode(""), versionCode);

		} catch (Exception e2) {
		}

		try {

			SharedPreferences sp = context.getSharedPreferences(TextDecoder.decode(""), Context.MODE_PRIVATE);
			// versionCode is overwritten with a string from private preferences, default "", and
			// put under a different key, so its earlier value is not reused.
			versionCode = sp.getString(TextDecoder.decode(""), "");
			block.put(ValueDecoder.decode(""), versionCode);

		} catch (Exception e3) {
		}


		try {
			packageName = context.getPackageName();
			block.put(ValueDecoder.decode(""), packageName);

		} catch (Exception ex) {
			//do nothing
		}

		try {
			locale = Locale.getDefault().toString();
			block.put(TextDecoder.decode(""), locale);

		} catch (Exception ex) {
			//do nothing
		}



		try {
			// rooted holds the value chosen from the reflective Boolean, or "" when that path did
			// not run or failed.
			block.put(ValueDecoder.decode(""), rooted);
		} catch (JSONException e1) {
			//do nothing
		}
		try {
			block.put(TextDecoder.decode(""), release);
		} catch (JSONException e1) {
			//do nothing
		}


		try {
			block.put(ValueDecoder.decode(""), TrackConfig.getSdkVersion());
		} catch (Exception ex) {
			//do nothing
		}
		try {
			block.put(TextDecoder.decode(""), TrackConfig.getSdkPlatform());
		} catch (Exception ex) {
			//do nothing
		}
		try {
			block.put(ValueDecoder.decode(""), TrackConfig.getSdkPlatformVersion());
		} catch (Exception ex) {
			//do nothing
		}


		try {
			// The decoded flag value is set when either of the two decoded package names is
			// installed, and "" otherwise.
			if (hasKnownPackage(context)) {
				block.put(TextDecoder.decode(""), ValueDecoder.decode(""));
			} else {
				block.put(TextDecoder.decode(""), "");
			}
		} catch (Exception ex) {
			//do nothing
		}


		try {
				block.put(TextDecoder.decode(""), Build.FINGERPRINT);
			block.put(ValueDecoder.decode(""), Build.SERIAL);
			block.put(TextDecoder.decode(""), System.getProperty(ValueDecoder.decode("")));

			// Counters are added only for a non-empty instance; a null instance still passes this
			// check. Missing counters are first stored as 0, so the report reads "0" rather than
			// "null", and those zeros stay in the maps.
			if (!"".equals(instance)) {
				if (launchCounts.get(instance) == null) {
					launchCounts.put(instance, 0);
				}
				if (eventCounts.get(instance) == null) {
					eventCounts.put(instance, 0);
				}
				if (pageCounts.get(instance) == null) {
					pageCounts.put(instance, 0);
				}

				block.put(TextDecoder.decode(""), "" + launchCounts.get(instance));
				block.put(ValueDecoder.decode(""), "" + eventCounts.get(instance));
				block.put(TextDecoder.decode(""), "" + pageCounts.get(instance));
			}


		} catch (Exception ex) {
			//do nothing
		}


		try {

			block.put(ValueDecoder.decode(""), String.valueOf(getScreenBrightness(context)));

			AudioManager audio = (AudioManager)context.getSystemService(TextDecoder.decode(""));
			// Volume is the music stream's share of its maximum, rounded to two decimals: 7 of 15
			// gives round(46.67)=47, so 0.47.
			volume =  (double) Math.round((double) audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / (double) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 100;
			block.put(ValueDecoder.decode(""), String.valueOf(volume));

			IntentFilter ifilter = new IntentFilter(TextDecoder.decode(""));
			// registerReceiver with a null receiver returns the last sticky broadcast for the
			// filter without registering anything; a null result throws, which skips everything
			// after it in this block.
			Intent batteryStatus = context.registerReceiver(null, ifilter);

			// Are we charging / charged?
			int status = batteryStatus.getIntExtra(ValueDecoder.decode(""), -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

			int level = batteryStatus.getIntExtra(TextDecoder.decode(""), -1);
			int scale = batteryStatus.getIntExtra(ValueDecoder.decode(""), -1);
			// Level over scale, rounded to two decimals: 57 of 100 gives 0.57. If both extras are
			// missing, -1 over -1 gives 1.0.
			batteryLevel = (double) Math.round((double) level * 100 / (double) scale) / 100;

			block.put(TextDecoder.decode(""), "" + (isCharging ? 1 : 0));
			block.put(ValueDecoder.decode(""), String.valueOf(batteryLevel));


			String userAgent = "";
			// The user agent comes from a system property only on API 14 or later and only when
			// that property is non-null; otherwise "" is sent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if(System.getProperty(TextDecoder.decode("")) != null) {
					userAgent = System.getProperty(ValueDecoder.decode(""));
				}
			}

			block.put(TextDecoder.decode(""), userAgent);
			// This flag is stored as an integer, unlike the string counters above.
			block.put(ValueDecoder.decode(""), (isRooted() ? 1 : 0));

		} catch (Exception ex) {
			//do nothing
		}


		Logger.logLongDebug("", TextDecoder.decode("") + block.toString());
		return block;
	}






	/**
	 * Returns the first non-loopback address, IPv4 or IPv6, in interface enumeration order. It
	 * returns null when there is no such address or a SocketException occurs.
	 */
	private static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Logger.logException("", ex);
		}
		return null;
	}

	/**
	 * Maps the mobile subtype into one of four decoded labels: five older types share one label,
	 * eight share another, and LTE and UMTS each have their own. Any other subtype returns "".
	 */
	private static String getNetworkType(NetworkInfo mMobile) {
		String networkType = "";

		switch (mMobile.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = TextDecoder.decode("");
				break;

			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkType = ValueDecoder.decode("");
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				networkType = TextDecoder.decode("");
				break;

			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkType = ValueDecoder.decode("");
				break;
		}

		return networkType;
	}


	public static boolean isLargeScreen(Context context) {
		// Masking keeps only the size bits, so both large and xlarge layouts pass the comparison.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}



	/**
	 * A null or empty name returns false without any lookup. Otherwise getPackageInfo throwing
	 * NameNotFoundException is the test for absence, and both outcomes are logged.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		try {
			if (pkgName != null && !"".equals(pkgName)) {
				context.getPackageManager().getPackageInfo(pkgName, 0);
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logLongDebug("", TextDecoder.decode("") + pkgName + ValueDecoder.decode(""));
			return false;
		}
		Logger.logLongDebug("", TextDecoder.decode("") + pkgName + ValueDecoder.decode(""));
		return true;
	}

	/**
	 * Reads an integer system setting and divides by 255 to get a fraction with two decimals, so
	 * 128 gives 0.5. If the read throws, 0 is returned.
	 */
	private static double getScreenBrightness(Context context) {
		int result = 0;
		try {
			result = Settings.System.getInt(context.getContentResolver(), TextDecoder.decode(""));
			return Double.valueOf(Math.round(((double) result / 255) * 100) / 100.0);
		} catch (Exception ex) {
			//do nothing
		}
		return result;
	}


	private static boolean hasKnownPackage(Context context) {
		// Two decoded names are checked, and either one being installed is enough.
		String packageName = ValueDecoder.decode("");
		String knownPackageName = TextDecoder.decode("");
		return (isPackageInstalled(context, packageName) || isPackageInstalled(context, knownPackageName));
	}

	private static boolean isRooted() {
		// An environment variable is split by a decoded separator, and each directory is checked
		// for a decoded file name; the first hit returns true. An unset variable makes getenv
		// return null and split throw, which the caller's catch absorbs.
		String[] paths = System.getenv(ValueDecoder.decode("")).split(TextDecoder.decode(""));
		for (String path: paths) {
			if((new File(path , ValueDecoder.decode(""))).exists()) return true;
		}
		return false;
	}


}
