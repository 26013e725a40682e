/*
 * Immutable value describing an operating system by platform code, version, build version and a
 * jailbroken flag. Equality, hashing and the text form are all built from these four fields.
 */
package app.core;

public final class OperatingSystem extends AbstractInfo {
    public final String buildVersion;
    public final boolean jailbroken;
    public final int platform;
    public final String version;

    public OperatingSystem(int platform, String version, String buildVersion, boolean jailbroken) {
        this.platform = platform;
        this.version = version;
        this.buildVersion = buildVersion;
        this.jailbroken = jailbroken;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof OperatingSystem) {
            OperatingSystem operatingSystem = (OperatingSystem) ((AbstractInfo) obj);
            // Equal only when all four fields match; the two strings are compared by content.
            if (this.platform == operatingSystem.platform && this.version.equals(operatingSystem.version) && this.buildVersion.equals(operatingSystem.buildVersion) && this.jailbroken == operatingSystem.jailbroken) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds each field in with xor and multiplication by 1000003, using 1231 for true and 1237
        // for false as Boolean.hashCode does, so objects that are equal hash equal.
        return ((((((this.platform ^ 1000003) * 1000003) ^ this.version.hashCode()) * 1000003) ^ this.buildVersion.hashCode()) * 1000003) ^ (!this.jailbroken ? 1237 : 1231);
    }

    @Override
    public final String toString() {
        return "OperatingSystem{platform=" + this.platform + ", version=" + this.version + ", buildVersion=" + this.buildVersion + ", jailbroken=" + this.jailbroken + "}";
    }
}
