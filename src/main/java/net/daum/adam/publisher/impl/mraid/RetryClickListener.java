/*
 * Counts the retry, puts the dialog back in its progress state, and fetches the same uri again
 * through a UrlOpener built on the handler.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.View;

import net.daum.adam.common.UrlOpener;

final class RetryClickListener implements View.OnClickListener {

    final String uri;
    final SaveImageDialogHandler owner;

    RetryClickListener(SaveImageDialogHandler owner, String uri) {
        this.owner = owner;
        this.uri = uri;
    }

    public final void onClick(View view) {
        owner.retryCount++;
        owner.updateDialogState(0);
        (new UrlOpener(owner)).getImage(uri);
    }
}
