package extractor;

public interface ExtractorOutput {
}
