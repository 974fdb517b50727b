// Stands in for the crash-reporting SDK's Crashes service (App Center Crashes). Only the members the
// app calls are here, under plain names; the code is our own.
package com.microsoft.appcenter.crashes;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import app.crashes.CrashFileFilter;
import app.crashes.CrashUncaughtHandler;
import app.crashes.MemoryTrimCallbacks;
import app.crashes.ReportPair;
import app.crashes.SendPendingCrashesTask;
import app.factory.ReaderFactory;
import app.frames.ReportData;
import app.log.LogSender;
import app.logs.ErrorMeta;
import app.messaging.ImsConnection;

/**
 * Crash reports are kept as one ".json" file each in the "error" folder of the app's files dir.
 * saveUncaughtException saves the report of an uncaught exception there; the next start reads the
 * saved reports into pendingReports, and SendPendingCrashesTask hands each one on to the channel,
 * which keeps it in channel.logs, after which its file is deleted. Everything runs on the caller's
 * thread. The members other than getInstance, pendingReports, channel, context, post and
 * saveUncaughtException serve this stand-in and AppState.errorLogFile.
 */
public class Crashes {

    private static Crashes instance;

    /**
     * Saved reports not yet handed on, by report id.
     */
    public final Map<UUID, ReportPair> pendingReports = new LinkedHashMap<>();

    /**
     * Where handed-on reports go.
     */
    public final Channel channel = new Channel();

    /**
     * The application context once started; null before.
     */
    public Object context;

    /**
     * The folder of saved reports; null until started.
     */
    public File errorDir;

    public static synchronized Crashes getInstance() {
        if (instance == null) {
            instance = new Crashes();
        }
        return instance;
    }

    /**
     * Returns the file of the saved report id with the given extension, or null before start.
     */
    public static File errorLogFile(UUID id, String extension) {
        File dir = getInstance().errorDir;
        return dir == null ? null : new File(dir, id + extension);
    }

    /**
     * Called by the starter: installs the crash handler (keeping the one it replaces), keeps the
     * memory level for reports, then hands on the reports saved by earlier runs.
     */
    public synchronized void start(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (this.context != appContext) {
            this.context = appContext;
            errorDir = new File(appContext.getFilesDir(), "error");
            app.storage.CrashPreferences.preferences = appContext.getSharedPreferences("AppCenter", Context.MODE_PRIVATE);
            appContext.registerComponentCallbacks(new MemoryTrimCallbacks());
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashUncaughtHandler)) {
            CrashUncaughtHandler handler = new CrashUncaughtHandler();
            handler.previousHandler = previous;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        loadPendingReports();
        new SendPendingCrashesTask(this, true).run();
    }

    /**
     * Saves the report of an uncaught exception: thread, time and the exception text.
     */
    public synchronized void saveUncaughtException(Thread thread, Throwable exception, String text) throws JSONException, IOException {
        ReportData report = new ReportData();
        report.id = UUID.randomUUID();
        report.timestamp = System.currentTimeMillis();
        report.threadName = thread.getName();
        report.exception = text;
        File file = errorLogFile(report.id, ".json");
        if (file == null) {
            return;
        }
        errorDir.mkdirs();
        Files.write(file.toPath(), LogSender.toJson(report).getBytes("UTF-8"));
    }

    /**
     * Runs r now; the other two are not used by this stand-in.
     */
    public void post(Runnable r, Runnable disabled, Runnable done) {
        r.run();
    }

    /**
     * Reads every saved report not yet in pendingReports. A file that is not a report is deleted.
     */
    private void loadPendingReports() {
        File[] files = errorDir.listFiles(new CrashFileFilter(1));
        if (files == null) {
            return;
        }
        LogSender serializer = new LogSender();
        ((HashMap) serializer.target).put(ReportData.TYPE, ReaderFactory.THIRD);
        for (File file : files) {
            try {
                ReportData report = (ReportData) serializer.parseLog(readText(file), null);
                if (!pendingReports.containsKey(report.id)) {
                    pendingReports.put(report.id, new ReportPair(report, new ImsConnection((Object) new ErrorMeta())));
                }
            } catch (JSONException | RuntimeException e) {
                file.delete();
            } catch (IOException e) {
                // Left for the next start.
            }
        }
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Stands in for the upload channel: keeps every handed-on log, in order, in logs.
     */
    public static final class Channel {
        public final List<Object> logs = new ArrayList<>();

        public synchronized void enqueue(Object log, String group, int flags) {
            logs.add(log);
        }
    }
}
