/*
 * Converts a Calendar to and from a JSON object with six integer fields, year through second.
 * write emits them from the matching Calendar fields and read rebuilds a GregorianCalendar from
 * them, so month stays zero-based both ways: month 2 stands for March.
 */
package app.core;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarTypeAdapter extends TypeAdapterBase {
    @Override
    public final Object read(JsonInputReader reader) throws JsonParseFailure {
        // A peek code of 9 is consumed with nextNull and yields null, matching the null that write
        // emits.
        if (reader.peek() == 9) {
            reader.nextNull();
            return null;
        }
        reader.beginObject();
        int year = 0;
        int month = 0;
        int dayOfMonth = 0;
        int hourOfDay = 0;
        int minute = 0;
        int second = 0;
        // Every value is read with nextInt before its name is checked, so unknown names are
        // skipped and any field left out stays 0.
        while (reader.peek() != 4) {
            String name = reader.nextName();
            int value = reader.nextInt();
            name.getClass();
            switch (name) {
                case "year":
                    year = value;
                    break;
                case "month":
                    month = value;
                    break;
                case "dayOfMonth":
                    dayOfMonth = value;
                    break;
                case "hourOfDay":
                    hourOfDay = value;
                    break;
                case "minute":
                    minute = value;
                    break;
                case "second":
                    second = value;
                    break;
            }
        }
        reader.endObject();
        return new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute, second);
    }

    @Override
    public final void write(JsonOutputWriter out, Object value) throws IOException {
        Calendar calendar = (Calendar) value;
        if (calendar == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("year");
        // Calendar.get(1), (2), (5), (11), (12) and (13) are YEAR, MONTH, DAY_OF_MONTH,
        // HOUR_OF_DAY, MINUTE and SECOND, matching the names written.
        out.value(calendar.get(1));
        out.name("month");
        out.value(calendar.get(2));
        out.name("dayOfMonth");
        out.value(calendar.get(5));
        out.name("hourOfDay");
        out.value(calendar.get(11));
        out.name("minute");
        out.value(calendar.get(12));
        out.name("second");
        out.value(calendar.get(13));
        out.endObject();
    }
}
