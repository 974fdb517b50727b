/*
 * Keeps untyped Object fields whose contents depend on kind. The broadcast constructor wraps this
 * holder in a connection callback stored in binder; disconnect tears down the media browser
 * connection and then finishes the broadcast; toString renders only the login form.
 */
package app.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.media.ConnectionCallback;
import android.support.v4.media.MediaBrowserConnection;
import android.support.v4.media.MediaBrowserHolder;
import app.core.ContextHolder;

/**
 * Holder whose meaning depends on its kind: kind 1 is a user login with a
 * session token, kind 2 a pending broadcast with a media browser connection.
 *
 */
public final class Session {
  public final int kind;
  
  public Object pendingResult;
  public Object context;
  public Object handle;
  public Object binder;
  public Object client;
  public Object intent;
  
  public Session(Context context, Intent intent,
      BroadcastReceiver.PendingResult pendingResult) {
    this.kind = 2;
    
    ContextHolder contextHolder = new ContextHolder(this);
    
    binder = new ConnectionCallback(contextHolder);
    this.context = context;
    this.intent = intent;
    this.pendingResult = pendingResult;
  }
  
  /**
   * Kind 1 leaves every field null. Any other kind gets a fresh active, dirty QueryState in
   * intent, so intent is not an Intent here.
   */
  public Session(int kind) {
    this.kind = kind;
      
    switch (kind) {
    case 1:
      return;
    }
    
    intent = new QueryState(0);
  }
  
  /**
   * client must hold a MediaBrowserHolder and pendingResult a PendingResult, or the casts throw.
   */
  public void disconnect() {
    MediaBrowserConnection session;
    MediaBrowserHolder sessionHolder;
    
    sessionHolder = ((MediaBrowserHolder) client);
    session = sessionHolder.connection;
    
    // Message 7 goes to the service only when both binder and messenger exist. A RemoteException
    // is ignored, so the browser is still disconnected and the broadcast still finished.
    if ((session.serviceBinder != null) && (session.callbacksMessenger != null)) {
        try {
          session.serviceBinder.sendMessage(
            7,
            null,
            session.callbacksMessenger);
        } catch (RemoteException r) {
        }
    }
    
    session.browser.disconnect();
    ((BroadcastReceiver.PendingResult) pendingResult).finish();
  }

  @Override
  public String toString() {
    switch (kind) {
    case 1:
      String temp;
      
      // Expects binder to hold the login String and context a SessionToken; for example, login u1
      // with id s9 gives "{ UserLogin = u1; SessionID = s9; }".
      temp = "{ UserLogin = " + (String) binder + "; ";
      
      if (context != null)
        return (temp + "SessionID = " + ((SessionToken) context).sessionId + "; }");
        
      return (temp + "SessionID = null; }");
    }
    
    // Kind 2 and every other kind fall back to Object.toString.
    return super.toString();
  }
}
