package app.frames;

import app.format.FrameSource;

/**
 * A crash-report log of the first kind, kept as its JSON object.
 */
public class FirstFrameReader extends model.ZeroKindLog implements FrameSource {
}
