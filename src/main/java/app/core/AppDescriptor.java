/*
 * Immutable value holding an application's identifier, version strings, installation UUID and
 * development platform details, with value-based equality, hashing and a readable string form.
 * equals and hashCode read the same six fields, so equal descriptors also hash alike. identifier
 * and version are dereferenced directly and must be non-null, while the other four fields may be
 * null.
 */
package app.core;

public final class AppDescriptor extends AppDescriptorBase {
    public final String identifier;
    public final String version;
    public final String displayVersion;
    public final String installationUuid;
    public final String developmentPlatform;
    public final String developmentPlatformVersion;

    public AppDescriptor(String identifier, String version, String displayVersion, String installationUuid,
            String developmentPlatform, String developmentPlatformVersion) {
        this.identifier = identifier;
        this.version = version;
        this.displayVersion = displayVersion;
        this.installationUuid = installationUuid;
        this.developmentPlatform = developmentPlatform;
        this.developmentPlatformVersion = developmentPlatformVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AppDescriptor) {
            AppDescriptor other = (AppDescriptor) obj;
            String otherPlatformVersion = other.developmentPlatformVersion;
            String otherPlatform = other.developmentPlatform;
            String otherUuid = other.installationUuid;
            String otherDisplayVersion = other.displayVersion;
            String otherIdentifier = other.identifier;
            // identifier and version are compared with equals on this object's values, so a null
            // in either of them here throws. Each of the four optional fields counts as equal when
            // both sides hold null.
            if (identifier.equals(otherIdentifier) && version.equals(other.version)
                    && (displayVersion != null ? displayVersion.equals(otherDisplayVersion) : otherDisplayVersion == null)
                    && (installationUuid != null ? installationUuid.equals(otherUuid) : otherUuid == null)
                    && (developmentPlatform != null ? developmentPlatform.equals(otherPlatform) : otherPlatform == null)
                    && (developmentPlatformVersion != null ? developmentPlatformVersion.equals(otherPlatformVersion) : otherPlatformVersion == null)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Chains the fields by XOR and multiplication by 1000003, with a null optional field
        // contributing 0. The constant -721379959 is 1000003 * 1000003 after int overflow, so that
        // step multiplies twice at once. Reordering the terms would change every hash value.
        int hashCode = ((((((identifier.hashCode() ^ 1000003) * 1000003) ^ version.hashCode()) * 1000003) ^ (displayVersion == null ? 0 : displayVersion.hashCode())) * -721379959) ^ (installationUuid == null ? 0 : installationUuid.hashCode());
        String platform = developmentPlatform;
        int hashCode2 = (hashCode * 1000003) ^ (platform == null ? 0 : platform.hashCode());
        String platformVersion = developmentPlatformVersion;
        return (hashCode2 * 1000003) ^ (platformVersion == null ? 0 : platformVersion.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Application{identifier=");
        sb.append(identifier);
        sb.append(", version=");
        sb.append(version);
        sb.append(", displayVersion=");
        sb.append(displayVersion);
        // The organization entry is printed as the literal null because this class stores no such
        // field.
        sb.append(", organization=null");
        sb.append(", installationUuid=");
        sb.append(installationUuid);
        sb.append(", developmentPlatform=");
        sb.append(developmentPlatform);
        sb.append(", developmentPlatformVersion=");
        sb.append(developmentPlatformVersion);
        sb.append("}");
        return sb.toString();
    }

}
