// Stand-in for MobTools (com.mob.tools.utils.ResHelper): screen size, resources by name, casts.
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getBitmapRes(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id > 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object obj) {
        return (T) obj;
    }
}
