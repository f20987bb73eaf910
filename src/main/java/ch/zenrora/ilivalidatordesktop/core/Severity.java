/*
 * Severity levels that LogCaptureListener assigns to captured log events based on their event
 * kind.
 */
package ch.zenrora.ilivalidatordesktop.core;

public enum Severity {
    INFO,
    WARNING,
    ERROR,
    TRACE
}
