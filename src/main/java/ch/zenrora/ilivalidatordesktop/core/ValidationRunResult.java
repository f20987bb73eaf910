/*
 * The outcome of one run: the validator's boolean verdict, its timing, the captured messages and
 * raw log, and a string map of files, result and duration.
 */
package ch.zenrora.ilivalidatordesktop.core;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

public record ValidationRunResult(
        boolean ok,
        Instant startedAt,
        Instant finishedAt,
        Duration duration,
        List<ValidationMessage> messages,
        String rawLog,
        Map<String, String> runMetadata) {
}
