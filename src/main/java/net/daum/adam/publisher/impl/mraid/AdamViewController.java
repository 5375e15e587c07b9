/*
 * Adds the SDK's own calls to the MRAID controller. On initialize it pushes SDK properties into
 * the page before the base setup runs. It also handles the dial and SMS requests that the command
 * classes route here. Both actions tell the view's state listener onOpen before they launch
 * another app. Dial failures reach the page as error events, while SMS problems only show a toast
 * or are dropped.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.daum.adam.common.util.IntentUtil;
import net.daum.adam.publisher.impl.AdConfig;

import org.json.JSONObject;

class AdamViewController extends MraidController {
	
	private static final String TAG = AdamViewController.class.getSimpleName();
	
	public AdamViewController(final AdamWebView adWebView, final ViewType viewType) {
		super(adWebView, viewType);
	}

	@Override
	protected final AdWebView createAdView(final Context context) {
		final AdamWebView adView = new AdamWebView(context);
		// The view made here must accept script, because AdamWebView drops every injectJavaScript
		// call while allowLoad is false.
		adView.setAllowLoad(true);
		return adView;
	}
	
	@Override
	public final void initialize() {
		final StringBuilder sb = new StringBuilder();
		// This is injected before super.initialize(), so the page has these properties before any
		// script the base setup sends. The version is a fixed literal.
		sb.append("window.mraidbridge.setAdamProperties({'isApp':true, 'sdkType':'AA','sdkVersion':'").append("2.3.4").append("'});");
		super.getAdView().injectJavaScript(sb.toString());
		super.initialize();
	}
	
	public final void makeCall(final String tel) {
		// A null number becomes an error event. MakeCallCommand already rejects an empty number
		// before it calls here.
		if (tel == null) {
			this.fireErrorEvent("올바른 전화번호가 아닙니다.", "mraid.makeCall()");
		} else {
			// The listener is told before the dialer starts, even if starting it fails below.
			if (super.getAdView().getStateListener() != null) {
				super.getAdView().getStateListener().onOpen();
			}
			Intent intent = null;
			PendingIntent pendingIntent = null;
			try {
				// ACTION_DIAL only opens the dialer with the number filled in. tel must carry the
				// tel: scheme, which MakeCallCommand prepends.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
				// NEW_TASK is needed because the view's context need not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A cancelled PendingIntent is only logged. A missing dialer or any other failure
				// becomes an error event.
				pendingIntent = PendingIntent.getActivity(this.getAdView().getContext(), 0, intent, 0);
				try {
					pendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
					AdConfig.log(TAG, e.toString());
				}
			} catch (ActivityNotFoundException e) {
				this.fireErrorEvent("전화 기능이 지원되지 않습니다.", "mraid.makeCall()");
			} catch (Throwable e) {
				this.fireErrorEvent("전화 기능을 사용할 수 없습니다.", "mraid.makeCall()");
			}			
		}
	}
	
	public final void sendSms(final JSONObject json) {
		// This probe intent only tests whether any app handles an SMS URI. If none does, the user
		// sees a toast and nothing else happens.
		final Intent test = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:+82xxxxxxxx"));
		if (!IntentUtil.isIntentAvailable(this.getAdView().getContext(), test)) {
			Toast.makeText(this.getAdView().getContext(), "This device cannot handle SMS data.", Toast.LENGTH_SHORT).show();
		} else {
			// Either a body or a recipient is enough. If one is missing, optString sends it as an
			// empty string.
			if(!json.has("body") && !json.has("recipient")) {
				Toast.makeText(this.getAdView().getContext(), "Need more information to launch SMS application.", Toast.LENGTH_SHORT).show();
			} else {
				if (super.getAdView().getStateListener() != null) {
					super.getAdView().getStateListener().onOpen();
				}
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("address", json.optString("recipient"));
					intent.putExtra("sms_body", json.optString("body"));
					// Any failure to start the activity is swallowed, so the page gets no error
					// event.
					intent.setType("vnd.android-dir/mms-sms");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.getAdView().getContext().startActivity(intent);
				} catch (Exception e) {
					// Nothing to do
				}
			}
		}
	}
	
	@Override
	public final AdWebView getAdView() {
		// The cast holds because the constructor only accepts an AdamWebView.
		return (AdamWebView) super.getAdView();
	}

}
