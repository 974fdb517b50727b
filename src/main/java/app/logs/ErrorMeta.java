package app.logs;

/**
 * Facts about a crash report; sdkName names what recorded it ("appcenter.ndk" for a native crash).
 */
public class ErrorMeta {

    public String sdkName;
}
