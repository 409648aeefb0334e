/*
 * Stored by name under the type key, where RICH selects the rich wrapper on read.
 */
package com.nornelin.plugins.wrappers;

public enum NotificationType {
    SIMPLE,
    RICH
}
