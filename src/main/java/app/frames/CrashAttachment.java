package app.frames;

import java.util.UUID;

/**
 * A file attached to a crash report, such as a minidump; errorId is the id of that report.
 */
public class CrashAttachment {

    public UUID id;
    public UUID errorId;
    public String contentType;
    public String fileName;
    public byte[] data;
}
