package tracks;

public final class TrackIdGenerator {
}
