/*
 * Lays out the portrait platform grid. calculateSize scales sizes from a 720-pixel-wide design and
 * sizes the panel to at most four rows of three. collectCells splits the platform list into pages
 * of twelve. collectCells relies on lineSize already being set by calculateSize.
 */
package cn.sharesdk.onekeyshare.themes.cs.port;

import android.content.Context;

import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPage;
import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPageAdapter;

import com.mob.tools.utils.ResHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class CSPlatformPageAdapterPort extends CSPlatformPageAdapter {

    private static final int DESIGN_SCREEN_WIDTH_P = 720;
    private static final int DESIGN_LOGO_HEIGHT = 84;
    private static final int DESIGN_PADDING_TOP = 35;
    private static final int DESIGN_CELL_HEIGHT = 179;
    private static final int DESIGN_TEXT_HEIGHT = 60;

    private static final int LINE_SIZE_P = 3;
    private static final int PAGE_SIZE_P = LINE_SIZE_P * 4;

    public CSPlatformPageAdapterPort(CSPlatformPage page, ArrayList<Object> platforms) {
        super(page, platforms);
    }

    protected void calculateSize(Context context, ArrayList<Object> platforms) {
        int screenWidthPx = ResHelper.getScreenWidth(context);
        lineSize = LINE_SIZE_P;
        float scale = screenWidthPx / (float) DESIGN_SCREEN_WIDTH_P;
        logoHeight = (int) (DESIGN_LOGO_HEIGHT * scale);
        paddingTop = (int) (DESIGN_PADDING_TOP * scale);
        bottomHeight = (int) (52 * scale);

        cellHeight = (int) (DESIGN_CELL_HEIGHT * scale);

        // One row for each 3 platforms, at least one and at most the page's 4 rows.
        int rows = (platforms.size() + lineSize - 1) / lineSize;
        // Example: 7 platforms on a 720-pixel screen give rows 3 and cellHeight 179, so
        // panelHeight is 537; an empty list still gets one row.
        panelHeight = Math.max(1, Math.min(rows, PAGE_SIZE_P / lineSize)) * cellHeight;
    }

    protected void collectCells(ArrayList<Object> platforms) {
        int size = platforms.size();
        // Fewer than twelve platforms fit one page padded to whole rows of three, so 7 platforms
        // give a 1 x 9 array; twelve or more give one 12-wide row per page, so 13 platforms give 2
        // x 12.
        if (size < PAGE_SIZE_P) {
            int temp = size / lineSize;
            int lineCnt = (size % lineSize) != 0 ? (temp + 1) : temp;
            int[] cube = new int[] { 1, lineCnt * lineSize };
            cells = (Object[][]) Array.newInstance(Object.class, cube);
        } else {
            int temp = size / PAGE_SIZE_P;
            int lineCnt = (size % PAGE_SIZE_P) != 0 ? (temp + 1) : temp;
            int[] cube = new int[] { lineCnt, PAGE_SIZE_P };
            cells = (Object[][]) Array.newInstance(Object.class, cube);
        }

        for (int i = 0; i < size; i++) {
            // 例如每页12个，下标为14时是 1 * 12 + 2
            cells[i / PAGE_SIZE_P][i - (i / PAGE_SIZE_P) * PAGE_SIZE_P] = platforms.get(i);
        }
    }

}
