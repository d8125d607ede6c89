/*
 * Reads one page of a paged result. Items are copied as raw JSON objects in array order, while
 * breakpoint and count become the page cursor and count. ImUserDeserializer.deserializeFlow can
 * then convert the items.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.FlowWrapper;

/**
 * 分页数据 {items:[], breakpoint, count}；条目保持为 JSON，由调用方再转换
 */
public final class FlowWrapperDeserializer {

    public static FlowWrapper<SimpleJSONObject> deserialize(SimpleJSONObject json) {
        FlowWrapper<SimpleJSONObject> flow = new FlowWrapper<>();
        // A null input gives an empty page rather than null.
        if (json == null) {
            return flow;
        }
        SimpleJSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                flow.getItems().add(items.getJSONObject(i));
            }
        }
        flow.setBreakpoint(json.optString("breakpoint", ""));
        // A missing count becomes 0 and is not derived from the number of items.
        flow.setCount(json.optInt("count", 0));
        return flow;
    }
}
