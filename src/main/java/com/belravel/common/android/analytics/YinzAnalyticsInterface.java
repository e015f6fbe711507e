package com.belravel.common.android.analytics;

/**
 * Marks a screen whose loads a data loader reports to analytics.
 */
public interface YinzAnalyticsInterface {
}
