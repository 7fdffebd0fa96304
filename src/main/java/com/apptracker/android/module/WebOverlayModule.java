/*
 * Shows web content in an overlay on top of a host activity. setup stores the config and launches
 * AppModuleActivity. attach then creates the AdWebView, copies the sizes, margins, tracker lists
 * and backdrop settings from the config into fields, and loads the start content, which builds and
 * attaches the view layout. The page callbacks fire the click, impression and close trackers and
 * send the shown and closed notifications. onDismiss stops loading, tears the views down on the UI
 * thread, deletes the cached entry and closes the activity. Most fields are static, so every
 * instance shares them, and attach depends on the config that setup assigned.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.apptracker.android.ui.EventListener;
import com.apptracker.android.ui.ModuleListener;
import com.apptracker.android.text.StringDecoder;
import com.apptracker.android.text.cipher.StringCipher;
import com.apptracker.android.device.DeviceInfo;
import com.apptracker.android.device.Logger;
import com.apptracker.android.webbridge.AdWebView;

import java.io.File;
import java.util.ArrayList;

/**
 * Wrapper module to display content in a popup window
 */
public class WebOverlayModule extends BaseModule
{	
	/**
	 * Static, so it is shared by all instances; destroyWebView sets it to null, and later
	 * callbacks then reach a null view.
	 */
	private static AdWebView webView;
	private RelativeLayout container;
	private static ViewGroup webViewParent;
	private static int contentHeight;
	private static int contentWidth;
	private static int screenHeight;
	private static int screenWidth;
	private static int layoutMode;
	private static int marginLeft;
	private static int marginTop;
	/**
	 * Taken from config.isFullScreen() in attach; it decides whether buildLayout creates the
	 * dimming backdrop.
	 */
	private static boolean useBackdrop = true;
	/**
	 * Fraction from 0 to 1 that buildLayout converts to an alpha byte, for example 0.5 becomes
	 * 127.
	 */
	private static float backdropAlpha = 0.5f;
	private View backdrop = null;
	private static boolean finished = false;
	private static boolean closed = false;
	private static boolean pending = false;
	private static ArrayList<String> closeUrls;
	private static ArrayList<String> trackUrls;
	private static String startUrl = "";
	private ModuleListener listener;
	/**
	 * True only when AppModuleActivity.launch returned without throwing; onDismiss closes the
	 * activity only in that case.
	 */
	private boolean opened;
	
	/**
	 * Called with the activity that setup launched; it reads this.config, so setup must have run
	 * before it.
	 */
	public boolean attach(Activity activity)
	{
		Logger.logLongDebug("", StringDecoder.decode(""));
		
		// Retrieve the host activity
		if (activity != null) this.activity = (AppModuleActivity)activity;
		
		// Create Handler
		handler = new Handler();
		
		// Create the content view in our layout
		webView = new AdWebView(activity, this);
		
		// Whether to open clicks in the native web browser
		webView.setOpenNative(config.isClickOpenNative());

		Logger.logLongDebug("", StringCipher.decode(""));
		
		// Load sizing settings
		DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
		// These display metrics size the backdrop in buildLayout, while updateLayout measures the
		// screen again through DeviceInfo.
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		contentHeight = config.getHeight();
		contentWidth = config.getWidth();
		layoutMode = config.getOrientation();
		marginLeft = config.getPositionX();
		marginTop = config.getPositionY();
		closeUrls = config.getCloseTrackingUrls();
		trackUrls = config.getClickTrackingUrls();
		useBackdrop = config.isFullScreen();
		backdropAlpha = config.getMaskAlpha();
		startUrl = config.getLinkUrl();
		
		// loadContent calls buildLayout, so the container is already part of the activity's
		// content when this returns true.
		loadContent(startUrl);
		
		return true;
	}
	
	/**
	 * Construct the module with the callback interface
	 * @param context 
	 * @param listener
	 */
	public WebOverlayModule(Context context, ModuleListener listener)
	{
		this.listener = listener;
	}
		
	@Override
	public void setup(Context context, String contentUrl, AdConfig config)
	{
		// Clears the per-show flags so that a reused module starts again; started is not reset
		// here.
		dismissed = false; loaded = false; cancelled = false;
		
		if (started)
		{
			Logger.logLongDebug("", StringDecoder.decode(""));
		}
		
		this.config = config;
		this.opened = false;
		this.contentUrl = contentUrl;
		
		if (useBackdrop)
		{
		}
		
		try
		{
			// If no activity handles the launch, the exception leaves opened false and the error
			// is only logged.
			AppModuleActivity.launch(context, this, config);
			this.opened = true;
		}
		catch (ActivityNotFoundException e)
		{
			Logger.logDefaultError(StringCipher.decode(""));
		}
	}

	@Override
	public void startLoading()
	{
		// Because started is only ever set to true, prepare runs at most once for each module
		// instance.
		if (!started)
		{
			started = true;
			prepare(webView, false);
		}
	}

	@Override
	public void setCallback(EventListener callback)
	{
		this.callback = callback;
	}
	
	private void buildLayout()
	{
		Logger.logLongDebug("", StringDecoder.decode(""));
		
		// Create main container
		if (container == null)
		{
			// Create a main container to hold background and web view
			Logger.logLongDebug("", StringCipher.decode(""));
			// The container is created once and reused, so a repeated buildLayout adds views to
			// the same RelativeLayout.
			container = new RelativeLayout(activity);
		}
		
		Logger.logLongDebug("", StringDecoder.decode("") + screenWidth + StringCipher.decode("") + screenHeight);
		
		try
		{
			// Create our background mask
			if (useBackdrop)
			{
				Logger.logLongDebug("",StringDecoder.decode(""));
				
				backdrop = new View(activity);
				
				// Fill the screen
				backdrop.setMinimumHeight(-1);
				backdrop.setMinimumWidth(-1);
				
				// Set the opacity
				backdrop.setBackgroundColor(Color.BLACK);
				// The cast truncates: an alpha of 0.5 gives 127 and 1.0 gives 255.
				int opacity = (int)(backdropAlpha * 255);
				
				// setBackgroundColor installs a colour drawable, and its alpha sets how much of
				// the content below shows through.
				backdrop.getBackground().setAlpha(opacity);
				
				 // Hide initially
				backdrop.setVisibility(View.INVISIBLE);
				
				// Block the click
				backdrop.setOnClickListener(
				new View.OnClickListener() 
				{
				    @Override
				    public void onClick(View view) 
				    {
				        // Do nothing here
				    }
				});
				
				// Set parameters
				@SuppressWarnings("deprecation")
				ViewGroup.MarginLayoutParams lParams = 
					new ViewGroup.MarginLayoutParams(screenWidth, screenHeight);
				
				lParams.setMargins(0, 0, 0, 0);
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(lParams);
						
				// Add to the overlay
				container.addView(backdrop, parms);
				
				Logger.logLongDebug("", StringCipher.decode(""));			
			}
		}
		catch (Exception e)
		{
			// A failure while building the backdrop is only logged, and the web view is still
			// added below.
			Logger.logError("", e.getMessage());
		}
		// Configure the web view
		if (webView != null)
		{
			Logger.logLongDebug("",StringDecoder.decode(""));
			
			// A view can have only one parent, so the web view is detached from any earlier parent
			// before addView.
			webViewParent = (ViewGroup)webView.getParent();

			if (webViewParent == null)
			{
				Logger.logLongDebug("", StringCipher.decode(""));
			}
			else 	// Remove it from the parent
			{
				webViewParent.removeView(webView);
			}
			
			@SuppressWarnings("deprecation")
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(contentWidth, contentHeight);
			// Starts at the configured position; updateLayout, called below, replaces these
			// margins with centred ones.
			lp.setMargins(marginLeft, marginTop, 0, 0);
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(lp);
			container.addView(webView, parms);
			
			Logger.logLongDebug("", StringDecoder.decode(""));
			
			// Set background transparent
			webView.setBackgroundColor(Color.TRANSPARENT);
			
			webView.requestFocus();
		}
		
		// Use device orientation to determine placement
		int orientation = activity.getResources().getConfiguration().orientation;
		updateLayout(orientation);
		
		RelativeLayout.LayoutParams parms = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The container fills the activity content area, and child positions come from their own
		// margins.
		parms.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		try
		{
			// addContentView throws if the container still has a parent from an earlier call. The
			// catch detaches it and retries once, and a second failure is not caught.
			activity.addContentView(container, parms);
		}
		catch(Exception e)
		{
			// Container is already attached; detach it and add it again
			Logger.logLongDebug("", StringCipher.decode(""));
			try
			{
				ViewGroup vg = (ViewGroup)container.getParent();
				vg.removeView(container);
			}
			catch (Exception ex)
			{
				Logger.logException("", ex);
				Logger.logError("", StringDecoder.decode("") + ex.getMessage());
			}
			
			activity.addContentView(container, parms);
		}
		Logger.logLongDebug("",StringCipher.decode(""));
	}
	/**
	 * Centres the web view for the given orientation and stretches the backdrop to the screen. It
	 * needs buildLayout to have added both views to the container first.
	 */
	public void updateLayout(int orientation)
	{
		Logger.logLongDebug("", StringCipher.decode(""));
		
		int[] screen = DeviceInfo.getScreenSize(activity);
		int width = screen[0];
		int height = screen[1];
		
		if (webView != null)
		{
			// Swaps width and height for a wide box in portrait when layoutMode is 0, or for a
			// tall box in landscape whatever the layoutMode. For example, 480x320 content on a
			// 1080x1920 portrait screen becomes 320x480 with margins (1080-480)/2=300 and
			// (1920-320)/2=800.
			if ((layoutMode == 0 && orientation == Configuration.ORIENTATION_PORTRAIT && 
					contentWidth > contentHeight) ||
					(orientation == Configuration.ORIENTATION_LANDSCAPE && 
							contentWidth < contentHeight))
			{
				// Swap dimensions to fit the current orientation
				@SuppressWarnings("deprecation")
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(contentHeight, contentWidth);
				
				// Center in the available screen area
				lp.setMargins((width - contentHeight)/2, (height - contentWidth)/2, 0, 0);
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(lp);
				container.updateViewLayout(webView, parms);
			}
			else
			{
				@SuppressWarnings("deprecation")
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(contentWidth, contentHeight);
				// With no swap, 320x480 content on 1080x1920 gives margins of 380 and 720. The
				// margins go negative when the content is larger than the screen.
				lp.setMargins((width - contentWidth)/2, (height - contentHeight)/2, 0, 0);
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(lp);
				container.updateViewLayout(webView, parms);
			}
		}
		if (useBackdrop)
		{
			@SuppressWarnings("deprecation")
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
			lp.setMargins(0, 0, 0, 0);
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(lp);
			container.updateViewLayout(backdrop, parms);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url)
	{
		Logger.logLongDebug("", StringCipher.decode("") + url);
		
		// Only interested in main view 
		if (view == webView)
		{
			firePageStarted(callback, contentUrl, url);
			notifyLoaded(); 
		}
		
		Logger.logLongDebug("", StringDecoder.decode("") + trackUrls);
		
		// The click trackers fire on every page start, from any view. Each URL has its own catch,
		// so one failure does not stop the others.
		if (trackUrls != null && trackUrls.size() > 0)
		{
			for (int i = 0; i < trackUrls.size(); i++)
			{
				try
				{
					Logger.logLongDebug("", StringCipher.decode("") + trackUrls.get(i));
					
					fireTracker(trackUrls.get(i));
				}
				catch (Exception e) { }
			}
		}
	}
	@Override
	public void onPageSettled(WebView view, boolean error)
	{		
		Logger.logLongDebug("", StringDecoder.decode(""));
		
		// The close trackers fire only on an error, and they come from the config rather than the
		// static list. The module is dismissed in both cases.
		if (error)
		{		
			ArrayList<String> closeUrls = config.getCloseTrackingUrls();
			
			Logger.logLongDebug("", StringCipher.decode("") + closeUrls);
			
			if (closeUrls != null && closeUrls.size() > 0)
			{
				for (int i = 0; i < closeUrls.size(); i++)
				{
					try
					{
						Logger.logLongDebug("", StringDecoder.decode("") + closeUrls.get(i));
						
						fireTracker(closeUrls.get(i));
					}
					catch (Exception e) { }
				}
			}
		}
		
		// Close the module
		onDismiss(webView);
	}
	@Override
	public void onDismiss(WebView view)
	{
		Logger.logInfo("", StringDecoder.decode(""));
		closed = true;
		
		closeWebView();
		
		// Remove the cached entry
		removeCachedEntry();
		
		// Clears the busy state that loadContent set when it began loading.
		listener.setBusy(false);
		
		if (opened && activity != null)
		{
			activity.close();
		}
		
		// Fire the callback
		if (loaded) notifyClosed(callback, contentUrl);
	}
	private void loadContent(String html)
	{
		// loadDataWithBaseURL resolves relative references in the page data against this base,
		// which combines the cache directory path and contentUrl.
		String baseUrl = 
				StringDecoder.decode("")
				+ 
				CacheStore.getDirPath()
				+
				StringCipher.decode("")
				+ 
				contentUrl
				+
				StringDecoder.decode("");

		if (html == null)
		{
			Logger.logLongDebug("", StringCipher.decode(""));
		}
		else
		{
			listener.setBusy(true);
			Logger.logLongDebug("", StringDecoder.decode("") + html);
			
			webView.setLoadingURL(null); // Clear out, allow load to start
			// A non-empty directUrl is loaded as a URL. Otherwise the string passed in is given to
			// the web view as page data.
			if (directUrl == null || "".equals(directUrl))
			{
				webView.loadDataWithBaseURL(baseUrl, html, StringCipher.decode(""), StringDecoder.decode(""), null); 
			}
			else
			{
				webView.loadUrl(directUrl);
			}
			
			// Build the layout as soon as loading is requested
			buildLayout();
		}
	}
	
	@Override
	public boolean removeCachedEntry()
	{
		boolean result = false;
		try
		{
			// Remove the cached entry
			Logger.logVerbose("", StringDecoder.decode("") + contentUrl);

			// The cache file is found from contentUrl and the config. On any exception the method
			// returns false.
			File file = CacheStore.entryFile(contentUrl, config, "");
			
			Logger.logVerbose("", StringCipher.decode("") + file.getAbsolutePath());
			
			result = CacheStore.deleteFile(file);
		}
		catch (Exception e)
		{
			 Logger.logException("", e);
		}
		return result;
	}
	
	private void removeBackdrop()
	{
		Logger.logLongDebug("", StringDecoder.decode(""));
		
		try
		{
			container.removeView(backdrop);
			// Setting backdrop to null makes onShow skip showing it after teardown.
			backdrop = null;
		}
		catch (Exception e)
		{
			Logger.logError("", StringCipher.decode("") + e.getMessage());
		}
	}
	@Override
	public void onPageEnd(WebView view, String pageUrl)
	{
		// loaded drives isReady and the closed notification. finished is reported by getFinished
		// and reset by closeWebView.
		loaded = true;
		finished = true;
		
		listener.notifyResource("", moduleId, false);
		
		// Perform user tracking when content loads
		if (config.getImpressionUrls() != null && config.getImpressionUrls().size() > 0)
		{
			// Impression trackers fire on each onPageEnd with no per-URL catch, so an exception
			// here skips notifyShown and the cache removal.
			for (String url : config.getImpressionUrls())
			{
				fireTracker(url);
			}
		}
		
		// The load was successful
		notifyShown(callback, contentUrl);
		
		// Remove the cached entry
		removeCachedEntry();
	}
	/**
	 * Runs on the UI thread through closeWebView. The view is removed from the container before
	 * destroy, and the static reference is set to null so that the null check in closeWebView's
	 * runnable stops a second teardown.
	 */
	private void destroyWebView(View wView)
	{
		wView.setVisibility(View.GONE);
		container.removeView(webView);
		webView.destroy();
		webView = null;
		removeBackdrop();
		
		try
		{
			ViewGroup vg = (ViewGroup)container.getParent();
			vg.removeView(container);
		}
		catch (Exception e)
		{
			Logger.logError("", StringCipher.decode("") + e.getMessage());
		}
	}
	private void closeWebView()
	{
		try
		{
			// Errors here, including a web view that is already null, are ignored so that closing
			// still goes ahead.
			webView.setLoadingURL(null); // Clear this to prevent further load operations
			webView.stopLoading();
		}
		catch (Exception e) { }
		
		Logger.logInfo("", StringDecoder.decode(""));
		closed = true;
		finished = false;
		pending = false;
		
		try
		{
			// View changes must run on the UI thread, so the teardown is posted there and may
			// finish after this method returns.
			activity.runOnUiThread(
				new Runnable() 
				{
					@Override
					public void run()
					{
						if (webView != null)
						{	
							destroyWebView(webView);
						}
					} 
				}
			);
		}
		catch (Exception e)
		{
			Logger.logError("", StringCipher.decode("") + e.getMessage());
		}
	}
	@Override
	public void onUrlLoad(WebView webView, String contentUrl) { }
	@Override
	public void onHide(WebView view)
	{
		// Hides without destroying, so onShow can make the same views visible again.
		try
		{
			// Hide our view
			webView.setVisibility(View.GONE);
			
			// Hide our container
			container.setVisibility(View.GONE);
		}
		catch (Exception e) { }
	}
	@Override
	public void onShow(WebView view)
	{
		try
		{
			// Show our backdrop
			if (useBackdrop && backdrop != null)
			{
				backdrop.setVisibility(View.VISIBLE);
			}
			
			// Show our web view
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus();
			
			// Show our container 
			container.setVisibility(View.VISIBLE);
			
			// Now, update the location
			configureLayout(config.getClosePosition(), webView, container);
		}
		catch (Exception e) { }
	}
	@Override
	public void onPageVisibility(WebView webView, boolean visible)
	{
	}
	public boolean getFinished()
	{
		return finished;
	}
	@Override
	public boolean canSkip()
	{
		// Variable direct URL overrides config settings
		if (directUrl != null) return false;
		
		return config.isDisplayOnComplete();
	}
	@Override
	public boolean isReady()
	{
		// Becomes true only after onPageEnd has run for the current setup.
		return loaded;
	}
}
