/*
 * Deprecated empty subclass that inherits everything from EventLoggerBase unchanged.
 */
package app.analytics.legacy;

import eventlog.EventLoggerBase;

@Deprecated
public class LegacyEventLogger extends EventLoggerBase {}
