/*
 * Gives access to the shared preferences file named after the package plus "_preferences", opened
 * in private mode and cached on first use by e. f inflates R.xml.preferences through j01 while e
 * is true. During that window c hands every caller the same editor, which f applies once after
 * inflation; at other times c returns a new editor per call. g runs that inflation for an activity
 * and then writes true under "_has_set_default_values" in a separate preferences file of that
 * name.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.alvomex.R;

public final class k01 {
    public final Context a;
    public f01 h;
    public f01 i;
    public f01 j;
    public boolean e;
    public long b = 0L;

    /**
     * Returns the current value and then increments it, under a lock so concurrent callers get
     * distinct ids: 0, 1, 2 and so on.
     */
    public final long d() {
        synchronized (this) {
            long key = this.b;
            this.b = key + 1;
            return key;
        }
    }

    public SharedPreferences.Editor d;

    public PreferenceScreen g;

    public String f;
    public SharedPreferences c;

    public final SharedPreferences.Editor c() {
        if (this.e) {
            if (this.d == null) {
                this.d = e().edit();
            }
            return this.d;
        }

        return e().edit();
    }

    public k01(Context context) {
        this.a = context;
        this.f = b(context);
        this.c = null;
    }

    public static SharedPreferences a(Context context) {
        return context.getSharedPreferences(
                b(context),
                Context.MODE_PRIVATE
        );
    }

    public static String b(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static void g(gf activity) {
        String prefsName = b(activity);
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "_has_set_default_values", 0
        );

        k01 manager = new k01(activity);
        manager.f = prefsName;
        manager.c = null;

        manager.f(activity);
        sharedPreferences.edit().putBoolean("_has_set_default_values", true).apply();
    }

    public final SharedPreferences e() {
        if (this.c == null) {
            this.c = a.getSharedPreferences(this.f, Context.MODE_PRIVATE);
        }
        return this.c;
    }

    public final PreferenceScreen f(Context context) {
        this.e = true;
        j01 inflater = new j01(context, this);

        PreferenceGroup result;
        XmlResourceParser parser = context.getResources().getXml(R.xml.preferences);
        // The parser is closed even when inflation throws.
        try {
            result = inflater.c(parser);
        } finally {
            parser.close();
        }

        ((PreferenceScreen) result).k(this);

        if (this.d != null) {
            this.d.apply();
        }

        this.e = false;
        return (PreferenceScreen) result;
    }
}
