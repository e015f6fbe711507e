/*
 * Both lists live in static fields, so one pair is shared across the process until the next
 * setPostingPolicies call replaces it. The getters hand out those same list objects, so any change
 * made through them is seen by every later reader.
 */
package com.dranotix.presencesdk.resale;

import java.util.List;

/**
 * The resale flow's shared state: the posting policies of the ticket being listed.
 */
class TmxResalePriceModel {
    private static List<TmxResalePostingPolicyHostResponseBody.HostPostingPolicy> sHostPostingPolicy;
    private static List<TmxResalePostingPolicyArchticsResponseBody.ArchticsPostingPolicy> sArchticsPostingPolicy;

    static void setPostingPolicies(TmxResalePostingPolicyHostResponseBody host, TmxResalePostingPolicyArchticsResponseBody archtics) {
        // A null body stores null for its backend, and every call writes both fields.
        sHostPostingPolicy = host == null ? null : host.mPostingPolicies;
        sArchticsPostingPolicy = archtics == null ? null : archtics.mPostingPolicies;
    }

    static List<TmxResalePostingPolicyHostResponseBody.HostPostingPolicy> getHostPostingPolicy() {
        return sHostPostingPolicy;
    }

    static List<TmxResalePostingPolicyArchticsResponseBody.ArchticsPostingPolicy> getArchticsPostingPolicy() {
        return sArchticsPostingPolicy;
    }
}
