package com.belravel.nba.mobile.util.urlresolver.resolvers;

/**
 * The feature form of EXTERNAL_APP links; opens the app the same way as the action form.
 */
public class ExternalAppUrlResolver extends ExternalAppResolver {
}
