/*
 * Immutable session record with field-by-field equality, hashing and text form. toBuilder copies
 * every field into a SessionBuilder so that a modified copy can be built.
 */
package app.core;

import java.util.List;

public final class Session extends SessionBase {
   public final String generator;
   public final String identifier;
   public final String appQualitySessionId;
   public final long startedAt;
   public final Long endedAt;
   public final boolean crashed;
   public final AppInfo app;
   public final ConfigBase user;
   public final OsInfo os;
   public final DeviceInfo device;
   public final List events;
   public final int generatorType;

   public Session(String generator, String identifier, String appQualitySessionId, long startedAt, Long endedAt, boolean crashed, AppInfo app, ConfigBase user, OsInfo os, DeviceInfo device, List events, int generatorType) {
      this.generator = generator;
      this.identifier = identifier;
      this.appQualitySessionId = appQualitySessionId;
      this.startedAt = startedAt;
      this.endedAt = endedAt;
      this.crashed = crashed;
      this.app = app;
      this.user = user;
      this.os = os;
      this.device = device;
      this.events = events;
      this.generatorType = generatorType;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof Session)) {
         return false;
      } else {
         Session that = (Session)(SessionBase)o;
         // generator, identifier and app are compared with equals directly, so they must be
         // non-null. The other reference fields count two nulls as equal, and startedAt, crashed
         // and generatorType are compared by value.
         if (this.generator.equals(that.generator) && this.identifier.equals(that.identifier) && (this.appQualitySessionId == null ? that.appQualitySessionId == null : this.appQualitySessionId.equals(that.appQualitySessionId)) && this.startedAt == that.startedAt && (this.endedAt == null ? that.endedAt == null : this.endedAt.equals(that.endedAt)) && this.crashed == that.crashed && this.app.equals(that.app) && (this.user == null ? that.user == null : this.user.equals(that.user)) && (this.os == null ? that.os == null : this.os.equals(that.os)) && (this.device == null ? that.device == null : this.device.equals(that.device)) && (this.events == null ? that.events == null : this.events.equals(that.events)) && this.generatorType == that.generatorType) {
            return true;
         }
         return false;
      }
   }

   @Override
   public SessionBuilder toBuilder() {
      SessionBuilder builder = new SessionBuilder();
      builder.generator = this.generator;
      builder.identifier = this.identifier;
      builder.appQualitySessionId = this.appQualitySessionId;
      builder.startedAt = this.startedAt;
      builder.endedAt = this.endedAt;
      builder.crashed = this.crashed;
      builder.app = this.app;
      builder.user = this.user;
      builder.os = this.os;
      builder.device = this.device;
      builder.events = this.events;
      builder.generatorType = this.generatorType;
      // builder.setMask is set to 7, binary 111, alongside the copied fields.
      builder.setMask = (byte)7;
      return builder;
   }

   @Override
   public int hashCode() {
      // Hash starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash,
      // using 0 for null. Every field compared in equals is hashed, so equal sessions get equal
      // hashes.
      int h = 1;
      h *= 1000003;
      h ^= this.generator.hashCode();
      h *= 1000003;
      h ^= this.identifier.hashCode();
      h *= 1000003;
      h ^= this.appQualitySessionId == null ? 0 : this.appQualitySessionId.hashCode();
      h *= 1000003;
      // Folds the 64-bit start time into the int hash: the value is XORed with its own high 32
      // bits, and the compound ^= narrows the result to its low 32 bits. For example, startedAt
      // 0x100000002 gives 0x100000003, which contributes 3.
      h ^= this.startedAt >>> 32 ^ this.startedAt;
      h *= 1000003;
      h ^= this.endedAt == null ? 0 : this.endedAt.hashCode();
      h *= 1000003;
      // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
      h ^= this.crashed ? 1231 : 1237;
      h *= 1000003;
      h ^= this.app.hashCode();
      h *= 1000003;
      h ^= this.user == null ? 0 : this.user.hashCode();
      h *= 1000003;
      h ^= this.os == null ? 0 : this.os.hashCode();
      h *= 1000003;
      h ^= this.device == null ? 0 : this.device.hashCode();
      h *= 1000003;
      h ^= this.events == null ? 0 : this.events.hashCode();
      h *= 1000003;
      h ^= this.generatorType;
      return h;
   }

   @Override
   public String toString() {
      // Lists every field in declaration order, printing null for absent optional fields.
      return "Session{generator=" + this.generator + ", identifier=" + this.identifier + ", appQualitySessionId=" + this.appQualitySessionId + ", startedAt=" + this.startedAt + ", endedAt=" + this.endedAt + ", crashed=" + this.crashed + ", app=" + this.app + ", user=" + this.user + ", os=" + this.os + ", device=" + this.device + ", events=" + this.events + ", generatorType=" + this.generatorType + "}";
   }
}
