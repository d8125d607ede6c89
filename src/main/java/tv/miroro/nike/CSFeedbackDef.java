/*
 * String module ids used as keys when registering and marking feedback modules.
 */
package tv.miroro.nike;

public class CSFeedbackDef {
    public static final String MODULE_GENERAL = "1001";
    public static final String MODULE_MEDIA_ENGINE = "1002";
    public static final String MODULE_APP = "1003";
    public static final String MODULE_DEBUG = "10004";
}
