// Stand-in for outside code that no registry serves: the shared logger that hands every event to
// the listeners registered at that moment. Listeners may be added and removed from any thread.
package ch.ehi.basics.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EhiLogger {
    private static final EhiLogger INSTANCE = new EhiLogger();

    private final List<LogListener> listeners = new CopyOnWriteArrayList<>();

    private EhiLogger() {
    }

    public static EhiLogger getInstance() {
        return INSTANCE;
    }

    public void addListener(LogListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    public void logEvent(LogEvent event) {
        for (LogListener listener : listeners) {
            listener.logEvent(event);
        }
    }
}
