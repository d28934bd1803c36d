package readers;

import ts.TsExtractor;

/** Reads the program table carried on one PID for its extractor. */
public final class ProgramTableReader {
    public final TsExtractor extractor;
    public final int pid;

    public ProgramTableReader(TsExtractor extractor, int pid) {
        this.extractor = extractor;
        this.pid = pid;
    }
}
