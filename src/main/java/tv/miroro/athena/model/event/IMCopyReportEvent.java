/*
 * Extends IMMessageEvent, so it reaches the same subscribers; the chat screen accepts it for types
 * 100 and 101 only when data is a TextView.
 */
package tv.miroro.athena.model.event;

import android.widget.TextView;

/**
 * Long press on a text message: data is the text view, content the uid of the sender.
 */
public class IMCopyReportEvent extends IMMessageEvent {
    public final String content;

    public IMCopyReportEvent(int type, TextView data, String content) {
        super(type, data);
        this.content = content;
    }
}
