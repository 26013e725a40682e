/*
 * Converts Locale values to and from strings such as en_US. Reading splits the string on
 * underscores into language, country and variant. Writing uses Locale.toString, and a null locale
 * is written as null.
 */
package app.core;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

public class wq1 extends cq1 {
    @Override
    public final Object b(xk0 reader) {
        // 9 is the token kind for a JSON null
        if (reader.T() != 9) {
            String nextString = reader.R();
            StringTokenizer stringTokenizer = new StringTokenizer(nextString, "_");
            String nextToken = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : null;
            String nextToken2 = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : null;
            String nextToken3 = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : null;
            // One part gives a language-only locale, two add a country, and three add a variant;
            // parts beyond the third are ignored.
            return (nextToken2 == null && nextToken3 == null) ? new Locale(nextToken) : nextToken3 == null ? new Locale(nextToken, nextToken2) : new Locale(nextToken, nextToken2, nextToken3);
        }
        // A null token is consumed and read as a null Locale.
        reader.P();
        return null;
    }

    @Override
    public final void c(zk0 writer, Object obj) throws IOException {
        Locale locale = (Locale) obj;
        writer.O(locale == null ? null : locale.toString());
    }
}
