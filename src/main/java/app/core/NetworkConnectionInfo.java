/*
 * Value object pairing a NetworkType with a MobileSubtype, either of which may be null. equals and
 * hashCode both use both fields with null handled, so equal instances hash alike. toString lists
 * both fields.
 */
package app.core;

public final class NetworkConnectionInfo extends ConnectionInfo {
    public final NetworkType networkType;
    public final MobileSubtype mobileSubtype;

    public NetworkConnectionInfo(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof NetworkConnectionInfo) {
            // After the instanceof check the cast cannot fail.
            NetworkConnectionInfo networkConnectionInfo = (NetworkConnectionInfo) ((ConnectionInfo) obj);
            NetworkType networkType = this.networkType;
            // A null field equals only a null field; non-null fields are compared with their own
            // equals.
            if (networkType != null ? networkType.equals(networkConnectionInfo.networkType) : networkConnectionInfo.networkType == null) {
                MobileSubtype mobileSubtype = this.mobileSubtype;
                if (mobileSubtype == null) {
                    if (networkConnectionInfo.mobileSubtype == null) {
                        return true;
                    }
                } else if (mobileSubtype.equals(networkConnectionInfo.mobileSubtype)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        NetworkType networkType = this.networkType;
        // A null field counts as 0. The 1000003 multiply can overflow and wrap in int arithmetic,
        // which is harmless for a hash.
        int hashCode = (networkType == null ? 0 : networkType.hashCode()) ^ 1000003;
        MobileSubtype mobileSubtype = this.mobileSubtype;
        return (hashCode * 1000003) ^ (mobileSubtype != null ? mobileSubtype.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }
}
