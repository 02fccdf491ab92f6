/*
 * Defines a fixed set of server targets, each holding four URLs: an API base, a token endpoint, a
 * web root and an OpenID host. The URLs are set once in the constructor and exposed as public
 * final fields, so callers read them straight from the chosen constant. fromBaseUrl maps a stored
 * base URL back to its constant by scanning in declaration order, and falls back to LIVE when
 * nothing matches. Apart from LIVE, every constant follows one layout: the token and web URLs sit
 * on the base host, and the OpenID URL is one shared staging host.
 */
package core.schoox.change_staging;

/**
 * Declaration order matters: values() returns the constants in this order, fromBaseUrl scans them
 * in it, and ordinal() follows it, so inserting a constant shifts the ordinals of all the
 * constants after it.
 */
public enum ServerEnvironment {

    /**
     * Differs from the layout the other constants follow: its token URL is on its own api host
     * with the path /v1/token/ rather than /api/v1/token/ under the base host, and it alone uses
     * the non-staging OpenID host. It is also what fromBaseUrl returns when no base URL matches.
     */
    LIVE(
            "https://mobile-api.lms.example",
            "https://api.lms.example/v1/token/",
            "https://mobile-api.lms.example/",
            "https://openid.lms.example"
    ),

    /**
     * Follows the shared layout: token URL is base plus /api/v1/token/, web URL is base plus a
     * trailing slash, and OpenID is the shared staging host.
     */
    STAGING_DEVELOP(
            "https://develop.lms.example",
            "https://develop.lms.example/api/v1/token/",
            "https://develop.lms.example/",
            "https://openid-staging.lms.example"
    ),

    // staging
    STAGING_1(
            "https://staging.lms.example",
            "https://staging.lms.example/api/v1/token/",
            "https://staging.lms.example/",
            "https://openid-staging.lms.example"
    ),

    // staging2..staging60
    STAGING_2(
            "https://staging2.lms.example",
            "https://staging2.lms.example/api/v1/token/",
            "https://staging2.lms.example/",
            "https://openid-staging.lms.example"
    ),

    /**
     * Each numbered STAGING_n constant from here to STAGING_60 differs only in the host name. When
     * adding one, keep the base, token and web URLs on the same host by hand, because none of the
     * four URLs is derived from another.
     */
    STAGING_3(
            "https://staging3.lms.example",
            "https://staging3.lms.example/api/v1/token/",
            "https://staging3.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_4(
            "https://staging4.lms.example",
            "https://staging4.lms.example/api/v1/token/",
            "https://staging4.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_5(
            "https://staging5.lms.example",
            "https://staging5.lms.example/api/v1/token/",
            "https://staging5.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_6(
            "https://staging6.lms.example",
            "https://staging6.lms.example/api/v1/token/",
            "https://staging6.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_7(
            "https://staging7.lms.example",
            "https://staging7.lms.example/api/v1/token/",
            "https://staging7.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_8(
            "https://staging8.lms.example",
            "https://staging8.lms.example/api/v1/token/",
            "https://staging8.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_9(
            "https://staging9.lms.example",
            "https://staging9.lms.example/api/v1/token/",
            "https://staging9.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_10(
            "https://staging10.lms.example",
            "https://staging10.lms.example/api/v1/token/",
            "https://staging10.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_11(
            "https://staging11.lms.example",
            "https://staging11.lms.example/api/v1/token/",
            "https://staging11.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_12(
            "https://staging12.lms.example",
            "https://staging12.lms.example/api/v1/token/",
            "https://staging12.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_13(
            "https://staging13.lms.example",
            "https://staging13.lms.example/api/v1/token/",
            "https://staging13.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_14(
            "https://staging14.lms.example",
            "https://staging14.lms.example/api/v1/token/",
            "https://staging14.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_15(
            "https://staging15.lms.example",
            "https://staging15.lms.example/api/v1/token/",
            "https://staging15.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_16(
            "https://staging16.lms.example",
            "https://staging16.lms.example/api/v1/token/",
            "https://staging16.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_17(
            "https://staging17.lms.example",
            "https://staging17.lms.example/api/v1/token/",
            "https://staging17.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_18(
            "https://staging18.lms.example",
            "https://staging18.lms.example/api/v1/token/",
            "https://staging18.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_19(
            "https://staging19.lms.example",
            "https://staging19.lms.example/api/v1/token/",
            "https://staging19.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_20(
            "https://staging20.lms.example",
            "https://staging20.lms.example/api/v1/token/",
            "https://staging20.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_21(
            "https://staging21.lms.example",
            "https://staging21.lms.example/api/v1/token/",
            "https://staging21.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_22(
            "https://staging22.lms.example",
            "https://staging22.lms.example/api/v1/token/",
            "https://staging22.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_23(
            "https://staging23.lms.example",
            "https://staging23.lms.example/api/v1/token/",
            "https://staging23.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_24(
            "https://staging24.lms.example",
            "https://staging24.lms.example/api/v1/token/",
            "https://staging24.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_25(
            "https://staging25.lms.example",
            "https://staging25.lms.example/api/v1/token/",
            "https://staging25.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_26(
            "https://staging26.lms.example",
            "https://staging26.lms.example/api/v1/token/",
            "https://staging26.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_27(
            "https://staging27.lms.example",
            "https://staging27.lms.example/api/v1/token/",
            "https://staging27.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_28(
            "https://staging28.lms.example",
            "https://staging28.lms.example/api/v1/token/",
            "https://staging28.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_29(
            "https://staging29.lms.example",
            "https://staging29.lms.example/api/v1/token/",
            "https://staging29.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_30(
            "https://staging30.lms.example",
            "https://staging30.lms.example/api/v1/token/",
            "https://staging30.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_31(
            "https://staging31.lms.example",
            "https://staging31.lms.example/api/v1/token/",
            "https://staging31.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_32(
            "https://staging32.lms.example",
            "https://staging32.lms.example/api/v1/token/",
            "https://staging32.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_33(
            "https://staging33.lms.example",
            "https://staging33.lms.example/api/v1/token/",
            "https://staging33.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_34(
            "https://staging34.lms.example",
            "https://staging34.lms.example/api/v1/token/",
            "https://staging34.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_35(
            "https://staging35.lms.example",
            "https://staging35.lms.example/api/v1/token/",
            "https://staging35.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_36(
            "https://staging36.lms.example",
            "https://staging36.lms.example/api/v1/token/",
            "https://staging36.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_37(
            "https://staging37.lms.example",
            "https://staging37.lms.example/api/v1/token/",
            "https://staging37.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_38(
            "https://staging38.lms.example",
            "https://staging38.lms.example/api/v1/token/",
            "https://staging38.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_39(
            "https://staging39.lms.example",
            "https://staging39.lms.example/api/v1/token/",
            "https://staging39.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_40(
            "https://staging40.lms.example",
            "https://staging40.lms.example/api/v1/token/",
            "https://staging40.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_41(
            "https://staging41.lms.example",
            "https://staging41.lms.example/api/v1/token/",
            "https://staging41.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_42(
            "https://staging42.lms.example",
            "https://staging42.lms.example/api/v1/token/",
            "https://staging42.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_43(
            "https://staging43.lms.example",
            "https://staging43.lms.example/api/v1/token/",
            "https://staging43.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_44(
            "https://staging44.lms.example",
            "https://staging44.lms.example/api/v1/token/",
            "https://staging44.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_45(
            "https://staging45.lms.example",
            "https://staging45.lms.example/api/v1/token/",
            "https://staging45.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_46(
            "https://staging46.lms.example",
            "https://staging46.lms.example/api/v1/token/",
            "https://staging46.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_47(
            "https://staging47.lms.example",
            "https://staging47.lms.example/api/v1/token/",
            "https://staging47.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_48(
            "https://staging48.lms.example",
            "https://staging48.lms.example/api/v1/token/",
            "https://staging48.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_49(
            "https://staging49.lms.example",
            "https://staging49.lms.example/api/v1/token/",
            "https://staging49.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_50(
            "https://staging50.lms.example",
            "https://staging50.lms.example/api/v1/token/",
            "https://staging50.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_51(
            "https://staging51.lms.example",
            "https://staging51.lms.example/api/v1/token/",
            "https://staging51.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_52(
            "https://staging52.lms.example",
            "https://staging52.lms.example/api/v1/token/",
            "https://staging52.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_53(
            "https://staging53.lms.example",
            "https://staging53.lms.example/api/v1/token/",
            "https://staging53.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_54(
            "https://staging54.lms.example",
            "https://staging54.lms.example/api/v1/token/",
            "https://staging54.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_55(
            "https://staging55.lms.example",
            "https://staging55.lms.example/api/v1/token/",
            "https://staging55.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_56(
            "https://staging56.lms.example",
            "https://staging56.lms.example/api/v1/token/",
            "https://staging56.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_57(
            "https://staging57.lms.example",
            "https://staging57.lms.example/api/v1/token/",
            "https://staging57.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_58(
            "https://staging58.lms.example",
            "https://staging58.lms.example/api/v1/token/",
            "https://staging58.lms.example/",
            "https://openid-staging.lms.example"
    ),

    STAGING_59(
            "https://staging59.lms.example",
            "https://staging59.lms.example/api/v1/token/",
            "https://staging59.lms.example/",
            "https://openid-staging.lms.example"
    ),

    /**
     * fromBaseUrl matches on base URLs alone, so a new constant must not reuse any existing base
     * URL, or the constant declared earlier would always be returned in its place.
     */
    STAGING_60(
            "https://staging60.lms.example",
            "https://staging60.lms.example/api/v1/token/",
            "https://staging60.lms.example/",
            "https://openid-staging.lms.example"
    ),

    /**
     * Its base, token and web URLs use its own host, but it shares the staging OpenID host.
     * Because it is declared last, fromBaseUrl checks it last.
     */
    LOCAL(
            "https://lms-local.example",
            "https://lms-local.example/api/v1/token/",
            "https://lms-local.example/",
            "https://openid-staging.lms.example"
    );

    /**
     * The key fromBaseUrl matches on. Every constant stores it without a trailing slash, unlike
     * webUrl.
     */
    public final String baseUrl;
    /**
     * A full endpoint ending in a slash. It is stored separately, not built from baseUrl, so it
     * can sit on a different host, as in LIVE.
     */
    public final String tokenUrl;
    /**
     * Same host as baseUrl in every constant, but it ends with a slash, so a relative path can be
     * appended without adding one.
     */
    public final String webUrl;
    /**
     * Only two values occur: LIVE's host and the staging host that every other constant shares.
     */
    public final String openIdUrl;

    /**
     * Stores the arguments as given, with no validation or normalization. The order is base,
     * token, web, OpenID, matching each constant's argument list.
     */
    ServerEnvironment(String base, String token, String web, String openId) {
        this.baseUrl = base;
        this.tokenUrl = token;
        this.webUrl = web;
        this.openIdUrl = openId;
    }

    public static ServerEnvironment fromBaseUrl(String baseUrl) {
        // values() returns a fresh array in declaration order on each call. The base URLs are
        // unique, so the scan order would only change the result if a duplicate were added.
        for (ServerEnvironment env : values()) {
            if (baseUrl.equalsIgnoreCase(env.baseUrl)) {
                return env;
            }
        }
        // Empty or unknown input also lands here, so from the result alone a caller cannot tell a
        // real LIVE match from an unrecognized URL.
        return LIVE;
    }
}
