package ts;

import common.ByteReader;
import common.TimestampAdjuster;
import extractor.ExtractorOutput;
import tracks.TrackIdGenerator;

public interface SectionPayloadReader {
    void initialize(TimestampAdjuster adjuster, ExtractorOutput output, TrackIdGenerator idGenerator);

    void consume(ByteReader data);
}
