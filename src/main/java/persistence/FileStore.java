package persistence;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The crash files folder and its three report folders, created when missing. */
public final class FileStore {
    public final File rootDir;
    public final File reportsDir;
    public final File priorityReportsDir;
    public final File nativeReportsDir;

    public FileStore(File rootDir) {
        this.rootDir = rootDir;
        reportsDir = dir("reports");
        priorityReportsDir = dir("priority-reports");
        nativeReportsDir = dir("native-reports");
    }

    private File dir(String name) {
        File dir = new File(rootDir, name);
        dir.mkdirs();
        return dir;
    }

    public List<File> reportFiles() {
        List<File> files = new ArrayList<>(toList(reportsDir.listFiles()));
        files.addAll(toList(priorityReportsDir.listFiles()));
        files.addAll(toList(nativeReportsDir.listFiles()));
        return files;
    }

    public static List<File> toList(File[] files) {
        return files == null ? Collections.emptyList() : Arrays.asList(files);
    }
}
