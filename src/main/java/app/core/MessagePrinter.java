/*
 * Renders a message object as indented text by reflecting over its declared methods. printMessage
 * sorts the public no-argument getters by name and pairs each with a setter and an optional
 * has-method to decide whether the field is present. It then hands each present value to
 * printField. printField writes one line per value under a snake_case key, recursing through
 * lists, maps, map entries and nested messages; nested messages call printMessage again two
 * columns deeper. Fields held in the message's unknown-field store are printed last under numeric
 * keys.
 */
package app.core;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class MessagePrinter {
   /**
    * A single shared block of 80 spaces, filled once by the static initializer and afterwards only
    * read by appendIndent.
    */
   public static final char[] SPACES = new char[80];

   static {
      Arrays.fill(SPACES, ' ');
   }

   /**
    * Lists and maps produce no line of their own: each element or entry is printed under the same
    * key and indent, so a three-item list gives three lines with the same key. Every other value
    * starts a new line at the given indent.
    */
   public static void printField(StringBuilder b, int indent, String key, Object value) {
      if (value instanceof List) {
         List list = (List)value;

         for(Object element : list) {
            printField(b, indent, key, element);
         }

      } else if (value instanceof Map) {
         Map map = (Map)value;
         Iterator iterator = map.entrySet().iterator();

         while(iterator.hasNext()) {
            Object element = iterator.next();
            printField(b, indent, key, element);
         }

      } else {
         b.append('\n');
         appendIndent(indent, b);
         // Converts a camel-case key to snake case: "fooBar" becomes "foo_bar" and "URLPath"
         // becomes "u_r_l_path". Numeric keys from unknown fields pass through unchanged, and an
         // empty key is written as it is.
         if (!key.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(Character.toLowerCase(key.charAt(0)));

            for(int i = 1; i < key.length(); ++i) {
               char c = key.charAt(i);
               if (Character.isUpperCase(c)) {
                  sb.append("_");
               }

               sb.append(Character.toLowerCase(c));
            }

            key = sb.toString();
         }

         b.append(key);
         // Strings are encoded as UTF-8 and escaped the same way as byte strings, then wrapped in
         // quotes.
         if (value instanceof String) {
            b.append(": \"");
            String str = (String)value;
            ByteString byteStr = new ByteString(str.getBytes(Charsets.UTF_8));
            b.append(ProjectJsonParser.escapeBytes(byteStr));
            b.append('"');
         } else if (value instanceof ByteString) {
            b.append(": \"");
            b.append(ProjectJsonParser.escapeBytes((ByteString)value));
            b.append('"');
         } else if (value instanceof ConfigHolder2) {
            b.append(" {");
            printMessage((ConfigHolder2)value, b, indent + 2);
            b.append("\n");
            appendIndent(indent, b);
            b.append("}");
         } else if (value instanceof Map.Entry) {
            indent += 2;
            b.append(" {");
            Map.Entry entry = (Map.Entry)value;
            printField(b, indent, "key", entry.getKey());
            printField(b, indent, "value", entry.getValue());
            b.append("\n");
            appendIndent(indent - 2, b);
            b.append("}");
         } else {
            // All remaining values, such as numbers, booleans and enums, are appended in their
            // toString form.
            b.append(": ");
            b.append(value);
         }

      }
   }

   /**
    * Writes indent spaces in chunks of at most 80 taken from SPACES, so 100 becomes 80 then 20. A
    * zero or negative indent writes nothing.
    */
   public static void appendIndent(int indent, StringBuilder b) {
      if (indent > 0) {
         do {
            int len = Math.min(indent, SPACES.length);
            b.append(SPACES, 0, len);
            indent -= len;
         } while(indent > 0);
      }

   }

   /**
    * Only methods declared on the concrete class are scanned, not those of its superclasses. Any
    * non-static method starting with "set" counts as a setter, whatever its parameters or
    * visibility. Has- and get-methods must be public and take no arguments. The TreeMap makes
    * fields print in alphabetical order of getter name.
    */
   public static void printMessage(ConfigHolder2 message, StringBuilder b, int indent) {
      HashSet setters = new HashSet();
      HashMap hazzers = new HashMap();
      TreeMap getters = new TreeMap();

      for(Method method : message.getClass().getDeclaredMethods()) {
         if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
            if (method.getName().startsWith("set")) {
               setters.add(method.getName());
            } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
               if (method.getName().startsWith("has")) {
                  hazzers.put(method.getName(), method);
               } else if (method.getName().startsWith("get")) {
                  getters.put(method.getName(), method);
               }
            }
         }
      }

      Iterator iterator = getters.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // The getter name without "get": getTagsList gives "TagsList".
         String name = ((String)entry.getKey()).substring(3);
         // For repeated fields, getTagsList returning a List prints each item under "Tags", which
         // printField turns into "tags". OrBuilderList getters and a getter named exactly getList
         // fall through to the checks below.
         if (name.endsWith("List") && !name.endsWith("OrBuilderList") && !name.equals("List")) {
            Method listGetter = (Method)entry.getValue();
            if (listGetter != null && listGetter.getReturnType().equals(List.class)) {
               printField(b, indent, name.substring(0, name.length() - 4), ConfigHolder2.getFieldValue(listGetter, message));
               continue;
            }
         }

         // Map fields work the same way, so getLabelsMap prints each entry under "Labels". A
         // deprecated map getter is not used here.
         if (name.endsWith("Map") && !name.equals("Map")) {
            Method mapGetter = (Method)entry.getValue();
            if (mapGetter != null && mapGetter.getReturnType().equals(Map.class) && !mapGetter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(mapGetter.getModifiers())) {
               printField(b, indent, name.substring(0, name.length() - 3), ConfigHolder2.getFieldValue(mapGetter, message));
               continue;
            }
         }

         // Any other getter is printed only when a matching setter exists. A getXBytes getter is
         // skipped whenever getX also exists, so a string field is not printed twice.
         if (setters.contains("set".concat(name))) {
            if (name.endsWith("Bytes") && getters.containsKey("get".concat(String.valueOf(name.substring(0, name.length() - "Bytes".length()))))) {
               continue;
            }

            Method getter = (Method)entry.getValue();
            Method hasMethod = (Method)hazzers.get("has".concat(name));
            if (getter != null) {
               Object fieldValue = ConfigHolder2.getFieldValue(getter, message);
               if (hasMethod == null) {
                  // without a has-method, default values are skipped
                  if (fieldValue instanceof Boolean) {
                     if (!(Boolean)fieldValue) {
                        continue;
                     }
                  } else if (fieldValue instanceof Integer) {
                     if ((Integer)fieldValue == 0) {
                        continue;
                     }
                  } else if (fieldValue instanceof Float) {
                     // Comparing raw bits treats only +0.0 as the default, so -0.0 and NaN are
                     // still printed; the double branch works the same way.
                     if (Float.floatToRawIntBits((Float)fieldValue) == 0) {
                        continue;
                     }
                  } else if (fieldValue instanceof Double) {
                     if (Double.doubleToRawLongBits((Double)fieldValue) == 0L) {
                        continue;
                     }
                  } else if (fieldValue instanceof String) {
                     if (fieldValue.equals("")) {
                        continue;
                     }
                  } else if (fieldValue instanceof ByteString) {
                     if (fieldValue.equals(ByteString.EMPTY)) {
                        continue;
                     }
                  } else if (fieldValue instanceof GeneratedMessage) {
                     // A nested message is skipped only when it is the identical default instance
                     // object, not merely an equal one.
                     if (fieldValue == ((ConfigHolder2)fieldValue).defaultInstance(6)) {
                        continue;
                     }
                  } else if (fieldValue instanceof Enum) {
                     Enum enumValue = (Enum)fieldValue;
                     // The enum constant with ordinal 0 counts as the default.
                     if (enumValue.ordinal() == 0) {
                        continue;
                     }
                  }
               } else if (!(Boolean)ConfigHolder2.getFieldValue(hasMethod, message)) {
                  continue;
               }

               printField(b, indent, name, fieldValue);
            }
         }
      }

      // Unknown fields are stored as count entries in the parallel tags and values arrays; tag 42,
      // for instance, is printed under key "5".
      UnknownFieldSet unknownFields = message.unknownFields;
      if (unknownFields != null) {
         for(int i = 0; i < unknownFields.count; ++i) {
            // the field number is the tag without its low three bits
            printField(b, indent, String.valueOf(unknownFields.tags[i] >>> 3), unknownFields.values[i]);
         }
      }

   }
}
