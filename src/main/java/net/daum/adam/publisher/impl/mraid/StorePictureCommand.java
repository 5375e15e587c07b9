/*
 * Handles storePicture by copying every argument into a Bundle as a string. It then passes the
 * uri, together with that bundle, to the controller's openUrl.
 */
package net.daum.adam.publisher.impl.mraid;

import android.os.Bundle;
import android.webkit.URLUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class StorePictureCommand implements Command {

    public final void execute(final JSONObject json, final MraidController viewController) {
    	try {
    		final Bundle bundle = new Bundle();
    		String uri = null;
    		String key = null;
    		for (final Iterator<String> it = json.keys(); it.hasNext();) {
        		key = it.next();
        		bundle.putString(key, json.getString(key));
        	}
    		// The uri must be present and a valid URL by URLUtil's test. Otherwise an Invalid
    		// picture url error event is fired. getString turns a non-string value into its string
    		// form.
    		uri = bundle.getString("uri");
    		if (uri != null && URLUtil.isValidUrl(uri)) {
    			viewController.openUrl(uri, bundle);
    		} else {
    			viewController.fireErrorEvent("Invalid picture url", "storePicture");
    		}
    	} catch (JSONException e) {
    		viewController.fireErrorEvent(e.getMessage(), "storePicture");
    	}
    }

}
