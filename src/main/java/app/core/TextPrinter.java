/*
 * Renders a lite message as indented text in protobuf text-format style by reflecting over its
 * public no-argument getters. printMessage collects the get, has and set methods, walks the
 * getters in sorted name order and hands each field to printField. printField recurses into lists,
 * maps, map entries and nested messages, indenting two spaces per level. Unknown fields are
 * printed last under their field numbers.
 */
package app.core;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class TextPrinter {
    public static final char[] spaces = new char[80];

    static {
        Arrays.fill(spaces, ' ');
    }

    public static void appendIndent(int indent, StringBuilder buf) {
        // Writes at most 80 spaces per pass. For example, an indent of 170 is written as chunks of
        // 80, 80 and 10.
        while (indent > 0) {
            int n = indent > spaces.length ? spaces.length : indent;
            buf.append(spaces, 0, n);
            indent -= n;
        }
    }

    public static void printField(StringBuilder buf, int indent, String name, Object field) {
        // Lists and maps repeat the same field name once per element or entry at the same indent,
        // the way repeated fields appear.
        if (field instanceof List) {
            for (Object o : (List) field) {
                printField(buf, indent, name, o);
            }
        } else if (field instanceof Map) {
            for (Map.Entry entry : ((Map<?, ?>) field).entrySet()) {
                printField(buf, indent, name, entry);
            }
        } else {
            buf.append('\n');
            appendIndent(indent, buf);
            if (!name.isEmpty()) {
                // camelCase -> snake_case
                StringBuilder sb = new StringBuilder();
                sb.append(Character.toLowerCase(name.charAt(0)));
                // Each uppercase letter after the first gets a preceding underscore, so fooBarBaz
                // becomes foo_bar_baz and FooBar becomes foo_bar. Numeric names pass through
                // unchanged.
                for (int i = 1; i < name.length(); ++i) {
                    char c = name.charAt(i);
                    if (Character.isUpperCase(c)) {
                        sb.append("_");
                    }
                    sb.append(Character.toLowerCase(c));
                }
                name = sb.toString();
            }
            buf.append(name);
            if (field instanceof String) {
                String s = (String) field;
                // Strings are encoded as UTF-8 bytes and escaped like byte fields inside double
                // quotes.
                buf.append(": \"").append(TextEscaper.escapeBytes(new ByteBlock(s.getBytes(ProtoInternal.UTF_8)))).append('"');
            } else if (field instanceof ByteBlock) {
                buf.append(": \"").append(TextEscaper.escapeBytes((ByteBlock) field)).append('"');
            } else if (field instanceof LiteMessage) {
                // A nested message opens a brace, prints its fields two spaces deeper and closes
                // the brace on its own line at the original indent.
                buf.append(" {");
                printMessage((LiteMessage) field, buf, indent + 2);
                buf.append("\n");
                appendIndent(indent, buf);
                buf.append("}");
            } else if (field instanceof Map.Entry) {
                buf.append(" {");
                Map.Entry entry = (Map.Entry) field;
                // A map entry prints as a nested block with key and value fields.
                printField(buf, indent + 2, "key", entry.getKey());
                printField(buf, indent + 2, "value", entry.getValue());
                buf.append("\n");
                appendIndent(indent, buf);
                buf.append("}");
            } else {
                buf.append(": ").append(field);
            }
        }
    }

    public static void printMessage(LiteMessage message, StringBuilder buf, int indent) {
        HashSet<String> nameWithoutHas = new HashSet<String>();
        HashMap<String, Method> hasMethodMap = new HashMap<String, Method>();
        // A TreeMap, so fields print in alphabetical getter-name order.
        TreeMap<String, Method> getMethodMap = new TreeMap<String, Method>();
        // Static methods and names shorter than three characters are skipped. Set-methods are
        // recorded by name only, while has and get methods must be public and take no arguments.
        for (Method method : message.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    nameWithoutHas.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethodMap.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        getMethodMap.put(method.getName(), method);
                    }
                }
            }
        }
        for (Map.Entry<String, Method> entry : getMethodMap.entrySet()) {
            String name = entry.getKey().substring(3);
            // A List-returning getter ending in List (but not OrBuilderList) prints as a repeated
            // field without the suffix, so getTagsList prints as tags.
            if (name.endsWith("List") && !name.endsWith("OrBuilderList") && !name.equals("List")) {
                Method getList = entry.getValue();
                if (getList != null && getList.getReturnType().equals(List.class)) {
                    printField(buf, indent, name.substring(0, name.length() - 4), LiteMessage.invokeMethod(getList, message));
                    continue;
                }
            }
            // Likewise, a public, non-deprecated Map getter ending in Map drops the suffix, so
            // getLabelsMap prints as labels.
            if (name.endsWith("Map") && !name.equals("Map")) {
                Method getMap = entry.getValue();
                if (getMap != null && getMap.getReturnType().equals(Map.class) && !getMap.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getMap.getModifiers())) {
                    printField(buf, indent, name.substring(0, name.length() - 3), LiteMessage.invokeMethod(getMap, message));
                    continue;
                }
            }
            // Scalar fields print only when a matching setter exists. A FooBytes getter is skipped
            // when getFoo also exists, so the field is not printed twice.
            if (nameWithoutHas.contains("set" + name)) {
                if (name.endsWith("Bytes") && getMethodMap.containsKey("get" + name.substring(0, name.length() - 5))) continue;
                Method getMethod = entry.getValue();
                // When a has-method exists, its boolean decides presence instead of the
                // default-value test.
                Method hasMethod = hasMethodMap.get("has" + name);
                Object value = null;
                if (getMethod != null) {
                    // Floats and doubles compare raw bits, so -0.0 counts as set while 0.0 is
                    // skipped. A nested message is skipped only when it is the very instance that
                    // dynamicMethod(6) returns.
                    Object object = LiteMessage.invokeMethod(getMethod, message);
                    value = object;
                    // without a has-method, fields holding their default value are skipped
                    if (hasMethod == null ? (object instanceof Boolean ? !((Boolean) object).booleanValue() : (object instanceof Integer ? ((Integer) object).intValue() == 0 : (object instanceof Float ? Float.floatToRawIntBits(((Float) object).floatValue()) == 0 : (object instanceof Double ? Double.doubleToRawLongBits(((Double) object).doubleValue()) == 0 : (object instanceof String ? object.equals("") : (object instanceof ByteBlock ? object.equals(ByteBlock.EMPTY) : (object instanceof LiteMessageBase ? object == ((LiteMessage) (LiteMessageBase) object).dynamicMethod(6) : (object instanceof Enum ? ((Enum) object).ordinal() == 0 : false)))))))) : !((Boolean) LiteMessage.invokeMethod(hasMethod, message)).booleanValue()) continue;
                    printField(buf, indent, name, value);
                }
            }
        }
        UnknownFields unknownFields = message.unknownFields;
        if (unknownFields != null) {
            for (int i = 0; i < unknownFields.count; ++i) {
                // The low three bits of a tag hold the wire type, so shifting right by 3 leaves
                // the field number. For example, tag 26 gives field 3.
                int number = unknownFields.tags[i] >>> 3;
                printField(buf, indent, String.valueOf(number), unknownFields.values[i]);
            }
        }
    }
}
