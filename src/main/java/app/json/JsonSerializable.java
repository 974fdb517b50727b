package app.json;

import app.format.FrameBuilder;

/**
 * A crash-report part that maps to a JSON object (fromJson/toJson).
 */
public interface JsonSerializable extends FrameBuilder {
}
