/*
 * A web view that turns MRAID command URIs into calls on the command executor, and lets script in
 * only behind a flag. initBridge creates an AdamViewController for it and registers a JsBridge
 * under the name AdamSdkApi. executeCommand splits a command URI into its host name and a JSON
 * object of its query parameters.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.Context;

import java.net.URI;
import java.util.List;

import net.daum.adam.publisher.impl.AdConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdamWebView extends AdWebView {

	static final String TAG = AdamWebView.class.getSimpleName();
	
	/**
	 * This starts false, so every script injection is silently dropped until setAllowLoad(true) is
	 * called, which AdamViewController.createAdView does.
	 */
	private boolean allowLoad = false;
	
	public AdamWebView(final Context context) {
		this(context, false);
	}

	public AdamWebView(final Context context, final boolean modal) {
		super(context, modal);
	}

	@Override
	protected final MraidController getBridge() {
		return (AdamViewController) this.mraidBridge;
	}
	
	@Override
	public final void injectJavaScript(final String js) {
		try {
			// Injection errors are logged rather than thrown, so the caller never sees them.
			if (this.allowLoad) super.injectJavaScript(js);
		} catch (Exception e) {
			AdConfig.log(TAG, e.toString());
		}
	}
	
	@Override
	protected final void executeCommand(final URI uri) {
		final String command = uri.getHost();
		// Example: host expand with query url=a&x=1 gives command expand and args {url:a, x:1}. A
		// repeated key keeps its last value, because put overwrites it.
		final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
		final JSONObject args = new JSONObject();
		try {
			for (NameValuePair pair : params) {
				final String key = pair.getName();
				final String value = pair.getValue();
				args.put(key, value);
			}
		} catch (JSONException e) {
			// Nothing to do
		}
		// A URI without a host is ignored.
		if (command != null) {
			CommandExecutor.execute(command, args, this.mraidBridge);
		}
	}

	@Override
	protected final void initBridge(final boolean modal) {
		// The modal flag picks the view type: true gives INTERSTITIAL, false gives INLINE.
		this.mraidBridge = new AdamViewController(this, modal ? ViewType.INTERSTITIAL : ViewType.INLINE);
		this.addJavascriptInterface(new JsBridge(this), "AdamSdkApi");
	}
	
	public final void setAllowLoad(final boolean allowLoad) {
		this.allowLoad = allowLoad;
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}

}
