package deeplink;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The link an intent opened the app with: its text, host, path and query parameters.
 */
public class DeepLink {
    private final String uri;
    private final String host;
    private final String path;
    private final Map<String, String> parameters = new HashMap<>();

    public DeepLink(Uri uri) {
        this.uri = uri.toString();
        // Host and path are null for an opaque URI such as "mailto:a@b".
        this.host = uri.getHost();
        this.path = uri.getPath();
        // Only hierarchical URIs have a query; e.g. slots://pkg/p?openBy=app gives {openBy=app}.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // A repeated name keeps its first value, e.g. "?a=1&a=2" gives {a=1}.
                parameters.put(name, uri.getQueryParameter(name));
            }
        }
    }

    public String getUri() {
        return uri;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the map itself, not a copy; changes by callers are seen here.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public interface DeepLinkListener {
        void onChange(DeepLink deepLink);
    }
}
