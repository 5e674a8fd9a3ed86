package referrer;

import android.content.Intent;
import android.net.Uri;

import com.dalralio.framework.alarm.AlarmElement;

/**
 * What opened the app: a notification (source "LocalPush", content the alarm's JSON) or a link
 * from another app (source its openBy parameter, content the link).
 */
public class OpenReferrer {
    private final String source;
    private final String content;

    public OpenReferrer(String source, String content) {
        this.source = source;
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns null when the intent names no opener.
     */
    public static OpenReferrer fromIntent(Intent intent) {
        String source = intent.getStringExtra("intent_source");
        // The "intent_source" extra is checked before the data URI, so an intent carrying both is
        // reported as the extra's source. Its content comes from the extra keyed "AlarmElement",
        // the class's simple name.
        if (source != null) {
            return new OpenReferrer(source, intent.getStringExtra(AlarmElement.class.getSimpleName()));
        }
        Uri uri = intent.getData();
        // getQueryParameter throws on opaque URIs such as "mailto:x", so only hierarchical ones
        // are read.
        if (uri != null && uri.isHierarchical()) {
            // e.g. slots://com.example.game?openBy=Slots-Game, as KS.openApp sends it
            String openBy = uri.getQueryParameter("openBy");
            if (openBy != null) {
                // The content is the whole link, query included.
                return new OpenReferrer(openBy, uri.toString());
            }
        }
        return null;
    }
}
