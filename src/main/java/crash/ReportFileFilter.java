package crash;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the cached crash files, whose names start with ".ae". */
public final class ReportFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // The prefix is matched case-sensitively.
        return name.startsWith(".ae");
    }
}
