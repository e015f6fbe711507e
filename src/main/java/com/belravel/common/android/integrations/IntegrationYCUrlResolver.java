package com.belravel.common.android.integrations;

import com.belravel.common.android.util.AbstractYcUrlResolver;

/**
 * A resolver supplied by an integration (ordering, ticketing) for its own feature names. The app
 * registers it with YCUrlResolver.addIntegrationResolver; it resolves a feature that has no
 * built-in resolver, or one whose built-in resolver defers to integrations.
 */
public abstract class IntegrationYCUrlResolver extends AbstractYcUrlResolver {
}
