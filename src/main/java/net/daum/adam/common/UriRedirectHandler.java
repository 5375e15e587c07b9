/*
 * Redirect handler that also remembers the requested URI; a string that fails to parse leaves uri
 * null, and uriString then falls back to an empty string.
 */
package net.daum.adam.common;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.impl.client.DefaultRedirectHandler;

final class UriRedirectHandler extends DefaultRedirectHandler {
    private URI uri;

    UriRedirectHandler(String requestedUri) {
        try {
            uri = new URI(requestedUri);
        } catch (URISyntaxException e) {
            // ignored
        }
    }

    final String uriString() {
        return uri != null ? uri.toString() : "";
    }
}
