/*
 * Runs a validation on a background SwingWorker thread and reports how it goes to a RunListener.
 * runValidation converts the request's options with SettingsMapper and calls the validator with
 * the files as an array. While that call runs, a LogCaptureListener is attached to the shared
 * logger. The outcome, captured messages, raw log and a metadata map are returned as a
 * ValidationRunResult. The currentWorker field holds the single active run, and done hands the
 * result or the failure back on the event thread.
 */
package ch.zenrora.ilivalidatordesktop.core;

import ch.ehi.basics.settings.Settings;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingWorker;

import org.zenrora2.validator.Validator;

public class IlivalidatorFacade {
    private SwingWorker<ValidationRunResult, String> currentWorker;

    public void runValidation(ValidationRunRequest request, RunListener listener) {
        // isDone becomes true once the worker finishes or is cancelled. After that, a new call
        // simply replaces the field, while a call during an unfinished run throws.
        if (currentWorker != null && !currentWorker.isDone()) {
            throw new IllegalStateException("Validation already running");
        }

        currentWorker = new SwingWorker<>() {
            private final LogCaptureListener logListener = new LogCaptureListener();

            @Override
            protected ValidationRunResult doInBackground() {
                Instant started = Instant.now();
                // This runs on the worker thread, not the event thread, so a listener that touches
                // Swing components in onStarted must hand that work over itself.
                listener.onStarted();
                // Registering attaches the capture to the process-wide logger. The matching
                // unregister in the finally block detaches it even when validation throws;
                // otherwise it would keep collecting output from later runs.
                logListener.register();
                try {
                    publish("Validierung gestartet\u2026");
                    List<String> dataFiles = request.dataFiles();
                    ValidationOptions options = request.options();
                    Settings settings = SettingsMapper.toSettings(options);
                    String[] filesArray = dataFiles.toArray(new String[0]);
                    boolean ok = Validator.runValidation(filesArray, settings);
                    Instant finished = Instant.now();
                    Duration duration = Duration.between(started, finished);
                    return new ValidationRunResult(ok, started, finished, duration,
                            logListener.getMessages(), logListener.getRawLog(), buildMetadata(dataFiles, ok, duration));
                } finally {
                    logListener.unregister();
                }
            }

            @Override
            protected void process(List<String> chunks) {
                // Several publish calls can arrive coalesced into one chunk list, and only the
                // newest text is forwarded. For example, ["a", "b"] leads to onProgress("b").
                if (!chunks.isEmpty()) {
                    listener.onProgress(chunks.get(chunks.size() - 1));
                }
            }

            @Override
            protected void done() {
                try {
                    // get rethrows a failure from doInBackground wrapped in an ExecutionException.
                    // Cancellation and interruption also end up in the catch, so each run ends in
                    // exactly one of onCompleted or onError.
                    ValidationRunResult result = get();
                    listener.onCompleted(result);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        };
        currentWorker.execute();
    }

    /**
     * Files are joined with "; " and the duration is given in seconds with one decimal. For
     * example, 1234 ms becomes "1.2 s", and the decimal separator follows the default locale.
     */
    private static HashMap<String, String> buildMetadata(List<String> files, boolean ok, Duration duration) {
        HashMap<String, String> meta = new HashMap<>();
        meta.put("files", String.join("; ", files));
        meta.put("result", ok ? "OK" : "FAILED");
        meta.put("duration", String.format("%.1f s", duration.toMillis() / 1000.0));
        return meta;
    }

    /**
     * The worker calls onStarted first, then onProgress zero or more times, and finally exactly
     * one of onCompleted or onError.
     */
    public interface RunListener {
        void onStarted();
        void onProgress(String message);
        void onCompleted(ValidationRunResult result);
        void onError(Exception error);
    }
}
