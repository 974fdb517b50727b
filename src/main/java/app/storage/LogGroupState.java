package app.storage;

import java.util.HashMap;
import java.util.Map;

import app.core.ContextHolder;

/**
 * State of one log group in a channel: its batches in flight by batch key, the owning channel and
 * the holder that reports results.
 */
public class LogGroupState {

    public final Map pendingBatches = new HashMap();

    /**
     * The group name and the key of the current batch.
     */
    public String name;
    public String key;

    public ContextHolder context;

    public LogChannel channel;

    /**
     * True while a check of the pending logs is scheduled.
     */
    public boolean scheduled;

    /**
     * Logs whose sending failed with a retryable error.
     */
    public int failedLogCount;

    public LogGroupState(String name, LogChannel channel, ContextHolder holder) {
        this.name = name;
        this.channel = channel;
        this.context = holder;
    }
}
