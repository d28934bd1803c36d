package ts;

import readers.ProgramTableReader;

/** The reader that the extractor keeps for a PID whose sections hold a program table. */
public final class SectionReader {
    public final ProgramTableReader reader;

    public SectionReader(ProgramTableReader reader) {
        this.reader = reader;
    }
}
