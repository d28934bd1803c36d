/*
 * Pairs report persistence with the crash report server; DispatchingCallback reads files through
 * the first and sends them to the second.
 */
package crash;

import persistence.ReportPersistence;
import server.CrashReportServer;

public final class SessionReporter {
    public final ReportPersistence reportStore;
    public final CrashReportServer server;

    public SessionReporter(ReportPersistence reportStore, CrashReportServer server) {
        this.reportStore = reportStore;
        this.server = server;
    }
}
