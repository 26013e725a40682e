/*
 * Holds one ad network lookup result mapped from JSON keys such as ad_network_id and company_ids.
 * The fields are private and have no setters, so values arrive only through the JsonKey mapping,
 * and the static accessors read them from a passed instance.
 */
package app.core;

import java.util.List;

class AdNetworkInfo {
    private
    @JsonKey("ad_network_id")
    String adNetworkId;
    private
    @JsonKey("company_ids")
    List<String> companyIds;
    private
    @JsonKey("lookup_failed")
    boolean lookupFailed;
    private
    @JsonKey("not_found")
    boolean notFound;
    private
    @JsonKey("is_npa")
    boolean isNpa;

    private AdNetworkInfo() {
    }

    public static List getCompanyIds(AdNetworkInfo info) {
        return info.companyIds;
    }

    public static String getAdNetworkId(AdNetworkInfo info) {
        return info.adNetworkId;
    }

    public static boolean isNpa(AdNetworkInfo info) {
        return info.isNpa;
    }

    public static boolean isLookupFailed(AdNetworkInfo info) {
        return info.lookupFailed;
    }

    public static boolean isNotFound(AdNetworkInfo info) {
        return info.notFound;
    }
}
