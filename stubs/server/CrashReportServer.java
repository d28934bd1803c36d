// Stand-in for the crash-report server: receives report files and keeps their names and bytes.
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrashReportServer {
    public final Map<String, byte[]> received = new ConcurrentHashMap<>();

    public void receive(String name, byte[] bytes) {
        received.put(name, bytes);
    }
}
