/*
 * Lays out the landscape platform grid. calculateSize scales the base adapter's sizes from a
 * 1280-pixel-wide design to the real screen width. collectCells splits the platform list into rows
 * of six, and each row is one page. collectCells reads lineSize, so it depends on calculateSize
 * having set it first.
 */
package cn.sharesdk.onekeyshare.themes.cs.land;

import android.content.Context;

import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPage;
import cn.sharesdk.onekeyshare.themes.cs.CSPlatformPageAdapter;

import com.mob.tools.utils.ResHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class CSPlatformPageAdapterLand extends CSPlatformPageAdapter {

    private static final int DESIGN_SCREEN_WIDTH_L = 1280;
    private static final int DESIGN_LOGO_HEIGHT = 84;
    private static final int DESIGN_PADDING_TOP = 35;
    private static final int DESIGN_CELL_HEIGHT = 179;
    private static final int DESIGN_TEXT_HEIGHT = 60;

    private static final int LINE_SIZE_P = 6;
    private static final int PAGE_SIZE_P = LINE_SIZE_P * 2;

    public CSPlatformPageAdapterLand(CSPlatformPage page, ArrayList<Object> plats) {
        super(page, plats);
    }

    protected void calculateSize(Context context, ArrayList<Object> platforms) {
        int screenWidthPx = ResHelper.getScreenWidth(context);
        lineSize = LINE_SIZE_P;
        // Example: a 1920-pixel-wide screen gives scale 1.5, so cellHeight is (int) 268.5 = 268
        // and bottomHeight is 78.
        float scale = screenWidthPx / (float) DESIGN_SCREEN_WIDTH_L;
        logoHeight = (int) (DESIGN_LOGO_HEIGHT * scale);
        paddingTop = (int) (DESIGN_PADDING_TOP * scale);
        bottomHeight = (int) (52 * scale);

        cellHeight = (int) (DESIGN_CELL_HEIGHT * scale);

        // Each page is a single row of six platforms, of cell height.
        panelHeight = cellHeight;
    }

    protected void collectCells(ArrayList<Object> platforms) {
        int size = platforms.size();
        // Fewer than six platforms share one row padded to a full six: 4 platforms give a 1 x 6
        // array, and an empty list gives a 1 x 0 array.
        if (size < lineSize) {
            int temp = size / lineSize;
            int lineCnt = (size % lineSize) != 0 ? (temp + 1) : temp;
            int[] cube = new int[] { 1, lineCnt * lineSize };
            cells = (Object[][]) Array.newInstance(Object.class, cube);
        } else {
            int temp = size / lineSize;
            int lineCnt = (size % lineSize) != 0 ? (temp + 1) : temp;
            int[] cube = new int[] { lineCnt, lineSize };
            cells = (Object[][]) Array.newInstance(Object.class, cube);
        }

        // The column is i mod lineSize, so with six per row, index 7 lands in cells[1][1].
        for (int i = 0; i < size; i++) {
            // 例如8列，下标为10时是 1 * 8 + 2
            cells[i / lineSize][i - (i / lineSize) * lineSize] = platforms.get(i);
        }
    }
    
}
