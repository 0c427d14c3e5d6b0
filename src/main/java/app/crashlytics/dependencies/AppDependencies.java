/*
 * Bundles the executor plus the settings, id, event-file and report stores that the
 * crash-reporting code shares, fixing each reference at construction; it implements EventScheduler
 * but declares no methods of its own.
 */
package app.crashlytics.dependencies;

import transport.TransportService;

import settings.SettingsStore;

import ids.IdStore;

import storage.EventFileStore;

import reports.ReportStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class AppDependencies implements EventScheduler {
    /**
     * The logger is named after TransportService's class rather than this one, so its records
     * appear under that name.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportService.class.getName());

    public final Executor backgroundExecutor;
    public final EventFileStore fileStore;
    public final IdStore idManager;
    public final ReportStore reportStore;
    public final SettingsStore settingsProvider;

    public AppDependencies(Executor executor, SettingsStore settingsStore, IdStore idStore, EventFileStore eventFileStore, ReportStore reportStore) {
        this.backgroundExecutor = executor;
        this.settingsProvider = settingsStore;
        this.idManager = idStore;
        this.fileStore = eventFileStore;
        this.reportStore = reportStore;
    }
}
