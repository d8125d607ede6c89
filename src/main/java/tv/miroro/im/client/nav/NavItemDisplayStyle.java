/*
 * Integer style codes 1 to 3, with 2 deprecated; NavItem.style starts at 1, which is the value of
 * INVITATION_MIC.
 */
package tv.miroro.im.client.nav;

/**
 * NavItem的展示样式
 */
public final class NavItemDisplayStyle {

    public static final int INVITATION_MIC = 1;
    @Deprecated
    public static final int INVITATION_GAME = 2;
    public static final int INVITATION_MICLIVE = 3;

}
