/*
 * Holds a conference session client and a conference parser as public fields.
 */
package app.messaging;


import app.api.ConferenceParser;
import app.api.PublicSessionClient;

public final class MessagingServices {
  public PublicSessionClient conferenceClient;
  public ConferenceParser accountClient;
}
