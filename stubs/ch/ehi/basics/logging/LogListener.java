// Stand-in for outside code that no registry serves: a receiver of the events that EhiLogger
// sends.
package ch.ehi.basics.logging;

public interface LogListener {
    void logEvent(LogEvent event);
}
