package app.core;

import j$.util.Objects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A JSON primitive value, holding either a Boolean, a Number or a String.
 */
public final class JsonPrimitive extends JsonElement {

  /**
   * Always a Boolean, Number or String, since every constructor rejects null.
   */
  public final Serializable value;

  /**
   * Create a primitive containing a boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public JsonPrimitive(Boolean bool) {
    Objects.requireNonNull(bool);
    this.value = bool;
  }

  /**
   * Create a primitive containing a {@link Number}.
   *
   * @param number the value to create the primitive with.
   */
  public JsonPrimitive(Number number) {
    Objects.requireNonNull(number);
    this.value = number;
  }

  /**
   * Create a primitive containing a String value.
   *
   * @param string the value to create the primitive with.
   */
  public JsonPrimitive(String string) {
    Objects.requireNonNull(string);
    this.value = string;
  }

  /**
   * True only for exact integer types; Float, Double, BigDecimal and numeric strings count as
   * non-integral even when whole.
   */
  public static boolean isIntegral(JsonPrimitive primitive) {
    Serializable prim = primitive.value;
    if (prim instanceof Number) {
      Number number = (Number) prim;
      return number instanceof BigInteger
          || number instanceof Long
          || number instanceof Integer
          || number instanceof Short
          || number instanceof Byte;
    }
    return false;
  }

  /**
   * Returns this element as a {@link BigInteger}.
   *
   * @return this element as a {@link BigInteger}.
   */
  public final BigInteger a() {
    if (this.value instanceof BigInteger) {
      return (BigInteger) this.value;
    }
    if (isIntegral(this)) {
      // Long and smaller types fit in a long, so widening through longValue loses nothing.
      return BigInteger.valueOf(c().longValue());
    }
    // Booleans, strings and non-integral numbers go through their text; "12" parses, while "1.5"
    // fails.
    String string = d();
    ThreadUtils.checkNumberString(string);
    return new BigInteger(string);
  }

  /**
   * A String comes back as a LazilyParsedNumber over its text; a Boolean throws.
   */
  public final Number c() {
    if (this.value instanceof Number) {
      return (Number) this.value;
    } else if (this.value instanceof String) {
      return new LazilyParsedNumber((String) this.value);
    }
    throw new UnsupportedOperationException("Primitive is neither a number nor a string");
  }

  /**
   * convenience method to get this element as a String.
   *
   * @return get this element as a String.
   */
  public final String d() {
    if (this.value instanceof String) {
      return (String) this.value;
    } else if (this.value instanceof Number) {
      return c().toString();
    } else if (this.value instanceof Boolean) {
      return ((Boolean) this.value).toString();
    }
    throw new AssertionError("Unexpected value type: " + this.value.getClass());
  }
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || JsonPrimitive.class != obj.getClass()) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive)obj;
    if (this.value == null) {
      return other.value == null;
    }
    // Integral values are compared exactly, as BigInteger or as long
    if (isIntegral(this) && isIntegral(other)) {
      // BigInteger may exceed long range, so it is compared exactly; the long path is lossless for
      // the other integral types.
      if (this.value instanceof BigInteger || other.value instanceof BigInteger) {
        return this.a().equals(other.a());
      }
      return this.c().longValue() == other.c().longValue();
    } else if (this.value instanceof Number && other.value instanceof Number) {
      // Any other pair of numbers falls to double comparison, so Integer 1 equals Double 1.0.
      // compareTo ignores scale, so 1.0 and 1.00 are equal.
      if (this.value instanceof BigDecimal && other.value instanceof BigDecimal) {
        BigDecimal b1 = this.value instanceof BigDecimal ? (BigDecimal) this.value : ThreadUtils.parseBigDecimal(this.d());
        BigDecimal b2 = other.value instanceof BigDecimal ? (BigDecimal) other.value : ThreadUtils.parseBigDecimal(other.d());
        return b1.compareTo(b2) == 0;
      }
      // Two NaN values count as equal.
      double a = this.value instanceof Number ? this.c().doubleValue() : Double.parseDouble(this.d());
      double b = other.value instanceof Number ? other.c().doubleValue() : Double.parseDouble(other.d());
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // Booleans and Strings use their own equals, so the String "1" never equals the Number 1.
    return this.value.equals(other.value);
  }

  @Override
  public final int hashCode() {
    if (this.value == null) {
      long v = 31;
      return (int) (v ^ (v >>> 32));
    }
    // Integral values hash by their long value, so Integer 5 and Long 5, which are equal, share a
    // hash.
    if (isIntegral(this)) {
      long value = this.c().longValue();
      return (int) (value ^ (value >>> 32));
    }
    if (this.value instanceof Number) {
      long value = Double.doubleToLongBits(this.c().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return this.value.hashCode();
  }
}
