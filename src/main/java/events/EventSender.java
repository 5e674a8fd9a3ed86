/*
 * One shared instance queues each event on a single background thread, so send returns at once and
 * the result is only logged.
 */
package events;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.ErrorResult;
import app.core.Logger2;
import es.EsConfig;
import http.HttpClient;
import signing.SignedRequest;

/**
 * Posts events to the event server (EsConfig) as signed requests, one at a time off the caller's thread.
 */
public class EventSender {
    private static final EventSender instance = new EventSender();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static EventSender getInstance() {
        return instance;
    }

    public void send(final JSONObject event) {
        // The URL, key and secret are read on the caller's thread, so a later change to EsConfig
        // does not alter an event already queued; with no URL the event is dropped before any
        // thread work.
        final String url = EsConfig.esUrl;
        if (TextUtils.isEmpty(url)) {
            Logger2.debug("push --- es : no url set, event not sent");
            return;
        }
        final String key = EsConfig.esKey;
        final String secret = EsConfig.esSecret;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SignedRequest request = new SignedRequest(url, HttpClient.HttpMethod.POST, event);
                request.setSigningKeys(secret, key);
                // A null result counts as success; on failure the error is logged and the event is
                // not sent again.
                ErrorResult error = request.send();
                if (error != null) {
                    Logger2.debug("push --- es : send failed " + error);
                } else {
                    Logger2.debug("push --- es : event sent");
                }
            }
        });
    }
}
