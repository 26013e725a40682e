/*
 * Value class for one user identifier, with equality, hash and text form all based on that
 * identifier, which must be non-null for equals and hashCode.
 */
package app.core;

public final class UserImpl extends ConfigBase {
  public final String identifier;

  public UserImpl(String identifier) {
    this.identifier = identifier;
  }

  @Override
  public String toString() {
    return "User{identifier=" + this.identifier + "}";
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else {
      if (obj instanceof UserImpl) {
        ConfigBase o = (ConfigBase) obj;
        if (this.identifier.equals(((UserImpl) o).identifier)) {
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Uses the same multiply-then-XOR scheme, so the hash equals 1000003 XOR the identifier's
    // hash.
    h *= 1000003;
    h ^= this.identifier.hashCode();
    return h;
  }
}
