/*
 * Looks up drawables by string key and keeps up to 16 recently used ones in an LRU cache. Keys
 * registered with putResourceId load that app resource, tinted with the current tint color when it
 * is nonzero; any other key is taken as a package name, and that app's icon is loaded. The tint is
 * applied only on loading, so cached icons keep their old tint until clear evicts them.
 */
package sk.melvadex.android.icons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.LruCache;

import java.util.HashMap;

public final class IconCache {
    /**
     * Without a sizeOf override, each entry counts as 1, so this holds 16 drawables.
     */
    private static final LruCache<String, Drawable> iconCache = new LruCache<>(16);
    private static final HashMap<String, Integer> resourceIds = new HashMap<>(2);
    /**
     * 0 means no tint.
     */
    private static int tintColor = 0;

    public static synchronized Drawable getIcon(final Context context, final String resourceKey) {
        Drawable icon = null;
        // A null or blank key returns null.
        if (resourceKey != null && resourceKey.trim().length() != 0) {
            try {
                icon = iconCache.get(resourceKey);
                if (icon == null) {
                    if (resourceIds.containsKey(resourceKey)) {
                        icon = context.getResources().getDrawable(resourceIds.get(resourceKey));
                        if (icon != null && tintColor != 0) {
                            icon = DrawableCompat.wrap(icon);
                            DrawableCompat.setTint(icon, tintColor);
                        }
                    } else {
                        // not a registered resource, treat the key as a package name
                        icon = loadPackageIcon(context.getPackageManager(), resourceKey);
                    }
                    if (icon != null) {
                        iconCache.put(resourceKey, icon);
                    }
                }
            } catch (OutOfMemoryError ignore) {

            }
        }

        return icon;
    }

    public static synchronized void putResourceId(String resourceKey, int resourceId) {
        // Empty keys are ignored.
        if (resourceKey.length() != 0) {
            resourceIds.put(resourceKey, resourceId);
        }
    }

    public static synchronized void setTintColor(final int tintColor) {
        IconCache.tintColor = tintColor;
    }

    private static Drawable loadPackageIcon(PackageManager pm, String resourceKey) {
        Drawable icon = null;
        if (pm != null && resourceKey != null) {
            try {
                // An unknown package throws NameNotFoundException, which yields null.
                PackageInfo pi = pm.getPackageInfo(resourceKey, PackageManager.GET_META_DATA);
                icon = pi.applicationInfo.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return icon;
    }

    /**
     * Evicts cached drawables but keeps the registered resource ids and the tint.
     */
    public static void clear() {
        iconCache.evictAll();
    }
}
