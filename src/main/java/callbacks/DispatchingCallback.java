/*
 * Runs as a task continuation: takes the CrashController from the holder and hands each report
 * file's name and bytes to its server; the settings argument is not read.
 */
package callbacks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.runtime.SessionHolder;
import crash.CrashController;
import crash.SessionReporter;
import tasks.SuccessContinuation;
import tasks.Task;
import tasks.Tasks;

/** Sends every report file to the server, deletes it, then completes reportsHandled. */
public final class DispatchingCallback implements SuccessContinuation {
    private final SessionHolder holder;

    public DispatchingCallback(SessionHolder holder, int kind) {
        this.holder = holder;
    }

    @Override
    public Task then(Object settings) throws IOException {
        // holder.secondary must be a CrashController, or the cast throws.
        CrashController controller = (CrashController) holder.secondary;
        SessionReporter reporter = controller.sessionReporter;
        for (File file : reporter.reportStore.fileStore.reportFiles()) {
            reporter.server.receive(file.getName(), Files.readAllBytes(file.toPath()));
            // A file is deleted only after receive returns; an IOException stops the loop and
            // leaves reportsHandled unset.
            file.delete();
        }
        controller.reportsHandled.trySetResult(null);
        return Tasks.forResult(null);
    }
}
