/*
 * One captured log line with its severity; LogCaptureListener fills only severity and text.
 */
package ch.zenrora.ilivalidatordesktop.core;

public record ValidationMessage(
        Severity severity,
        String message,
        String dataSource,
        String objectOrLine,
        String modelElement) {
}
