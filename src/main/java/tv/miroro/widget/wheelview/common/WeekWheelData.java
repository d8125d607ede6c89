/*
 * Holds the label of one day row; toString gives that label or an empty string, so a generic
 * adapter can show it too.
 */
package tv.miroro.widget.wheelview.common;

import java.io.Serializable;

/**
 * One day of a day wheel: the text it shows (e.g. "Today", "Mon 06-03").
 */
public class WeekWheelData implements Serializable {

    public String text;

    public WeekWheelData(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
