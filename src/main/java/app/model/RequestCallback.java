package app.model;

import app.net.RequestListener;
import app.net.Response;
import app.storage.ServiceHost;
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
   * Both results are posted to the owner's handler; owner must be a ServiceHost or the cast
   * throws.
   */
  @Override
  public void onSuccess(Response r) {
    ((ServiceHost) owner).handler.post(new ActionRunnable(7, this));
  }
  
  @Override
  public void onError(Exception e) {
    ((ServiceHost) owner).handler.post(new UiCallback(this, e, 2));
  }
}
