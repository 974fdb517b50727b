package app.model;

/**
 * Adds nothing; inherits Message2's empty subject and text.
 */
public final
class SimpleMessage extends Message2 {
}
