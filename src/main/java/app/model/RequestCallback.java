package app.model;

import app.net.RequestListener;
import app.net.Response;
import app.storage.LogChannel;
import app.sync.ActionRunnable;
import app.sync.UiCallback;
import java.io.Serializable;

/**
 * Request listener that posts its results to the owner's handler.
 *
 */
public final class RequestCallback implements RequestListener {
  public Object target;
  
  public Serializable payload;
  
  public Object owner;
  
  /**
   * Both results are posted to the owner's handler; owner must be a LogChannel or the cast
   * throws.
   */
  @Override
  public void onSuccess(Response r) {
    ((LogChannel) owner).handler.post(new ActionRunnable(7, this));
  }
  
  @Override
  public void onError(Exception e) {
    ((LogChannel) owner).handler.post(new UiCallback(this, e, 2));
  }
}
