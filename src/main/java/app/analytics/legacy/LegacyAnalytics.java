/*
 * Deprecated empty subclass that inherits everything from AnalyticsBase unchanged.
 */
package app.analytics.legacy;

import tracking.AnalyticsBase;

@Deprecated
public class LegacyAnalytics extends AnalyticsBase {}
