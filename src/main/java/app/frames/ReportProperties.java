package app.frames;

/**
 * Where a native crash left its minidump: dumpPath, or fallbackPath when that is missing.
 */
public class ReportProperties {

    public String dumpPath;
    public String fallbackPath;
}
