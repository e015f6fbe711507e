package com.belravel.common.android.integrations;

import com.belravel.common.android.util.AbstractYcUrlResolver;

/**
 * A URL resolver for the features that an outside integration (ordering, ticketing, ...) adds;
 * the app's URL resolver hands it the yc:// URLs of those features.
 */
public abstract class IntegrationYCUrlResolver extends AbstractYcUrlResolver {
}
