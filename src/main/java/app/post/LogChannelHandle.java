package app.post;

import app.storage.LogChannel;

/**
 * Handle of a running log channel.
 */
public class LogChannelHandle {

    public final LogChannel channel;

    public LogChannelHandle(LogChannel channel) {
        this.channel = channel;
    }
}
