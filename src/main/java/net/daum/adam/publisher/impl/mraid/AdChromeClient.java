/*
 * Turns JavaScript alert() calls into native dialogs that cannot be cancelled, and confirms the
 * pending JsResult when OK is pressed. It logs when a page reaches full progress. When a
 * full-screen custom view's focused child is a VideoView, that video is detached from the frame
 * and started.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import net.daum.adam.publisher.impl.AdConfig;

final class AdChromeClient extends WebChromeClient {
    final AdWebView webView;

    AdChromeClient(AdWebView webView) {
        this.webView = webView;
    }

    /**
     * Returning true tells the WebView the alert is handled here. If dialog construction throws,
     * result.cancel() still releases the script waiting on the alert. A null view returns false,
     * so WebView's default handling runs.
     */
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = null;
        if(view != null) {
            try {
                builder = new AlertDialog.Builder(view.getContext());
                // Because the dialog cannot be cancelled, OK is the only way to close it, and
                // JsDialogClickListener then confirms the result.
                builder.setTitle(url).setMessage(message).setPositiveButton(android.R.string.ok, new JsDialogClickListener(this, result)).setCancelable(false).create().show();
            } catch(Exception e) {
                result.cancel();
            }
            return true;
        }
        return false;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        if(newProgress == 100 ) {
            AdConfig.debug(AdWebView.TAG, "Contents has been loaded");
        }
    }

    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout)view;
            // Any other custom view is left exactly as the superclass showed it.
            if (frame.getFocusedChild() instanceof VideoView) {
                VideoView video = (VideoView)frame.getFocusedChild();
                frame.removeView(video);
                video.start();
            }
        }
    }
}
