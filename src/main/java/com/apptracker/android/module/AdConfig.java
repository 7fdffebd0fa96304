/*
 * Holds one ad's layout, close-button, tracking and video settings, all filled from a JSON object
 * by the static factory fromJson. fromJson parses the top-level keys first and then an optional
 * nested video object, each stage in its own try block. If a required key is missing or has the
 * wrong type in either stage, it logs the error and returns null. Only after both stages succeed
 * does it create the instance and copy every local into it through the setters. Arrays that pass
 * through toStringList always come back as non-null lists, while impressionUrls and
 * htmlResourceUrls stay null when their keys are absent.
 */
package com.apptracker.android.module;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.apptracker.android.device.Config;
import com.apptracker.android.device.Encryptor;
import com.apptracker.android.device.Logger;
import com.apptracker.android.device.Triple;
import com.apptracker.android.text.ValueDecoder;
import com.apptracker.android.webbridge.JsBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, and every field except the transient htmlResourceUrls is written out, so a
 * deserialized copy has htmlResourceUrls null until setHtmlResourceUrls is called again.
 */
public class AdConfig implements Serializable {

	private int height;
	private int width;
	private int positionX;
	private int positionY;
	private boolean fullScreen;
	private float maskAlpha;

	private ArrayList<String> closeTrackingUrls;
	private ArrayList<String> clickTrackingUrls;

	private String linkUrl;

	/**
	 * fromJson derives this from mediaUrl != null, but setMediaUrl does not update it, so code
	 * that changes one through the setters must keep the other consistent by hand.
	 */
	private boolean mediaPresent;

	private int cache;
	/**
	 * The same default is repeated as a local in fromJson, which always overwrites this field, so
	 * the initializer only matters for instances built without fromJson.
	 */
	private long expiry = 259200L;
	private int allowSkip;
	private boolean autoPlay;
	private boolean keepAspectRatio;
	private int orientation;

	private String backgroundHtml;
	private String startingHtml;
	private String overlayHtml;
	private String endingHtml;
	private String mediaUrl;
	/**
	 * fromJson always sets this to null; only setNativeUrl can give it a value.
	 */
	private String nativeUrl;
	/**
	 * fromJson always sets this to 0.
	 */
	private long timeout;

	private ArrayList<String> mediaStartUrls;
	private ArrayList<String> mediaEndUrls;
	private ArrayList<String> mediaSkipUrls;
	private ArrayList<String> mediaReplayUrls;
	private ArrayList<String> mediaMuteUrls;
	private ArrayList<String> mediaUnmuteUrls;
	private ArrayList<String> mediaPauseUrls;
	private ArrayList<String> mediaResumeUrls;
	private ArrayList<String> mediaFullscreenUrls;
	private ArrayList<String> mediaExitFullscreenUrls;

	private ArrayList<String> mediaProgress25Urls;
	private ArrayList<String> mediaProgress50Urls;
	private ArrayList<String> mediaProgress75Urls;

	private int rewardNotifierPercent;
	private String mediaId;
	private long mediaExpiry;
	/**
	 * fromJson sets this true only when the JSON integer is exactly 1, so 0, 2 or a missing key
	 * all give false.
	 */
	private boolean displayOnComplete = false;
	private ArrayList<String> mediaAcceptInvitationUrls;
	private String invitationHtml;
	private String marketplaceAppId;
	private boolean clickOpenNative = false;
	private String resourceUrl;
	private int closeDelay;
	private int closePosition;
	private int closeSize;
	/**
	 * Transient, so it is dropped by Java serialization; each Triple holds a URL and two strings
	 * read from one entry of the JSON array.
	 */
	private transient java.util.List<Triple<URL, String, String>> htmlResourceUrls;
	private boolean appDetectedOpen;
	private int appDetectedTime;
	private String appDetectedTrackingUrl;
	private java.util.List<String> impressionUrls;
	/**
	 * Not read from the JSON; fromJson fills it from Config.getName().
	 */
	private String deviceId;
	private int allowRewardNotifier;

	/**
	 * Returns a fully populated AdConfig, or null for null input or a JSON type error, and never a
	 * partly filled one, because no instance exists until both parse stages have passed.
	 */
	public static AdConfig fromJson(JSONObject jsonObject) {

		// Null input is logged and rejected before any key is read.
		if (jsonObject == null) {
			Logger.logError("", JsBridge.decode(""));
			return null;
		}

		JSONObject video;
		long expiry = 259200L;
		// Any exception, including a missing key, is swallowed here so that expiry keeps its
		// default and parsing continues.
		try {
			expiry = jsonObject.getLong("expiry");
		} catch (Exception e) {

		}

		int width;
		int height;
		int positionX;
		int positionY;
		boolean fullScreen;
		float maskAlpha;
		JSONArray closeTrackingUrls;
		JSONArray clickTrackingUrls;
		String resourceUrl;
		int closeDelay;
		int closePosition;
		int closeSize;
		final String linkUrl;
		final String nativeUrl;
		final String marketplaceAppId;
		int displayOnComplete;
		final int allowRewardNotifier;

		final boolean clickOpenNative;
		final int orientation;
		final boolean appDetectedOpen;
		final int appDetectedTime;
		final java.util.List<Triple<URL, String, String>> htmlResourceUrls;
		final String appDetectedTrackingUrl;
		final java.util.List<String> impressionUrls;
		// Keys read with a bare getInt or getJSONArray (positionX, positionY, closeTrackingUrls,
		// clickTrackingUrls, fullScreen) are required: a missing one throws JSONException and ends
		// in the null return below. Keys guarded by has() are optional and fall back to the
		// defaults shown.
		try {
			// The link text comes from the "html" key and is an empty string, not null, when that
			// key is absent.
			linkUrl = jsonObject.has("html") ? (String) jsonObject.get("html") : "";
			nativeUrl = null;
			width = jsonObject.has("") ? jsonObject.getInt("") : 0;
			height = jsonObject.has("") ? jsonObject.getInt("") : 0;
			// Kept as an int here and turned into a boolean only when it is passed to
			// setDisplayOnComplete.
			displayOnComplete = jsonObject.has("displayOnComplete") ? jsonObject.getInt("displayOnComplete") : 0;
			orientation = jsonObject.has("orientation") ? jsonObject.getInt("orientation") : 0;
			positionX = jsonObject.getInt("positionX");
			positionY = jsonObject.getInt("positionY");
			closeTrackingUrls = jsonObject.getJSONArray("closeTrackingUrls");
			clickTrackingUrls = jsonObject.getJSONArray("clickTrackingUrls");
			// Only the integer 1 means full screen; for example 0 or 2 both yield false.
			fullScreen = jsonObject.getInt("fullScreen") == 1;
			// Default alpha, kept when maskAlpha is missing or cannot be parsed, because the inner
			// catch swallows any failure without aborting the outer parse.
			maskAlpha = .5f;
			try {
				// Read through getString and Float.parseFloat, so a value such as "0.8" becomes
				// 0.8f.
				maskAlpha = Float.parseFloat(jsonObject.getString("maskAlpha"));
			} catch (Exception e) {
			}
			marketplaceAppId = jsonObject.has("marketplaceAppId") ? jsonObject.getString("marketplaceAppId") : null;
			clickOpenNative = jsonObject.has("clickOpenNative") ? jsonObject.getInt("clickOpenNative") == 1 : false;
			resourceUrl = jsonObject.has("resourceUrl") ? jsonObject.getString("resourceUrl") : null;
			allowRewardNotifier = jsonObject.has("allowRewardNotifier") ? jsonObject.getInt("allowRewardNotifier") : 0;
			closeDelay = jsonObject.has("closeDelay") ? jsonObject.getInt("closeDelay") : 0;
			closePosition = jsonObject.has("closePosition") ? jsonObject.getInt("closePosition") : 0;
			// Unlike the other close settings, which default to 0, the close size defaults to 30
			// when absent.
			closeSize = jsonObject.has("closeSize") ? jsonObject.getInt("closeSize") : 30;
			appDetectedOpen = jsonObject.has("appDetectedOpen") ? jsonObject.getInt("appDetectedOpen") == 1 : false;
			// When the key is absent, appDetectedTime defaults to 2592000.
			appDetectedTime = jsonObject.has("appDetectedTime") ? jsonObject.getInt("appDetectedTime") : 2592000;

			// When the key is present, the list is created even if no entry survives, so null here
			// means the key was absent and an empty list means every entry was dropped.
			if (jsonObject.has("htmlResourceUrls")) {
				JSONArray array = jsonObject.getJSONArray("htmlResourceUrls");
				htmlResourceUrls = new ArrayList<Triple<URL, String, String>>();
				for (int i=0; i < array.length(); i++) {
					JSONObject resource = array.getJSONObject(i);
					// Each entry is parsed in its own try block: a missing field, a malformed URL
					// or a non-object entry drops only that entry and the loop goes on.
					try {
						// An entry is kept only if one of the two decoded comparisons matches.
						// Each branch builds the Triple from three fields of the entry, and
						// entries matching neither branch are skipped silently.
						if (ValueDecoder.decode("").equals(resource.getString(JsBridge.decode("")))) {
							htmlResourceUrls.add(new Triple<URL, String, String>(new URL(resource.getString(ValueDecoder.decode(""))), resource.getString(JsBridge.decode("")), resource.getString(ValueDecoder.decode(""))));
						} else {
							if (JsBridge.decode("").equals(resource.getString(ValueDecoder.decode("")))) {
								htmlResourceUrls.add(new Triple<URL, String, String>(new URL(resource.getString(JsBridge.decode(""))), resource.getString(ValueDecoder.decode("")), resource.getString(JsBridge.decode(""))));
							}
						}
					} catch (Exception ex) {
					}
				}
			} else {
				htmlResourceUrls = null;
			}

			// Empty string rather than null when absent, so callers can test its length without a
			// null check.
			appDetectedTrackingUrl = jsonObject.has("appDetectedTrackingUrl") ? jsonObject.getString("appDetectedTrackingUrl") : "";

			// Null when the key is absent; otherwise toStringList gives a list that may be shorter
			// than the array.
			if (jsonObject.has("impressionUrls")) {
				JSONArray array = jsonObject.getJSONArray("impressionUrls");
				impressionUrls = toStringList(array);
			} else {
				impressionUrls = null;
			}

		} catch (JSONException e) {
			// Any required key that is missing or has the wrong type ends here, so the caller gets
			// null instead of an AdConfig with unset fields.
			Logger.logError("", ValueDecoder.decode("") + e);
			return null;
		}

		// video
		int cache = 2;
		// Video defaults are used when there is no video object or a key inside it is absent:
		// cache 2, allowSkip 0, autoPlay and keepAspectRatio true, rewardNotifierPercent 100, and
		// null for each URL array and HTML string.
		int allowSkip = 0;
		boolean autoPlay = true;
		boolean keepAspectRatio = true;

		JSONArray mediaStartUrls = null;
		JSONArray mediaEndUrls = null;
		JSONArray mediaSkipUrls = null;
		JSONArray mediaReplayUrls = null;
		JSONArray mediaMuteUrls = null;
		JSONArray mediaUnmuteUrls = null;
		JSONArray mediaPauseUrls = null;
		JSONArray mediaResumeUrls = null;
		JSONArray mediaFullscreenUrls = null;
		JSONArray mediaExitFullscreenUrls = null;
		JSONArray mediaAcceptInvitationUrls = null;
		JSONArray mediaProgress25Urls = null;
		JSONArray mediaProgress50Urls = null;
		JSONArray mediaProgress75Urls = null;

		int rewardNotifierPercent = 100;

		String mediaUrl = null;
		String backgroundHtml = null;
		String startingHtml = null;
		String overlayHtml = null;
		String endingHtml = null;
		String invitationHtml = null;
		String mediaId = null;
		long mediaExpiry = 0;
		try {
			// The video object is optional, but once present, any wrong-typed key inside it makes
			// the whole method return null, even though the top-level parse already succeeded.
			if (jsonObject.has("video")) {

				video = jsonObject.getJSONObject("video");

				if (video.has("cache"))
					cache = video.getInt("cache");
				if (video.has("allowSkip"))
					allowSkip = video.getInt("allowSkip");
				// autoPlay is true only for the integer 1 and stays at its default of true when
				// absent; for example, 0 turns it off.
				if (video.has("autoPlay"))
					autoPlay = video.getInt("autoPlay") == 1;
				if (video.has("keepAspectRatio"))
					keepAspectRatio = video.getInt("keepAspectRatio") == 1;

				if (video.has("mediaStartUrls"))
					mediaStartUrls = video.getJSONArray("mediaStartUrls");
				if (video.has("mediaEndUrls"))
					mediaEndUrls = video.getJSONArray("mediaEndUrls");
				if (video.has("mediaSkipUrls"))
					mediaSkipUrls = video.getJSONArray("mediaSkipUrls");
				if (video.has("mediaReplayUrls"))
					mediaReplayUrls = video.getJSONArray("mediaReplayUrls");
				// mediaUrl must be read before the mediaId step below, because the mediaId
				// fallback digests it.
				if (video.has("mediaUrl"))
					mediaUrl = video.getString("mediaUrl");
				if (video.has("backgroundHtml"))
					backgroundHtml = video.getString("backgroundHtml");
				if (video.has("startingHtml"))
					startingHtml = video.getString("startingHtml");
				if (video.has("overlayHtml"))
					overlayHtml = video.getString("overlayHtml");
				if (video.has("endingHtml"))
					endingHtml = video.getString("endingHtml");
				if (video.has("invitationHtml"))
					invitationHtml = video.getString("invitationHtml");

				if (video.has("mediaProgress25Urls"))
					mediaProgress25Urls = video.getJSONArray("mediaProgress25Urls");
				if (video.has("mediaProgress50Urls"))
					mediaProgress50Urls = video.getJSONArray("mediaProgress50Urls");
				if (video.has("mediaProgress75Urls"))
					mediaProgress75Urls = video.getJSONArray("mediaProgress75Urls");

				if (video.has("rewardNotifierPercent"))
					rewardNotifierPercent = video.getInt("rewardNotifierPercent");

				if (video.has("mediaMuteUrls"))
					mediaMuteUrls = video.getJSONArray("mediaMuteUrls");
				if (video.has("mediaUnmuteUrls"))
					mediaUnmuteUrls = video.getJSONArray("mediaUnmuteUrls");
				if (video.has("mediaPauseUrls"))
					mediaPauseUrls = video.getJSONArray("mediaPauseUrls");
				if (video.has("mediaResumeUrls"))
					mediaResumeUrls = video.getJSONArray("mediaResumeUrls");
				if (video.has("mediaFullscreenUrls"))
					mediaFullscreenUrls = video.getJSONArray("mediaFullscreenUrls");
				if (video.has("mediaExitFullscreenUrls"))
					mediaExitFullscreenUrls = video.getJSONArray("mediaExitFullscreenUrls");
				if (video.has("mediaAcceptInvitationUrls"))
					mediaAcceptInvitationUrls = video.getJSONArray("mediaAcceptInvitationUrls");

				// An explicit mediaId wins. Otherwise the id is Encryptor.digestHex of the
				// mediaUrl bytes in the platform default charset. It stays null when neither key
				// is present.
				if (video.has("mediaId"))
					mediaId = video.getString("mediaId");
				else if (mediaUrl != null)
					mediaId = Encryptor.digestHex(mediaUrl.getBytes());

				// Read as an int although the field is a long, and it stays 0 when absent.
				if (video.has("mediaExpiry"))
					mediaExpiry = video.getInt("mediaExpiry");

				// Logs the three progress arrays, any of which may still be null at this point.
				Logger.logLongDebug("", JsBridge.decode("") + mediaProgress25Urls + ValueDecoder.decode("") + mediaProgress50Urls + JsBridge.decode("") + mediaProgress75Urls);
			}
		} catch (JSONException e) {
			Logger.logError("", ValueDecoder.decode("") + e);
			return null;
		}

		// The instance is built only here, after both try blocks, so every setter below receives a
		// value that has already been validated.
		AdConfig adConfig = new AdConfig();
		adConfig.setHeight(height);
		adConfig.setWidth(width);
		adConfig.setFullScreen(fullScreen);
		adConfig.setPositionX(positionX);
		adConfig.setPositionY(positionY);
		adConfig.setMaskAlpha(maskAlpha);
		// toStringList turns a null or empty array into an empty list, so these getters never
		// return null for an instance built here.
		adConfig.setCloseTrackingUrls(toStringList(closeTrackingUrls));
		adConfig.setClickTrackingUrls(toStringList(clickTrackingUrls));
		adConfig.setLinkUrl(linkUrl);

		// Media counts as present only when the video object carried a mediaUrl.
		adConfig.setMediaPresent(mediaUrl != null);
		adConfig.setCache(cache);
		adConfig.setExpiry(expiry);
		adConfig.setAllowSkip(allowSkip);
		adConfig.setAutoPlay(autoPlay);
		adConfig.setKeepAspectRatio(keepAspectRatio);
		adConfig.setOrientation(orientation);
		adConfig.setMediaUrl(mediaUrl);

		adConfig.setNativeUrl(nativeUrl);
		adConfig.setBackgroundHtml(backgroundHtml);
		adConfig.setStartingHtml(startingHtml);
		adConfig.setOverlayHtml(overlayHtml);
		adConfig.setEndingHtml(endingHtml);
		adConfig.setInvitationHtml(invitationHtml);
		// fromJson never reads a timeout from the JSON, so it is always 0 here.
		adConfig.setTimeout(0);

		// Video arrays that were absent are still null locals, and toStringList turns each one
		// into an empty list. This is what lets toString call toString() on them without a null
		// check.
		adConfig.setMediaStartUrls(toStringList(mediaStartUrls));
		adConfig.setMediaEndUrls(toStringList(mediaEndUrls));
		adConfig.setMediaSkipUrls(toStringList(mediaSkipUrls));
		adConfig.setMediaReplayUrls(toStringList(mediaReplayUrls));
		adConfig.setMediaMuteUrls(toStringList(mediaMuteUrls));
		adConfig.setMediaUnmuteUrls(toStringList(mediaUnmuteUrls));
		adConfig.setMediaPauseUrls(toStringList(mediaPauseUrls));
		adConfig.setMediaResumeUrls(toStringList(mediaResumeUrls));
		adConfig.setMediaFullscreenUrls(toStringList(mediaFullscreenUrls));
		adConfig.setMediaExitFullscreenUrls(toStringList(mediaExitFullscreenUrls));
		adConfig.setMediaAcceptInvitationUrls(toStringList(mediaAcceptInvitationUrls));
		adConfig.setMediaProgress25Urls(toStringList(mediaProgress25Urls));
		adConfig.setMediaProgress50Urls(toStringList(mediaProgress50Urls));
		adConfig.setMediaProgress75Urls(toStringList(mediaProgress75Urls));

		adConfig.setRewardNotifierPercent(rewardNotifierPercent);
		adConfig.setMediaId(mediaId);
		adConfig.setMediaExpiry(mediaExpiry);
		// The int becomes a boolean here, and only the value 1 counts as true.
		adConfig.setDisplayOnComplete(displayOnComplete == 1);
		adConfig.setMarketplaceAppId(marketplaceAppId);
		adConfig.setClickOpenNative(clickOpenNative);
		adConfig.setResourceUrl(resourceUrl);
		adConfig.setCloseDelay(closeDelay);
		adConfig.setClosePosition(closePosition);
		adConfig.setCloseSize(closeSize);
		adConfig.setAppDetectedOpen(appDetectedOpen);
		adConfig.setAppDetectedTime(appDetectedTime);
		adConfig.setAppDetectedTrackingUrl(appDetectedTrackingUrl);
		// May be null (key absent) or empty (every entry rejected).
		adConfig.setHtmlResourceUrls(htmlResourceUrls);
		adConfig.setImpressionUrls(impressionUrls);
		// The device id comes from Config.getName(), not from the ad JSON.
		adConfig.setDeviceId(Config.getName());
		adConfig.setAllowRewardNotifier(allowRewardNotifier);
		return adConfig;
	}

	/**
	 * Returns null when the JSON had no htmlResourceUrls key or after the object has been
	 * deserialized, because the field is transient.
	 */
	public List<Triple<URL, String, String>> getHtmlResourceUrls() {
		return htmlResourceUrls;
	}

	public void setHtmlResourceUrls(List<Triple<URL, String, String>> htmlResourceUrls) {
		this.htmlResourceUrls = htmlResourceUrls;
	}

	/**
	 * Returns null when the JSON had no impressionUrls key, unlike the tracking lists, which are
	 * empty instead.
	 */
	public java.util.List<String> getImpressionUrls() {
		return impressionUrls;
	}

	public void setImpressionUrls(java.util.List<String> impressionUrls) {
		this.impressionUrls = impressionUrls;
	}

	public String getAppDetectedTrackingUrl() {
		return appDetectedTrackingUrl;
	}

	public void setAppDetectedTrackingUrl(String appDetectedTrackingUrl) {
		this.appDetectedTrackingUrl = appDetectedTrackingUrl;
	}

	public int getAppDetectedTime() {
		return appDetectedTime;
	}

	public void setAppDetectedTime(int appDetectedTime) {
		this.appDetectedTime = appDetectedTime;
	}

	public boolean isAppDetectedOpen() {
		return appDetectedOpen;
	}

	public void setAppDetectedOpen(boolean appDetectedOpen) {
		this.appDetectedOpen = appDetectedOpen;
	}

	public int getAllowRewardNotifier() {
		return allowRewardNotifier;
	}

	public void setAllowRewardNotifier(int allowRewardNotifier) {
		this.allowRewardNotifier = allowRewardNotifier;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getCloseSize() {
		return closeSize;
	}

	public void setCloseSize(int closeSize) {
		this.closeSize = closeSize;
	}

	public int getClosePosition() {
		return closePosition;
	}

	public int getCloseDelay() {
		return closeDelay;
	}

	public void setCloseDelay(int closeDelay) {
		this.closeDelay = closeDelay;
	}

	public void setClosePosition(int closePosition) {
		this.closePosition = closePosition;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public boolean isClickOpenNative() {
		return clickOpenNative;
	}

	public void setClickOpenNative(boolean clickOpenNative) {
		this.clickOpenNative = clickOpenNative;
	}

	public String getMarketplaceAppId() {
		return marketplaceAppId;
	}

	public void setMarketplaceAppId(String marketplaceAppId) {
		this.marketplaceAppId = marketplaceAppId;
	}

	public boolean isDisplayOnComplete() {
		return displayOnComplete;
	}

	public void setDisplayOnComplete(boolean displayOnComplete) {
		this.displayOnComplete = displayOnComplete;
	}

	public void setMediaUnmuteUrls(ArrayList<String> mediaUnmuteUrls) {
		this.mediaUnmuteUrls = mediaUnmuteUrls;
	}

	/**
	 * Like the other list getters, this returns the stored list itself, not a copy, so a caller
	 * that changes it changes this config too.
	 */
	public ArrayList<String> getMediaUnmuteUrls() {
		return mediaUnmuteUrls;
	}

	public void setMediaMuteUrls(ArrayList<String> mediaMuteUrls) {
		this.mediaMuteUrls = mediaMuteUrls;
	}

	public ArrayList<String> getMediaMuteUrls() {
		return mediaMuteUrls;
	}

	public void setMediaExitFullscreenUrls(ArrayList<String> mediaExitFullscreenUrls) {
		this.mediaExitFullscreenUrls = mediaExitFullscreenUrls;
	}

	public ArrayList<String> getMediaExitFullscreenUrls() {
		return mediaExitFullscreenUrls;
	}

	public void setMediaFullscreenUrls(ArrayList<String> mediaFullscreenUrls) {
		this.mediaFullscreenUrls = mediaFullscreenUrls;
	}

	public ArrayList<String> getMediaFullscreenUrls() {
		return mediaFullscreenUrls;
	}

	public void setMediaResumeUrls(ArrayList<String> mediaResumeUrls) {
		this.mediaResumeUrls = mediaResumeUrls;
	}

	public ArrayList<String> getMediaResumeUrls() {
		return mediaResumeUrls;
	}

	public void setMediaPauseUrls(ArrayList<String> mediaPauseUrls) {
		this.mediaPauseUrls = mediaPauseUrls;
	}

	public ArrayList<String> getMediaPauseUrls() {
		return mediaPauseUrls;
	}

	public void setMediaAcceptInvitationUrls(ArrayList<String> mediaAcceptInvitationUrls) {
		this.mediaAcceptInvitationUrls = mediaAcceptInvitationUrls;
	}

	public ArrayList<String> getMediaAcceptInvitationUrls() {
		return mediaAcceptInvitationUrls;
	}

	public void setMediaReplayUrls(ArrayList<String> mediaReplayUrls) {
		this.mediaReplayUrls = mediaReplayUrls;
	}

	public ArrayList<String> getMediaReplayUrls() {
		return mediaReplayUrls;
	}

	public void setMediaSkipUrls(ArrayList<String> mediaSkipUrls) {
		this.mediaSkipUrls = mediaSkipUrls;
	}

	public ArrayList<String> getMediaSkipUrls() {
		return mediaSkipUrls;
	}

	public void setMediaEndUrls(ArrayList<String> mediaEndUrls) {
		this.mediaEndUrls = mediaEndUrls;
	}

	public ArrayList<String> getMediaEndUrls() {
		return mediaEndUrls;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setMediaStartUrls(ArrayList<String> mediaStartUrls) {
		this.mediaStartUrls = mediaStartUrls;
	}

	public ArrayList<String> getMediaStartUrls() {
		return mediaStartUrls;
	}

	public ArrayList<String> getMediaProgress25Urls() {
		return mediaProgress25Urls;
	}

	public void setMediaProgress25Urls(ArrayList<String> mediaProgress25Urls) {
		this.mediaProgress25Urls = mediaProgress25Urls;
	}

	public ArrayList<String> getMediaProgress50Urls() {
		return mediaProgress50Urls;
	}

	public void setMediaProgress50Urls(ArrayList<String> mediaProgress50Urls) {
		this.mediaProgress50Urls = mediaProgress50Urls;
	}

	public ArrayList<String> getMediaProgress75Urls() {
		return mediaProgress75Urls;
	}

	public void setMediaProgress75Urls(ArrayList<String> mediaProgress75Urls) {
		this.mediaProgress75Urls = mediaProgress75Urls;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int getPositionX() {
		return positionX;
	}

	public void setMaskAlpha(float maskAlpha) {
		this.maskAlpha = maskAlpha;
	}

	public float getMaskAlpha() {
		return maskAlpha;
	}

	public void setAllowSkip(int allowSkip) {
		this.allowSkip = allowSkip;
	}

	public int getAllowSkip() {
		return allowSkip;
	}

	public void setBackgroundHtml(String backgroundHtml) {
		this.backgroundHtml = backgroundHtml;
	}

	public String getBackgroundHtml() {
		return backgroundHtml;
	}

	public void setOverlayHtml(String overlayHtml) {
		this.overlayHtml = overlayHtml;
	}

	public String getOverlayHtml() {
		return overlayHtml;
	}

	public void setEndingHtml(String endingHtml) {
		this.endingHtml = endingHtml;
	}

	public String getEndingHtml() {
		return endingHtml;
	}

	public void setInvitationHtml(String invitationHtml) {
		this.invitationHtml = invitationHtml;
	}

	public String getInvitationHtml() {
		return invitationHtml;
	}

	/**
	 * Overwrites the value fromJson took from the JSON or its default, with no range check.
	 */
	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public long getExpiry() {
		return expiry;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setClickTrackingUrls(ArrayList<String> clickTrackingUrls) {
		this.clickTrackingUrls = clickTrackingUrls;
	}

	public ArrayList<String> getClickTrackingUrls() {
		return clickTrackingUrls;
	}

	public void setCloseTrackingUrls(ArrayList<String> closeTrackingUrls) {
		this.closeTrackingUrls = closeTrackingUrls;
	}

	public ArrayList<String> getCloseTrackingUrls() {
		return closeTrackingUrls;
	}

	/**
	 * Does not change mediaPresent or mediaId, which fromJson derived from the URL at parse time.
	 */
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setStartingHtml(String startingHtml) {
		this.startingHtml = startingHtml;
	}

	public String getStartingHtml() {
		return startingHtml;
	}

	public void setNativeUrl(String nativeUrl) {
		this.nativeUrl = nativeUrl;
	}

	public String getNativeUrl() {
		return nativeUrl;
	}

	public void setMediaPresent(boolean mediaPresent) {
		this.mediaPresent = mediaPresent;
	}

	/**
	 * Reflects whatever was last passed to setMediaPresent, which fromJson computed from the
	 * parsed mediaUrl.
	 */
	public boolean isMediaPresent() {
		return mediaPresent;
	}

	public void setCache(int cache) {
		this.cache = cache;
	}

	public int getCache() {
		return cache;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isKeepAspectRatio() {
		return keepAspectRatio;
	}

	public void setKeepAspectRatio(boolean keepAspectRatio) {
		this.keepAspectRatio = keepAspectRatio;
	}

	/**
	 * Stores any value, including negative ones; fromJson itself always passes 0.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setRewardNotifierPercent(int rewardNotifierPercent) {
		this.rewardNotifierPercent = rewardNotifierPercent;
	}

	public int getRewardNotifierPercent() {
		return rewardNotifierPercent;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaId() {
		return mediaId;
	}

	public long getMediaExpiry() {
		return mediaExpiry;
	}

	public void setMediaExpiry(long mediaExpiry) {
		this.mediaExpiry = mediaExpiry;
	}

	// Undoes the alternating XOR mask (0x4A / 0x7B), working back from the last character
	public static String decode(String input) {
		// The loop walks from the last index down in steps of two. The character at i is XORed
		// with 0x4A and the one at i - 1 with 0x7B. For length 4 this masks indices 3 and 2, then
		// 1 and 0. For length 3 it masks indices 2 and 1, then only 0. So the mask a character
		// gets depends on its distance from the end, not from the start.
		char[] output = new char[input.length()];
		for (int i = input.length() - 1; i >= 0; i -= 2) {
			output[i] = (char) (input.charAt(i) ^ 0x4A);
			// Only odd lengths get here with i at 0; stopping avoids reading index -1, and index 0
			// then takes the 0x4A mask.
			if (i - 1 < 0) {
				break;
			}
			output[i - 1] = (char) (input.charAt(i - 1) ^ 0x7B);
		}
		return new String(output);
	}

	/**
	 * Always returns a new, mutable, non-null list that the caller owns.
	 */
	public static ArrayList<String> toStringList(JSONArray jsonArray) {
		ArrayList<String> list = new ArrayList<String>();
		// Null and zero-length arrays both give an empty list.
		if (jsonArray != null && jsonArray.length() != 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// An element that getString rejects is skipped on its own, so the result can be
				// shorter than the array but keeps the order of the elements that pass.
				try {
					list.add(jsonArray.getString(i));
				} catch (Exception e) {
				}
			}
		}
		return list;
	}

	/**
	 * Label strings come from alternating JsBridge and ValueDecoder decode calls. The media lists
	 * are dereferenced directly, so this relies on each of them being non-null, which fromJson
	 * ensures through toStringList.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder()
				.append(JsBridge.decode("")).append(height)
				.append(ValueDecoder.decode("")).append(width)
				.append(JsBridge.decode("")).append(positionX)
				.append(ValueDecoder.decode("")).append(positionY)
				.append(JsBridge.decode("")).append(fullScreen)
				.append(ValueDecoder.decode("")).append(maskAlpha)

				.append(JsBridge.decode("")).append(expiry)
				.append(ValueDecoder.decode("")).append(closeTrackingUrls)
				.append(JsBridge.decode("")).append(clickTrackingUrls)
				.append(ValueDecoder.decode("")).append(expiry)
				.append(JsBridge.decode("")).append(timeout)
				.append(ValueDecoder.decode("")).append(linkUrl)

				.append(JsBridge.decode("")).append(mediaProgress25Urls.toString())
				.append(ValueDecoder.decode("")).append(mediaProgress50Urls.toString())
				.append(JsBridge.decode("")).append(mediaProgress75Urls.toString())

				.append(ValueDecoder.decode("")).append(mediaMuteUrls.toString())
				.append(JsBridge.decode("")).append(mediaUnmuteUrls.toString())
				.append(ValueDecoder.decode("")).append(mediaFullscreenUrls.toString())
				.append(JsBridge.decode("")).append(mediaExitFullscreenUrls.toString())
				.append(ValueDecoder.decode("")).append(mediaAcceptInvitationUrls.toString())
				.append(JsBridge.decode("")).append(mediaPauseUrls.toString())
				.append(ValueDecoder.decode("")).append(mediaResumeUrls.toString());


		// Returns the labelled dump of layout, tracking and media-list fields built above.
		return builder.toString();
	}
}
