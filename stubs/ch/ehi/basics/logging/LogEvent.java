// Stand-in for outside code that no registry serves: one log event, its kind and its text. Kinds
// as LogCaptureListener reads them: 7 error, 3 warning, 1 and 2 trace, any other kind info.
package ch.ehi.basics.logging;

public class LogEvent {
    public static final int INFO = 4;
    public static final int ERROR = 7;

    private final int eventKind;
    private final String eventMsg;

    public LogEvent(int eventKind, String eventMsg) {
        this.eventKind = eventKind;
        this.eventMsg = eventMsg;
    }

    public int getEventKind() {
        return eventKind;
    }

    public String getEventMsg() {
        return eventMsg;
    }
}
