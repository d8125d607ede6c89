/*
 * Event object telling a view pager whether swiping is allowed; the flag defaults to true.
 */
package tv.miroro.hermes.event;

/**
 * 获取在子fragment中对ViewPager是否阔滑动的设置，初始设置为可滑动
 */
public class ViewpagerScrollEvent {

    /**是否可以滑动*/
    public boolean scrollEnabled = true;

    public ViewpagerScrollEvent(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
