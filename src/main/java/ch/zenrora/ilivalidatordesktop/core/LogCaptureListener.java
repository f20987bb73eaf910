/*
 * Collects log events from the process-wide EhiLogger while it is registered. Each event is kept
 * both as a line of raw text and as a ValidationMessage. The facade brackets a run with register
 * and unregister and then reads both views. The message list is synchronized, while the raw log is
 * a plain StringBuilder.
 */
package ch.zenrora.ilivalidatordesktop.core;

import ch.ehi.basics.logging.EhiLogger;
import ch.ehi.basics.logging.LogEvent;
import ch.ehi.basics.logging.LogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogCaptureListener implements LogListener {
    private final StringBuilder rawLogBuilder = new StringBuilder();
    private final List<ValidationMessage> messages = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void logEvent(LogEvent event) {
        String text = event.getEventMsg();
        // Events without message text are dropped from both the raw log and the message list.
        if (text == null) {
            return;
        }
        rawLogBuilder.append(text).append("\n");
        Severity severity = mapSeverity(event);
        // Only severity and text are known here, so data source, object or line, and model element
        // stay empty strings.
        messages.add(new ValidationMessage(severity, text, "", "", ""));
    }

    private Severity mapSeverity(LogEvent event) {
        // Kinds 1 and 2 become TRACE, 3 becomes WARNING and 7 becomes ERROR. Every other value,
        // including unknown ones, falls back to INFO.
        int kind = event.getEventKind();
        switch (kind) {
            case 1, 2 -> {
                return Severity.TRACE;
            }
            case 3 -> {
                return Severity.WARNING;
            }
            case 7 -> {
                return Severity.ERROR;
            }
            default -> {
                return Severity.INFO;
            }
        }
    }

    public String getRawLog() {
        return rawLogBuilder.toString();
    }

    public List<ValidationMessage> getMessages() {
        // Returns a copy, so events logged later don't change a list already handed to a result.
        return new ArrayList<>(messages);
    }

    /**
     * Empties both views so the same instance can capture a fresh run.
     */
    public void clear() {
        rawLogBuilder.setLength(0);
        messages.clear();
    }

    public void register() {
        EhiLogger.getInstance().addListener(this);
    }

    public void unregister() {
        EhiLogger.getInstance().removeListener(this);
    }
}
