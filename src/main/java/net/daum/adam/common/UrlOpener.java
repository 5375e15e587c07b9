/*
 * Performs one HTTP request on a TaskQueue worker thread and reports to a Handler with messages.
 * what is 0 when the request starts, 2 with the body text or decoded Bitmap on success, and 1 with
 * an exception on failure, and each message carries the requested URI under "uri". get and
 * getImage set the request fields and enqueue this object. run builds a fresh client, executes and
 * reads the response, then shuts the client down and calls TaskQueue.remove. The request fields
 * live on the instance, so one instance should carry one request at a time.
 */
package net.daum.adam.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class UrlOpener implements Runnable {
    private DefaultHttpClient client;
    private final Handler handler;
    private String url;
    private final String userAgent;
    private String body;
    private UriRedirectHandler redirectHandler;
    private List postParams;
    private int requestType;
    private final static int GET = 0;
    private final static int POST = 1;
    private final static int PUT = 2;
    private final static int DELETE = 3;
    private final static int GETIMAGE = 4;
    /**
     * Values of Message.what sent to the handler; they reuse the numbers of the request types but
     * form a separate code set.
     */
    private final static int SUBMITED = 0;
    private final static int FAILED = 1;
    private final static int SUCCEEDED = 2;

    /**
     * new Handler() binds to the calling thread's Looper, so these constructors need a thread that
     * has one, and results are delivered on that thread.
     */
    public UrlOpener() {
        this(new Handler());
    }

    public UrlOpener(String userAgent) {
        this(new Handler(), userAgent);
    }

    public UrlOpener(Handler handler) {
        this(handler, null);
    }

    public UrlOpener(Handler handler, String userAgent) {
        this.handler = handler;
        this.userAgent = userAgent;
    }

    public static DefaultHttpClient createClient() {
        return newHttpClient();
    }

    public final void get(String url) {
        requestType = GET;
        this.url = url;
        body = null;
        // Created before queueing because sendError and sendResult read its URI string; the same
        // object later follows redirects for this request.
        redirectHandler = new UriRedirectHandler(this.url);

        TaskQueue.getInstance().add(this);

    }

    public final void getImage(String url) {
        requestType = GETIMAGE;
        this.url = url;
        body = null;
        redirectHandler = new UriRedirectHandler(this.url);

        TaskQueue.getInstance().add(this);
    }

    /**
     * The error object becomes the message's obj and the URI goes in its data bundle; handling
     * happens on the handler's thread, not this worker.
     */
    private void sendError(Object error) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", redirectHandler.uriString());
        Message msg = Message.obtain(handler, FAILED, error);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void sendResult(Object result) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", redirectHandler.uriString());
        Message msg = Message.obtain(handler, SUCCEEDED, result);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public final void run() {
        // A new client for each run means no connections or cookies carry over between requests;
        // it is shut down at the end of run.
        client = newHttpClient();
        client.setRedirectHandler(redirectHandler);
        if (userAgent != null) {
            HttpParams params = client.getParams();
            params.setParameter("User-Agent", userAgent);
        }

        Bundle bundle = new Bundle();
        bundle.putString("uri", redirectHandler.uriString());
        // The submitted message is sent before the request is made, so the receiver sees it before
        // any success or failure message for the same URI.
        Message msg = Message.obtain(handler, SUBMITED);
        msg.setData(bundle);
        handler.sendMessage(msg);

        HttpResponse response = null;
        try {

            switch (requestType) {
                case UrlOpener.GET:
                    HttpGet gMethod = new HttpGet(url);
                    gMethod.setHeader("User-Agent", userAgent);
                    response = client.execute(gMethod);

                    break;

                // POST encodes postParams as a form body and PUT sends body as a string entity, so
                // those fields must be set before run.
                case UrlOpener.POST:
                    HttpPost pMethod = new HttpPost(url);
                    pMethod.setHeader("User-Agent", userAgent);
                    pMethod.setEntity(new UrlEncodedFormEntity(postParams));
                    response = client.execute(pMethod);

                    break;

                case UrlOpener.PUT:
                    HttpPut putMethod = new HttpPut(url);
                    putMethod.setHeader("User-Agent", userAgent);
                    putMethod.setEntity(new StringEntity(body));
                    response = client.execute(putMethod);

                    break;

                case UrlOpener.DELETE:
                    HttpDelete dMethod = new HttpDelete(url);
                    dMethod.setHeader("User-Agent", userAgent);
                    response = client.execute(dMethod);

                    break;
                case UrlOpener.GETIMAGE:
                    HttpGet httpGet = new HttpGet(url);
                    httpGet.setHeader("User-Agent", userAgent);
                    response = client.execute(httpGet);

                    break;
                default:
                    break;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            String statusMessage = response.getStatusLine().getReasonPhrase();

            // Any status other than 200, including other 2xx codes, becomes a failure whose
            // exception message is the reason phrase; a 404, for example, reports its reason text.
            if (statusCode != 200) {
                Exception e = new Exception(statusMessage);
                sendError(e);
            } else {
                if (requestType == GETIMAGE) {
                    HttpEntity entity = response.getEntity();
                    Bitmap bitmap = null;

                    try {
                        // BufferedHttpEntity reads the whole body into memory before decoding;
                        // decodeStream returns null for data it cannot decode, and that null is
                        // still sent as a success.
                        bitmap = BitmapFactory
                                .decodeStream(new BufferedHttpEntity(entity)
                                        .getContent());
                        sendResult(bitmap);
                    } catch (Exception e2) {
                        sendError(e2);
                    }
                } else {
                    HttpEntity entity = response.getEntity();
                    readBody(entity);
                }

            }
        } catch (Exception e) {
            // Catches network and protocol errors from execute; one failure message is sent and
            // the cleanup below still runs.
            sendError(e);
        }
        client.getConnectionManager().shutdown();
        // Must come last: it frees this task's slot in the queue and starts the next pending task
        // on a new thread.
        TaskQueue.getInstance().remove(this);
    }

    /**
     * Reads the entity as text line by line and adds a newline after each line, so a non-empty
     * result always ends with one and CRLF endings become LF. InputStreamReader uses the platform
     * default charset here. A read error sends a failure and no success.
     */
    private void readBody(HttpEntity entity) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    entity.getContent()));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
            in.close();
        } catch (Exception e) {
            sendError(e);
            return;
        }
        sendResult(sb.toString());
    }

    private static DefaultHttpClient newHttpClient() {
        HttpParams params = new BasicHttpParams();

        // With expect-continue off, request bodies are sent without waiting for a 100 response;
        // circular redirects are refused, while ordinary ones are followed through the handler set
        // in run.
        params.setParameter("http.protocol.expect-continue", false);
        params.setParameter("http.protocol.allow-circular-redirects", false);
        HttpClientParams.setRedirecting(params, true);
        // Both timeouts are 10000 ms, set once as raw parameters and again through the helper
        // methods, which write the same keys; the socket buffer is 8192 bytes.
        params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
        params.setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);

        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return (new DefaultHttpClient(params));
    }
}
