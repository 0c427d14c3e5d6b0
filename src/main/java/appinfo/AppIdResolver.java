package appinfo;

import android.content.Context;

import model.AppInfo;

/** Gives the current process's details (its name is the app identifier). */
public final class AppIdResolver {
    public static final AppIdResolver INSTANCE = new AppIdResolver();

    public Object resolve(Context context) {
        AppInfo info = new AppInfo();
        String name = context.getApplicationInfo().processName;
        info.identifier = name != null ? name : context.getPackageName();
        return info;
    }
}
