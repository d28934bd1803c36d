/*
 * Builds the crash reporting parts over one file store and executor. These are a SessionReporter
 * that pairs report persistence with the server, a CrashWorker, and task sources for unsent
 * reports, the send decision and handled reports. Construction starts two pieces of work whose
 * results arrive later through those task sources.
 */
package crash;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.runtime.SessionHolder;
import persistence.FileStore;
import persistence.ReportPersistence;
import server.CrashReportServer;
import tasks.TaskSource;
import tasks.Tasks;

/**
 * On creation looks for unsent reports on the worker and waits for the send decision, which runs
 * SessionHolder.then on the worker.
 */
public final class CrashController {
    /**
     * Shared filter for the cached crash file names.
     */
    public static final ReportFileFilter crashFileFilter = new ReportFileFilter();
    public final FileStore fileStore;
    public final SessionReporter sessionReporter;
    public final CrashWorker worker;
    public final DataCollectionArbiter dataCollectionArbiter = new DataCollectionArbiter();
    public final TaskSource unsentReports = new TaskSource();
    public final TaskSource sendDecision = new TaskSource();
    public final TaskSource reportsHandled = new TaskSource();
    public final AtomicBoolean checkRequested = new AtomicBoolean();

    public CrashController(FileStore fileStore, CrashReportServer server, Executor executor) {
        this.fileStore = fileStore;
        this.sessionReporter = new SessionReporter(new ReportPersistence(fileStore), server);
        this.worker = new CrashWorker(executor);
        // Completed on the executor with whether any report file exists, so the check does not run
        // on the constructing thread.
        executor.execute(() -> unsentReports.trySetResult(!fileStore.reportFiles().isEmpty()));
        // Registered last, after every field is set, since this is handed to the SessionHolder
        // here.
        sendDecision.task.onSuccessTask(executor, new SessionHolder(Tasks.forResult(null), this));
    }
}
