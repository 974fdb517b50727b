package app.model;

/**
 * Cascading feature of a message, as a scenario gives it: whether voice is cascaded, and whether
 * the voice cascade stops. SendMessage sends both back as Voice and VoiceStop.
 */
public final class CascadingSettings {
  public boolean voice;
  public boolean voiceStop;
}
