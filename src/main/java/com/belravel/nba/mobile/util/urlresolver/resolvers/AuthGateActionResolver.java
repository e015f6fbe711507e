package com.belravel.nba.mobile.util.urlresolver.resolvers;

/**
 * The action form of AUTH_GATE links; gates the inner link the same way as the feature form.
 */
public class AuthGateActionResolver extends AuthGateFeatureResolver {
}
