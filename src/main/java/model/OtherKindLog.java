package model;

/**
 * A log of any kind but 0, kept as its JSON object.
 */
public class OtherKindLog extends ZeroKindLog {
}
