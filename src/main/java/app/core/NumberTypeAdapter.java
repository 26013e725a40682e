/*
 * Reads and writes JSON numbers as Double or Float depending on kind, with a JSON null on either
 * side mapping to Java null. Reading takes from JsonInput and writing goes to JsonOutput. A
 * non-null number passes through DoubleChecks.checkValue before it is emitted. Any other kind,
 * including 2, skips values on read and writes null. toString names kind 2 specially and otherwise
 * uses the base description.
 */
package app.core;

import java.io.IOException;

public final class NumberTypeAdapter extends TypeAdapterBase {
    // 0: Double, 1: Float, anything else skips on read and writes null
    public final int kind;

    public NumberTypeAdapter(int i) {
        this.kind = i;
    }

    @Override
    public final Object read(JsonInput reader) throws JsonParseFailure {
        switch (this.kind) {
            case 0:
                // token kind 9 is a null value
                if (reader.peek() == 9) {
                    reader.nextNull();
                    return null;
                }
                return Double.valueOf(reader.nextDouble());
            case 1:
                if (reader.peek() == 9) {
                    reader.nextNull();
                    return null;
                }
                // The value is read as a double and then narrowed, e.g. 3.14159265358979 becomes
                // 3.1415927f.
                return Float.valueOf((float) reader.nextDouble());
            default:
                reader.skipValue();
                return null;
        }
    }

    @Override
    public final void write(JsonOutput writer, Object obj) throws IOException {
        switch (this.kind) {
            case 0:
                Number number = (Number) obj;
                // A null Number becomes a JSON null instead of being unboxed.
                if (number == null) {
                    writer.writeNull();
                    return;
                } else {
                    double doubleValue = number.doubleValue();
                    DoubleChecks.checkValue(doubleValue);
                    writer.writeDouble(doubleValue);
                    return;
                }
            case 1:
                Number number2 = (Number) obj;
                if (number2 == null) {
                    writer.writeNull();
                    return;
                } else {
                    float floatValue = number2.floatValue();
                    // The float is widened back to double for this check, so it sees the narrowed
                    // value.
                    DoubleChecks.checkValue(floatValue);
                    // An incoming Float is written as is; any other Number is re-boxed from its
                    // float value, e.g. Double 0.1 is written as 0.1f.
                    writer.writeNumber(number2 instanceof Float ? number2 : Float.valueOf(floatValue));
                    return;
                }
            default:
                // Whatever obj is, these kinds never write a number.
                writer.writeNull();
                return;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            // Only kind 2 gets a fixed name; kinds 0, 1 and others fall back to the base toString.
            case 2:
                return "AnonymousOrNonStaticLocalClassAdapter";
            default:
                return super.toString();
        }
    }
}
