/*
 * Generic page holder. items starts as an empty list, breakpoint as "" and count as 0, so a page
 * with nothing set reads as empty; setItems can still store null.
 */
package tv.miroro.im.client.message.category;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据：一页条目、下一页的断点和总数
 */
public class FlowWrapper<T> {

    private List<T> items = new ArrayList<>();

    private String breakpoint = "";

    private int count = 0;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Prints every item through its own toString, so a large page gives a long string.
        return "FlowWrapper{items=" + items + ", breakpoint='" + breakpoint + '\'' + ", count=" + count + '}';
    }
}
