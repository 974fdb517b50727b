/*
 * Pairs a fixed final_ flag with a position that callers may update later.
 */
package app.model;

/**
 * Manages checkpoints
 *
 */
public final class Checkpoint {
  public final boolean final_;
  
  public long position;
  public Checkpoint(boolean f, long p) {
    final_ = f;
    position = p;
  }
}
