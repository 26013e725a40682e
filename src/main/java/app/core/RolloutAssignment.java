/*
 * Immutable value for one rollout assignment: rollout and variant ids, a parameter key and value,
 * and a template version. Equality, hashing and the text form all use all five fields.
 */
package app.core;

public final class RolloutAssignment extends RolloutAssignmentBase {
    public final long templateVersion;
    public final String rolloutId;
    public final String variantId;
    public final String parameterKey;
    public final String parameterValue;

    /**
     * There are no null checks here, but equals and hashCode call methods on each string field, so
     * all four strings must be non-null.
     */
    public RolloutAssignment(String rolloutId, String variantId, String parameterKey, String parameterValue, long templateVersion) {
        this.rolloutId = rolloutId;
        this.variantId = variantId;
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.templateVersion = templateVersion;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RolloutAssignment) {
            RolloutAssignment that = (RolloutAssignment) ((RolloutAssignmentBase) o);
            if (this.rolloutId.equals(that.rolloutId) && this.variantId.equals(that.variantId) && this.parameterKey.equals(that.parameterKey) && this.parameterValue.equals(that.parameterValue) && this.templateVersion == that.templateVersion) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is XORed into the running value, which is then multiplied by 1000003,
        // starting from 1. Because of this, field order changes the result.
        int h = ((1 * 1000003) ^ this.rolloutId.hashCode()) * 1000003;
        int h2 = (((((h ^ this.variantId.hashCode()) * 1000003) ^ this.parameterKey.hashCode()) * 1000003) ^ this.parameterValue.hashCode()) * 1000003;
        long j = this.templateVersion;
        // The long is folded as its high 32 bits XOR its low 32 bits, so a templateVersion of
        // 0x100000005 gives 1 ^ 5 = 4.
        return h2 ^ ((int) (j ^ (j >>> 32)));
    }

    @Override
    public final String toString() {
        String str = this.rolloutId;
        String str2 = this.variantId;
        String str3 = this.parameterKey;
        String str4 = this.parameterValue;
        long j = this.templateVersion;
        StringBuilder sb = new StringBuilder();
        sb.append("RolloutAssignment{rolloutId=");
        sb.append(str);
        sb.append(", variantId=");
        sb.append(str2);
        sb.append(", parameterKey=");
        sb.append(str3);
        sb.append(", parameterValue=");
        sb.append(str4);
        sb.append(", templateVersion=");
        sb.append(j);
        sb.append("}");
        return sb.toString();
    }
}
