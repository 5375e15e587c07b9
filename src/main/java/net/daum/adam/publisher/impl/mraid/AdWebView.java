/*
 * A WebView that displays ads. Loaded HTML has any mraid.js script tag rewritten to the configured
 * MRAID script URL. http and https pages are fetched through UrlOpener and come back via
 * WebViewHandler into loadHtml. AdWebViewClient sets pageReady once a page finishes, and only then
 * are JavaScript injection and bridge initialization on layout allowed. Commands from the page
 * with the mraid: scheme are parsed into JSON arguments and dispatched to the MraidController.
 * Other links are resolved to an external activity or a market link. Touches feed a
 * GestureDetector whose callbacks read the listeners held here.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.daum.adam.common.UrlOpener;
import net.daum.adam.common.report.ErrorReporter;
import net.daum.adam.common.util.IntentUtil;
import net.daum.adam.common.util.ReflectionUtil;
import net.daum.adam.common.util.UserAgentUtil;
import net.daum.adam.publisher.impl.AdConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdWebView extends WebView implements ViewTreeObserver.OnGlobalLayoutListener {
	
	static final String TAG = AdWebView.class.getSimpleName();
	
	// mraid 관련 
	
	/**
	 * <script type="text/javascript" src="mraid.js"></script>
	 * 위와 같은 형식을 인식하기 위한 패턴. <script> 태그 중간에 mraid.js문자열이 있으면 매칭된다.
	 */
	public static final Pattern SCRIPT_PATTERN = Pattern.compile("<script.*?\"mraid.js\".*?/script>");
	/**
	 * Read each time injectMraid runs, so changing it affects only HTML loaded afterwards.
	 */
	public static String MRAID_SCRIPT_URL = "https://cdn.example/adtc/js/mraid_v2.0.js";
	protected MraidController mraidBridge;
	
	/**
	 * Splits on every match and rebuilds the page with a single injected tag in place of the first
	 * match. For example, "<head><script src=\"mraid.js\"></script></head>" gives parts ["<head>",
	 * "</head>"] and becomes "<head><script type=\"text/javascript\" src=\"" + MRAID_SCRIPT_URL +
	 * "\"></script></head>". With no match, parts has length 1 and the HTML is returned unchanged.
	 * The pattern's dots do not cross line breaks, so a tag split over lines is not matched.
	 */
	private static String injectMraid(String html) {
		String[] parts = SCRIPT_PATTERN.split(html, -1);
		if (parts.length > 1) {
			AdConfig.debug(TAG, "MRAID Injection");
			StringBuffer htmlBuf = new StringBuffer(parts[0]);
			htmlBuf.append("<script type=\"text/javascript\" src=\"");
			htmlBuf.append(MRAID_SCRIPT_URL);
			htmlBuf.append("\"></script>");
			// Later parts are appended back to back, so a second mraid.js tag is removed rather
			// than replaced.
			for (int i=1, size = parts.length;i!=size;i++) {
				htmlBuf.append(parts[i]);
			}
			html = htmlBuf.toString();
		}
		return html;
	}
	
	protected MraidController getBridge() {
		return mraidBridge;
	}
	
	/**
	 * Silently does nothing until pageReady is true. It calls WebView.loadUrl directly, skipping
	 * this class's loadUrl override and its http/https routing. Any exception is only logged.
	 */
	public void injectJavaScript(String js) {
		String url = "javascript:"+js;
		if(URLUtil.isJavaScriptUrl(url)) {
			try {
				if (pageReady.get()) {
					AdConfig.debug(TAG, "[InjectJavaScript] "+js);
					super.loadUrl(url);
				}
			} catch (Exception e) {
				AdConfig.error(TAG, e.toString(), e);
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	// WebView 로직
	////////////////////////////////////////////////////////////
	
	AtomicBoolean pageReady = new AtomicBoolean(false);
	
	/**
	 * Creates an AdWebView.
	 * 
	 */
	public AdWebView(Context context) {
		this(context,false);
	}

	/**
	 * Creates an AdWebView, specifying whether the object should be
	 * interstitial or not.
	 */
	public AdWebView(Context context, boolean isInterstitial) {
		super(context, null, -1);
		// An exception anywhere in this block ends the remaining setup without notice, which
		// leaves the bridge null if it happens before initBridge.
		try {
			this.setFocusable(false);
			this.setFocusableInTouchMode(true);
			this.setBackgroundColor(Color.TRANSPARENT);
	
			WebSettings settings = getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUserAgentString(UserAgentUtil.getUserAgent(context));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
				settings.setDomStorageEnabled(true);
			}
			settings.setSupportMultipleWindows(false);
			settings.setSavePassword(false);
			settings.setDefaultTextEncodingName("utf-8");
			settings.setLoadsImagesAutomatically(true);
			settings.setBuiltInZoomControls(false);
			settings.setSupportZoom(false);
			settings.setAllowFileAccess(true);
	
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
			// Goes through the overridden loadUrl, so an http or https default page is fetched
			// asynchronously. It arrives later through WebViewHandler, after the clients below are
			// installed.
			this.loadPage(AdConfig.getDefaultUrl());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				AdConfig.debug(TAG, "Disable WebView Overscroll");
                // OVER_SCROLL_NEVER and setOverScrollMode are looked up reflectively. Any failure
                // is ignored and the default overscroll behaviour stays.
                Class<?> klass = this.getClass();
				try {
					int OVER_SCROLL_NEVER = (Integer) klass.getField("OVER_SCROLL_NEVER").get(this);
					Method setOverScrollMode = ReflectionUtil.getMethod(klass, "setOverScrollMode", int.class);
					if (setOverScrollMode != null) {
						ReflectionUtil.invoke(this, setOverScrollMode, OVER_SCROLL_NEVER);
					}
				} catch (Exception e) {
				}
			}
			// Below Jelly Bean the view is switched to a software layer via reflection. If the
			// call fails, the layer type is left unchanged.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Method setLayerType = ReflectionUtil.getMethod(WebView.class, "setLayerType", int.class, Paint.class);
					if (setLayerType != null) {
						ReflectionUtil.invoke(this, setLayerType, View.LAYER_TYPE_SOFTWARE, null);
					}
				} catch (Exception e) {
				}
			}
			this.setOnTouchListener(new WebTouchListener(this));
			this.setWebViewClient(new AdWebViewClient(this));
			// chromeClient and gestureListener are already set here, because field initializers
			// run after the super constructor and before this body.
			this.setWebChromeClient(chromeClient);
			this.gestureDetector = new GestureDetector(this.getContext(), gestureListener);
			// Registered for layout passes so that the bridge can be initialized once the view has
			// a size. destroy() removes it.
			this.getViewTreeObserver().addOnGlobalLayoutListener(this);
			// isInterstitial chooses the INTERSTITIAL or INLINE placement. If construction fails,
			// mraidBridge stays null, and callers check getBridge() for null.
			this.initBridge(isInterstitial);
		} catch (Exception e) {
		}
	}

	private LoadedCheck downListener;
	private VisibleCheck flingListener;
	private BridgeMarker longPressListener;
	private ExpandableCheck scrollListener;

	private final GestureDetector.OnGestureListener gestureListener = new WebGestureListener(this);

	private TrackingMarker showPressListener;

	private SingleTapListener singleTapListener;

	private WebChromeClient chromeClient = new AdChromeClient(this);

	/**
	 * Holds the callbacks set through the setters below. Each one is null until it is set.
	 */
	private ListenerHolder listeners = new ListenerHolder();

	private GestureDetector gestureDetector;

	/**
	 * MRAID injection is applied to raw data loads as well.
	 */
	public void loadData(String data, String mimeType, String encoding) {
		super.loadData(injectMraid(data), mimeType, encoding);
	}

	@Override
	public void loadUrl(String url) {
		// Invalid URLs are ignored. http and https pages are fetched with this view's user agent,
		// and the result comes back to WebViewHandler: what 1 reports an error, and what 2 calls
		// loadHtml. Other valid schemes, such as javascript: or file:, load directly.
		if (URLUtil.isValidUrl(url)) {
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				try {
					UrlOpener opener = new UrlOpener(new WebViewHandler(this), this.getSettings().getUserAgentString());
					opener.get(url);
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			} else {
				super.loadUrl(url);
			}
		}
	}

	/**
	 * LoadHtml method loads a string as a new content for Webview.
	 */
	public final void loadHtml(final String baseUrl, final String data) {
		// baseUrl lets the page's relative resources resolve. No history URL is recorded.
		loadDataWithBaseURL(baseUrl, injectMraid(data), "text/html", "utf-8", null);
	}

	public final void loadPage(final String pageUrl) {
		loadUrl(pageUrl);
	}

	public final void setLoadListener(final LoadListener listener) {
		this.listeners.loadListener = listener;
	}
	
	public final VisibleCheck getFlingListener() {
		return flingListener;
	}
	
	public final BridgeMarker getLongPressListener() {
		return longPressListener;
	}

	public final ErrorListener getErrorListener() {
		return this.listeners.errorListener;
	}

	public final ExpandListener getExpandListener() {
		return this.listeners.expandListener;
	}

	public final OpenActionListener getOpenListener() {
		return this.listeners.openListener;
	}

	public final LoadedCheck getDownListener() {
		return downListener;
	}

	public final ResizeListener getCloseListener() {
		return listeners.closeListener;
	}

	/**
	 * 기본 닫기 버튼을 그리는 호스트(전면 광고용). 배너에는 없다: MraidController 가 닫기 버튼을 직접 붙인다.
	 */
	public final CloseController getCloseController() {
		return null;
	}
	
	public final ExpandableCheck getScrollListener() {
		return scrollListener;
	}

	public final void setExpandListener(final ExpandListener listener) {
		this.listeners.expandListener = listener;
	}

	public final void setErrorListener(final ErrorListener listener) {
		this.listeners.errorListener = listener;
	}

	public final void setOpenListener(final OpenActionListener listener) {
		this.listeners.openListener = listener;
	}
	
	public final void setSingleTapListener(final SingleTapListener listener) {
		this.singleTapListener = listener;
	}
	
	public final SingleTapListener getSingleTapListener() {
		return singleTapListener;
	}
	
	public final void setStateListener(final OpenListener listener) {
		this.listeners.stateListener = listener;
	}
	
	public final void setReadyListener(final ReadyListener listener) {
		this.listeners.readyListener = listener;
	}

	public final void setCloseListener(final ResizeListener listener) {
		this.listeners.closeListener = listener;
	}

	public final TrackingMarker getShowPressListener() {
		return showPressListener;
	}

	/**
	 * Disabling also clears the cache, including files on disk, and turns off the drawing cache.
	 */
	public final void setCacheEnabled(final boolean isEnabled) {
		if (isEnabled) {
			this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			this.setDrawingCacheEnabled(true);
		} else {
			this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.clearCache(true);
			this.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * An expanded or resized ad has its original layout and orientation restored first. The state
	 * then returns to LOADING, so onGlobalLayout will initialize the bridge again on a later
	 * layout pass. The body-clearing script runs only if pageReady is true.
	 */
	public final void clearContent() {
		if (getBridge() != null) {
			if (getState().isExpanded() || getState().isResized()) {
				getBridge().restoreOriginalLayout();
				getBridge().applyOrientation(false);
			}
			
			getBridge().setDefaultState(ViewState.DEFAULT);
			getBridge().setState(ViewState.LOADING);
		}
		injectJavaScript("document.body.innerHTML='';");
		
		this.destroyDrawingCache();
		this.removeAllViews();
	}

	/**
	 * clearContent runs first, while the bridge still exists to restore the layout. Only then is
	 * the bridge destroyed and the layout listener removed, before WebView's own destroy.
	 */
	public void destroy() {
		this.clearContent();
		
		if (mraidBridge != null) {
			mraidBridge.destroy();
			mraidBridge = null;
		}
		this.chromeClient = null;
		this.setOnKeyListener(null);
		this.gestureDetector = null;
		this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		super.destroy();
	}

	/**
	 * Runs on every layout pass. Initialization happens only when the page is ready, the bridge is
	 * in LOADING, and both width and height are positive; a zero size waits for a later pass.
	 */
	@Override
	public void onGlobalLayout() {
		if (pageReady.get() && getBridge() != null) {
			switch (getBridge().getState()) {
				case LOADING:
					if (this.getWidth() > 0 && this.getHeight() > 0) {
						// initialize window size for later calculation
						getBridge().initialize();
					}
					break;
				default:
					break;
			}
		}
	}

	protected void executeCommand(final URI commandUrl) {
		AdConfig.debug(TAG, "executeCommand : " + commandUrl.toASCIIString());

		String command = commandUrl.getHost();

		List<NameValuePair> parameters = URLEncodedUtils.parse(commandUrl, "UTF-8");

		JSONObject args = new JSONObject();
		try {
			for (NameValuePair nvp : parameters) {
				args.put(nvp.getName(), nvp.getValue());
			}
		} catch (JSONException e) {
		}
		if (command != null && getBridge() != null) {
			CommandDispatcher.dispatch(command, args, getBridge());
		}
	}

	protected void initBridge(boolean isInterstitial) {
		try {
			mraidBridge = new MraidController(this, isInterstitial ? ViewType.INTERSTITIAL : ViewType.INLINE);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true once a launch has been attempted, even if the send later fails. It returns
	 * false for about:blank and when no app and no market fallback exist.
	 */
	public final boolean openExternal(final String url) {
		boolean result = false;
		if (!url.startsWith("about:blank")) {
			String refinedUrl = url;
			// play.google.com 링크는 market:// 로 변환
			if (refinedUrl.contains("play.google.com")) {
				String[] parts = refinedUrl.split("details");
				if (parts.length > 1) {
					refinedUrl = "market://details" + parts[1];
				}
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(refinedUrl));
			// If an intent: URI fails to parse, the plain ACTION_VIEW intent built above is used.
			if (refinedUrl.startsWith("intent:")) {
				try {
					intent = Intent.parseUri(refinedUrl, Intent.URI_INTENT_SCHEME);
					// an ad's link names no component of its own: the device picks the app
					intent.setComponent(null);
					intent.setSelector(null);
				} catch (URISyntaxException e) {
				}
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			boolean isVideoTypeUrl = (refinedUrl.endsWith(".mov") || refinedUrl.endsWith(".avi")
					|| refinedUrl.endsWith(".mpg") || refinedUrl.endsWith(".mpeg") || refinedUrl.endsWith(".wmv")
					|| refinedUrl.endsWith(".wma") || refinedUrl.endsWith(".mp4") || refinedUrl.endsWith(".3gp"));

			if (isVideoTypeUrl) {
				intent.setDataAndType(Uri.parse(refinedUrl), "video/*");
			}

			boolean appAvailable = (IntentUtil.isIntentAvailable(getContext(), intent));
			if (!appAvailable) {
				// An unresolvable intent: link that names a package falls back to that package's
				// market page. Other unresolvable links show an alert and are reported.
				if (refinedUrl.startsWith("intent:") && intent.getPackage() != null) {
					String marketLink = "market://details?id="+intent.getPackage();
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
					try {
						getContext().startActivity(intent);
						result = true;
					} catch (ActivityNotFoundException e) {
						ErrorReporter.getInstance().report(e);
					}
				} else {
					result = false;
					String message = String.format("%s 링크로 이동할 수 없습니다.", refinedUrl);
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("Ad@m Android SDK");
					builder.setMessage(message);
	
					builder.show();
					ErrorReporter.getInstance().report(new Throwable(message));
				}
			} else {
				PackageManager pm = this.getContext().getPackageManager();
	
				List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
	
				// 기본 앱을 우선하고, 없으면 처음 찾은 com.android 패키지를 고른다
				int foundNumber = -1;
				// A default activity always takes the slot, so the last default in the list wins.
				// A com.android package is taken only while nothing has been chosen yet. For
				// example, with [com.android.x, default b], foundNumber goes from 0 to 1. If
				// nothing matches, the last entry is used.
				for (int i = 0, resolveInfoSize = resolveInfo.size(); i != resolveInfoSize; i++) {
					ResolveInfo eachActivity = resolveInfo.get(i);
					String packageName = eachActivity.activityInfo.packageName;
	
					if (eachActivity.isDefault || (foundNumber == -1 && packageName.contains("com.android"))) {
						foundNumber = i;
					}
				}
				if (foundNumber == -1) {
					foundNumber = resolveInfo.size() - 1;
				}
	
				try {
					ResolveInfo targetApp = resolveInfo.get(foundNumber);
					String packageName = targetApp.activityInfo.packageName;
					String className = targetApp.activityInfo.name;
					intent.setComponent(new ComponentName(packageName, className));
				} catch (NullPointerException exception) {
					ErrorReporter.getInstance().report(exception);
				}
	
				try {
					// The activity is started through a PendingIntent. Every failure is reported,
					// and result is still set to true.
					PendingIntent pendingIntent = PendingIntent.getActivity(this.getContext(), 0, intent, 0);
					pendingIntent.send();
				} catch (android.app.PendingIntent.CanceledException e) {
					ErrorReporter.getInstance().report(e);
				} catch (NullPointerException e) {
					ErrorReporter.getInstance().report(e);
				} catch (ActivityNotFoundException e) {
					ErrorReporter.getInstance().report(e);
				} catch (Throwable e) {
					ErrorReporter.getInstance().report(e);
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		try {
			// The WebView is resumed only when both the window and this view are visible, and
			// paused otherwise. The reflective call ignores any failure, for example when the
			// method cannot be found.
			if(visibility == View.VISIBLE && this.getVisibility() == View.VISIBLE) {
				WebView.class.getMethod("onResume").invoke(this);
			} else {
				WebView.class.getMethod("onPause").invoke(this);
			}
		} catch(Exception e) {}
	}

	/**
	 * Maps the display rotation to degrees, with ROTATION_270 returned as -90. Any other value is
	 * returned unchanged.
	 */
	public final int getScreenRotation() {
		Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getOrientation();
		switch (rotation) {
			case Surface.ROTATION_0: // Degrees: 0
				return 0;
			case Surface.ROTATION_90: // Degrees: 90
				return 90;
			case Surface.ROTATION_180: // Degrees: 180
				return 180;
			case Surface.ROTATION_270: // Degrees: 270
				return -90;
		}
		return rotation;
	}


	/**
	 * Returns null when there is no bridge, so callers must check getBridge() first, as
	 * clearContent does.
	 */
	public final ViewState getState() {
		return getBridge() == null ? null : getBridge().getState();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the gesture detector before WebView handling. The detector's result
		// is ignored, so gestures never consume the event. After destroy() the detector is null
		// and is skipped.
		try {
			if (gestureDetector != null)  {
				gestureDetector.onTouchEvent(ev);
			}
		} catch (Exception e) {}
		return super.dispatchTouchEvent(ev);
	}

	public final ReadyListener getReadyListener() {
		return listeners.readyListener;
	}

	public final LoadListener getLoadListener() {
		return listeners.loadListener;
	}

	public final OpenListener getStateListener() {
		return listeners.stateListener;
	}
	
}
