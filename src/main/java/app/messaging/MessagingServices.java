package app.messaging;

import android.support.v4.media.session.f_2;

import app.api.ConferenceParser;
import app.api.PublicSessionClient;

/**
 * Only holds two client references and defines no behavior of its own.
 */
public final class MessagingServices extends f_2 {
  public PublicSessionClient conferenceClient;
  public ConferenceParser accountClient;
}
