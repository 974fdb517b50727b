package app.frames;

/**
 * A crash-report log of the second kind, kept as its JSON object.
 */
public class SecondFrameReader extends FirstFrameReader {
}
