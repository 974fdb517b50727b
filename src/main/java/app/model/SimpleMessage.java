package app.model;

/**
 * Adds nothing; inherits Message's empty subject and text.
 */
public final
class SimpleMessage extends Message {
}
