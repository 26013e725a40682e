/*
 * Loads typefaces from font entries synchronously and keeps the results in a static TypefaceCache.
 * The cache is keyed by strings that buildCacheKey makes from entry ids and a style value.
 * getFontSync checks the cache, then queries FontFetcher and turns the query outcome into a status
 * code. On success it builds a typeface through TypefaceCompatLoader.impl and caches it. Static
 * setup also creates a single-worker executor and two lock objects.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {
    /**
     * Keyed by strings from buildCacheKey and constructed with 16.
     */
    public static final TypefaceCache typefaceCache = new TypefaceCache(16);
    public static final ThreadPoolExecutor executor;
    public static final RequestCounter lock2;
    public static final Object lock;

    static {
        FontThreadFactory threadFactory = new FontThreadFactory();
        // The pool has zero core threads and at most one, so queued tasks run one at a time on a
        // thread that ends after 10 seconds idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
        lock = new Object();
        lock2 = new RequestCounter(0);
    }

    /**
     * Joins each entry id with the style value, separated by semicolons; ids "a" and "b" with 400
     * give "a-400;b-400".
     */
    public static String buildCacheKey(int i, List<FontEntry> list) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < list.size(); index++) {
            sb.append(((FontEntry) list.get(index)).id);
            sb.append("-");
            sb.append(i);
            if (index < list.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the cached typeface when present. Otherwise the status codes are: 1 for an empty
     * first family, a font's positive result code, -2 when the query status is 1, -3 for other
     * failures or a null typeface, and -1 when a package is not found.
     */
    public static FontResult getFontSync(String key, Context context, List<FontEntry> list, int style) {
        int status;
        TypefaceCache cache = typefaceCache;
        Trace.beginSection(TraceUtils.sectionName("getFontSync"));
        try {
            Typeface cached = (Typeface) cache.get(key);
            if (cached != null) {
                return new FontResult(cached);
            }
            try {
                MultiHolder multiHolder = FontFetcher.query(context, list);
                List<FontInfo[]> fontFamilies = (List) multiHolder.payload;
                int queryStatus = multiHolder.position;
                if (queryStatus == 0) {
                    FontInfo[] fontInfoArr = fontFamilies.get(0);
                    if (fontInfoArr == null || fontInfoArr.length == 0) {
                        status = 1;
                    } else {
                        status = 0;
                        // the first non-zero result code decides; negative codes map to -3
                        for (FontInfo fontInfo : fontInfoArr) {
                            int resultCode = fontInfo.resultCode;
                            if (resultCode != 0) {
                                status = resultCode < 0 ? -3 : resultCode;
                                break;
                            }
                        }
                    }
                } else {
                    // Query status 1 maps to -2; any other non-zero query status maps to -3.
                    status = queryStatus != 1 ? -3 : -2;
                }
                if (status != 0) {
                    return new FontResult(status);
                }
                Typeface typeface;
                // Several families are combined with fallback only on API 29 and later; otherwise
                // only the first family is used.
                if (fontFamilies.size() > 1 && Build.VERSION.SDK_INT >= 29) {
                    Trace.beginSection(TraceUtils.sectionName("TypefaceCompat.createFromFontInfoWithFallback"));
                    try {
                        typeface = TypefaceCompatLoader.impl.createFromFontInfoWithFallback(context, fontFamilies, style);
                    } finally {
                        Trace.endSection();
                    }
                } else {
                    FontInfo[] fonts = fontFamilies.get(0);
                    Trace.beginSection(TraceUtils.sectionName("TypefaceCompat.createFromFontInfo"));
                    try {
                        typeface = TypefaceCompatLoader.impl.createFromFontInfo(context, fonts, style);
                    } finally {
                        Trace.endSection();
                    }
                }
                if (typeface != null) {
                    // Only successful typefaces are cached, so a failed load is queried again on
                    // the next call.
                    cache.put(key, typeface);
                    return new FontResult(typeface);
                }
                return new FontResult(-3);
            } catch (PackageManager.NameNotFoundException e) {
                return new FontResult(-1);
            }
        } finally {
            // Closes the outer trace section on every return path, including the cache hit and the
            // exception path.
            Trace.endSection();
        }
    }
}
