/*
 * Runs one task per instance, chosen by the final type field, with its inputs held in the untyped
 * slots primary, secondary and tertiary. The types cover constraint proxy updates, a callable
 * posted to a Handler, an animation, install referrer campaigns, event and user property
 * processing, a cached id, an HTTP request, app instance id lookups and finishing an upload job.
 * Any other value runs camera frame face detection. Constructors fill the slots in differing
 * orders and each case casts them to its own expected types, so a type paired with the wrong slot
 * contents fails at run time.
 */
package app.constraints;

import app.location.ErrorRetryListener;

import app.registry.Registry;

import app.binder.ServiceProxy;

import app.measurement.PreferenceStore;
import app.measurement.MeasurementServiceClient;
import app.measurement.HashedId;
import app.measurement.CampaignStore;
import app.measurement.UploadJobCallback;
import app.measurement.UploadTask;
import app.measurement.Worker;
import app.measurement.EventProcessor;
import app.measurement.Event;
import app.measurement.AppManager;
import app.measurement.Bundler;
import app.measurement.AppRecord;
import app.measurement.AppDataStore;
import app.measurement.EventParams;
import app.measurement.EventQueue;
import app.measurement.UserAttribute;
import app.measurement.EventParcel;
import app.measurement.EventStore;
import app.measurement.EventRecord;
import app.measurement.InstanceIdClient;
import app.measurement.HttpRequest;
import app.measurement.FlagKey;
import app.measurement.ResponseCallback;
import app.measurement.AppLogger;
import app.measurement.Flags;

import app.proxy.ProxyEnabler;

import app.request.RequestHeaders;

import app.scheduler.Scheduler;

import app.view.ViewCallback;
import app.view.ViewHelper;

import app.core.SplashBinding;

import app.timers.FaceDetectionController;

import app.facecapture.CameraFragment;
import app.facecapture.FrameConverter;

import app.dispatch.ErrorReporter;

import app.work.executor.CallbackDispatcher;
import app.work.executor.TaskCallable;

import app.logging.WorkLogger;

import android.animation.ValueAnimator;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.google.android.gms.internal.measurement.J2_2;
import com.google.android.gms.internal.measurement.K2_2;
import com.google.android.gms.internal.measurement.S0_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.gms.internal.measurement.o0_2;
import com.google.android.gms.internal.measurement.q_2;
import com.google.android.gms.internal.measurement.v0_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one of several unrelated tasks, selected by {@code type}.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Fixed at construction and never changed afterwards; run() switches on it, and any value
     * outside 0 to 12 falls through to handleFrame.
     */
    public final int type;
    /**
     * What each slot holds depends on type. For example, type 4 expects an EventQueue here, the
     * EventRecord in secondary and the app id string in tertiary, while the type 9 constructor
     * stores the HttpRequest here, the URL in secondary and the RequestHeaders in tertiary.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Fixes type 1 but leaves all three slots null, so they must be assigned before run();
     * otherwise case 1 fails with a NullPointerException on the callable.
     */
    public MultiTaskRunnable() {
        this.type = 1;
    }

    /**
     * Takes the slots in primary, secondary, tertiary order; the boolean argument is not stored.
     */
    public MultiTaskRunnable(int type, Object primary, Object secondary, Object tertiary, boolean ignored) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Fills the same slots as the five-argument constructor but takes them in secondary, tertiary,
     * primary order with the type last, so callers must match that argument order.
     */
    public MultiTaskRunnable(Object secondary, Object tertiary, Object primary, int type) {
        this.type = type;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.primary = primary;

    }

    /**
     * Always type 8. The queue goes to primary and the two strings go to secondary and tertiary,
     * which case 8 reads as a mode switch (null or not) and as the new id value.
     */
    public MultiTaskRunnable(EventQueue primary, String secondary, String tertiary, String name, long timestamp) {
        this.type = 8;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Always type 9, the HTTP request case. The request goes to primary, the URL to secondary and
     * the headers to tertiary.
     */
    public MultiTaskRunnable(HttpRequest primary, String name, URL secondary, RequestHeaders tertiary) {
        this.type = 9;
        this.primary = primary;
        ErrorRetryListener.checkNotEmpty(name);
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Always type 2: case 2 attaches tertiary as the view's update listener and then starts the
     * animator held in primary.
     */
    public MultiTaskRunnable(View secondary, ViewCallback callback, o0_2 tertiary, ValueAnimator primary) {
        this.type = 2;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.primary = primary;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // The argument order differs from the slot order: primary is the pending broadcast
                // result, tertiary the context and secondary the intent.
                updateProxies((BroadcastReceiver.PendingResult) this.primary, (Context) this.tertiary, (Intent) this.secondary);
                return;
            case 1: {
                Object result;
                // Any exception from the callable is swallowed and replaced by a null result, so
                // the dispatcher still gets a callback. The ErrorReporter is posted to the Handler
                // in primary, so delivery happens on that Handler's thread rather than the thread
                // running call().
                try {
                    result = ((TaskCallable) this.secondary).call();
                } catch (Exception e) {
                    result = null;
                }

                ((Handler) this.primary).post(new ErrorReporter(5, (CallbackDispatcher) this.tertiary, result, false));
                return;
            }
            case 2: {
                o0_2 listener = (o0_2) this.tertiary;
                ViewHelper.setUpdateListener((View) this.secondary, listener);
                ((ValueAnimator) this.primary).start();
                return;
            }
            case 3: {
                // Asks the install referrer service about task.packageName, parses the referrer
                // into campaign parameters and logs at most one _cmp event per install timestamp.
                // Both return points unbind the connection held in tertiary.
                UploadTask task = (UploadTask) this.primary;
                Registry registry = task.registry;
                AppManager manager = (AppManager) registry.instance;
                Worker worker = manager.worker;
                AppManager.requireInitialized(worker);
                // This must run on the worker thread; the same check is made again after the
                // remote call returns.
                worker.assertOnWorker();
                v0_2 referrerService = (v0_2) this.secondary;
                AppLogger logger = manager.logger;
                Bundle request = new Bundle();
                request.putString("package_name", task.packageName);
                Bundle response;
                try {
                    // The request Bundle holding package_name is written into a Parcel and sent
                    // through the proxy's transact call, and the reply is read back as a Bundle
                    // before being recycled.
                    ServiceProxy proxy = (S0_2) referrerService;
                    Parcel data = proxy.obtainData();
                    q_2.c(data, request);
                    Parcel reply = proxy.transact(data, 1);
                    response = (Bundle) q_2.a(reply, Bundle.CREATOR);
                    reply.recycle();
                    // A null reply Bundle and any exception during the call both leave response
                    // null, which skips every step below except the final unbind.
                    if (response == null) {
                        AppManager.requireInitialized(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                        response = null;
                    }
                } catch (Exception e) {
                    AppManager.requireInitialized(logger);
                    String message = e.getMessage();
                    logger.error.logArg(message, "Exception occurred while retrieving the Install Referrer");
                    response = null;
                }
                AppManager current = (AppManager) registry.instance;
                Worker currentWorker = current.worker;
                AppManager.requireInitialized(currentWorker);
                currentWorker.assertOnWorker();
                if (response != null) {
                    // The service reports seconds, and multiplying by 1000 gives milliseconds,
                    // e.g. 1500 becomes 1500000. A missing key yields 0, which is treated as
                    // having no install timestamp.
                    long installBegin = response.getLong("install_begin_timestamp_seconds", 0L) * 1000L;
                    AppLogger currentLogger = current.logger;
                    if (installBegin == 0L) {
                        AppManager.requireInitialized(currentLogger);
                        currentLogger.error.log("Service response is missing Install Referrer install timestamp");
                    } else {
                        String referrer = response.getString("install_referrer");
                        // Only a non-empty referrer is parsed. A null or empty one logs an error
                        // and falls through to the unbind.
                        if (referrer != null && !referrer.isEmpty()) {
                            AppManager.requireInitialized(currentLogger);
                            currentLogger.verbose.logArg(referrer, "InstallReferrer API result");
                            Bundler bundler = current.bundler;
                            AppManager.requireNonNull(bundler);
                            Bundle campaign;
                            if (referrer.length() != 0) {
                                // The referrer is prefixed with ? so Uri.parse reads it as a query
                                // string, e.g. utm_medium=cpc becomes ?utm_medium=cpc.
                                campaign = bundler.parseCampaign(Uri.parse("?".concat(referrer)));
                            } else campaign = bundler.parseCampaign(Uri.parse(new String("?")));
                            if (campaign == null) {
                                AppManager.requireInitialized(currentLogger);
                                currentLogger.error.log("No campaign params defined in Install Referrer result");
                            } else {
                                String medium = campaign.getString("medium");
                                // A medium that is missing, (not set) or organic (in any letter
                                // case) needs no click timestamp. Any other medium, such as cpc,
                                // must carry referrer_click_timestamp_seconds, converted to
                                // milliseconds like the install time, or the campaign is dropped.
                                if (medium != null && !"(not set)".equalsIgnoreCase(medium)
                                        && !"organic".equalsIgnoreCase(medium)) {
                                    long clickTimestamp = response.getLong("referrer_click_timestamp_seconds", 0L) * 1000L;
                                    if (clickTimestamp == 0L) {
                                        AppManager.requireInitialized(currentLogger);
                                        currentLogger.error.log("Install Referrer is missing click timestamp for ad campaign");
                                        // This early exit unbinds the connection itself because it
                                        // skips the shared unbind at the end of the case.
                                        UploadTask connection = (UploadTask) this.tertiary;
                                        Scheduler.getInstance().unbind(current.context, connection);
                                        return;
                                    }
                                    campaign.putLong("click_timestamp", clickTimestamp);
                                }
                                CampaignStore campaignStore = current.campaignStore;
                                AppManager.requireNonNull(campaignStore);
                                // The stored referrer timestamp prevents duplicates: if it equals
                                // this install time, the campaign was already logged and is not
                                // logged again.
                                if (installBegin == campaignStore.referrerTimestamp.get()) {
                                    AppManager.requireInitialized(currentLogger);
                                    currentLogger.verbose.log("Install Referrer campaign has already been logged");
                                } else {
                                    ((J2_2) K2_2.e.zza()).getClass();
                                    FlagKey flag = Flags.referrerApiCampaign;

                                    // Logs when the flag is off, or when it is on and isEnabled()
                                    // holds. The timestamp is stored before logging, so a later
                                    // run with the same install time is skipped.
                                    if (!current.config.getBoolean(null, flag) || current.isEnabled()) {
                                        AppManager.requireNonNull(campaignStore);
                                        campaignStore.referrerTimestamp.set(installBegin);
                                        AppManager.requireInitialized(currentLogger);
                                        currentLogger.verbose.logArg("referrer API", "Logging Install Referrer campaign from sdk with ");
                                        // _cis records the source of the campaign; case 5 checks
                                        // for this value when deciding whether to rename a
                                        // campaign event.
                                        campaign.putString("_cis", "referrer API");
                                        EventStore eventStore = current.eventStore;
                                        AppManager.requireActive(eventStore);
                                        eventStore.logEvent("auto", "_cmp", campaign);
                                    }
                                }
                            }
                        } else {
                            AppManager.requireInitialized(currentLogger);
                            currentLogger.error.log("No referrer defined in Install Referrer response");
                        }
                    }
                }

                UploadTask connection = (UploadTask) this.tertiary;
                Scheduler.getInstance().unbind(current.context, connection);
                return;
            }
            case 4: {
                // Processes the event for the app id in tertiary only if an app record with a
                // non-empty app version exists; otherwise the event is dropped with a debug log.
                EventQueue queue = (EventQueue) this.primary;
                queue.processor.ensureReady();
                EventProcessor processor = queue.processor;
                AppDataStore dataStore = processor.getDataStore();
                String appId = (String) this.tertiary;
                AppRecord record = dataStore.getAppRecord(appId);
                AppManager manager = processor.manager;
                if (record != null && !TextUtils.isEmpty(record.getAppVersion())) {
                    // The version check has three outcomes. Null logs a warning (skipped for _ui
                    // events) but still processes the event, false drops it with an error, and
                    // true processes it.
                    Boolean versionMatches = processor.checkAppVersion(record);
                    EventRecord event = (EventRecord) this.secondary;
                    if (versionMatches == null) {
                        if (!"_ui".equals(event.name)) {
                            AppLogger logger = manager.logger;
                            AppManager.requireInitialized(logger);
                            HashedId id = AppLogger.idFor(appId);
                            logger.warning.logArg(id, "Could not find package. appId");
                        }
                    } else if (!versionMatches) {
                        AppLogger logger = manager.logger;
                        AppManager.requireInitialized(logger);
                        HashedId id = AppLogger.idFor(appId);
                        logger.error.logArg(id, "App version does not match; dropping event. appId");
                        return;
                    }

                    String gmpAppId = record.getGmpAppId();
                    String appVersion = record.getAppVersion();
                    long appVersionCode = record.getAppVersionCode();
                    String appStore = record.getAppStore();
                    long gmpVersion = record.getGmpVersion();
                    long devCertHash = record.getDevCertHash();
                    boolean measurementEnabled = record.isMeasurementEnabled();
                    String firebaseInstanceId = record.getFirebaseInstanceId();
                    long androidId = record.getAndroidId();
                    boolean adIdCollection = record.isAdIdCollectionEnabled();
                    boolean ssaidCollection = record.isSsaidCollectionEnabled();
                    String adminAppId = record.getAdminAppId();
                    Worker worker = record.manager.worker;
                    AppManager.requireInitialized(worker);
                    worker.assertOnWorker();
                    Boolean adPersonalization = record.adPersonalization;
                    long dynamiteVersion = record.getDynamiteVersion();
                    ArrayList safelistedEvents = record.getSafelistedEvents();
                    d3_2.a();
                    // The session stitching token is passed only when that flag is on for this
                    // record's app id; otherwise null is passed.
                    String token = manager.config.getBoolean(record.getAppId(), Flags.sessionStitching) ? record.getSessionStitchingToken() : null;
                    // Most fields come from the app record, and the remaining arguments are fixed
                    // to null, false, 0 or 0L on this path.
                    EventParams params = new EventParams(appId, gmpAppId, appVersion, appVersionCode, appStore, gmpVersion, devCertHash, null, measurementEnabled, false, firebaseInstanceId, androidId, 0L, 0, adIdCollection, ssaidCollection, false, adminAppId, adPersonalization, dynamiteVersion, safelistedEvents, token);
                    processor.processEvent(event, params);
                    return;
                }
                AppLogger logger = manager.logger;
                AppManager.requireInitialized(logger);
                logger.debug.logArg(appId, "No app data available; dropping event");
                return;
            }
            case 5: {
                EventQueue queue = (EventQueue) this.primary;
                EventRecord event = (EventRecord) this.secondary;
                // A _cmp event whose params carry a _cis of referrer broadcast or referrer API is
                // renamed _cmpx when the campaign filter flag is on for the app. The rename keeps
                // its params, origin and timestamp, and every other event passes through
                // unchanged.
                boolean isCampaign = "_cmp".equals(event.name);
                EventParams params = (EventParams) this.tertiary;
                if (isCampaign) {
                    EventParcel eventParams = event.params;
                    if (eventParams != null) {
                        BaseBundle bundle = eventParams.bundle;
                        // Null params or an empty bundle skip the _cis check, so such an event
                        // keeps its name.
                        if (bundle.size() != 0) {
                            String source = bundle.getString("_cis");
                            if (!TextUtils.isEmpty(source)
                                    && ("referrer broadcast".equals(source) || "referrer API".equals(source))) {
                                EventProcessor processor = queue.processor;
                                if (processor.manager.config.getBoolean(params.appId, Flags.campaignFilter)) {
                                    AppLogger logger = processor.getLogger();
                                    String description = event.toString();
                                    logger.info.logArg(description, "Event has been filtered ");
                                    EventParcel filteredParams = event.params;
                                    String origin = event.origin;
                                    long timestamp = event.timestamp;
                                    event = new EventRecord("_cmpx", filteredParams, origin, timestamp);
                                }
                            }
                        }
                    }
                }
                // As in cases 4, 6 and 7, the processor is made ready before the event is handed
                // to it.
                queue.processor.ensureReady();
                queue.processor.processEvent(event, params);
                return;
            }
            case 6: {
                EventQueue queue = (EventQueue) this.primary;
                queue.processor.ensureReady();
                Event property = (Event) this.secondary;
                Object value = property.getValue();
                EventProcessor processor = queue.processor;
                EventParams params = (EventParams) this.tertiary;
                // A null property value means the user property is deleted; any non-null value is
                // set.
                if (value == null) {
                    processor.deleteUserProperty(property, params);
                    return;
                }
                processor.setUserProperty(property, params);
                return;
            }
            case 7: {
                EventQueue queue = (EventQueue) this.primary;
                queue.processor.ensureReady();
                UserAttribute attribute = (UserAttribute) this.secondary;
                Object value = attribute.property.getValue();
                EventProcessor processor = queue.processor;
                EventParams params = (EventParams) this.tertiary;
                // Applies the same null-means-delete rule as case 6 to the property held inside
                // the conditional user attribute.
                if (value == null) {
                    processor.deleteConditionalProperty(attribute, params);
                    return;
                }
                processor.setConditionalProperty(attribute, params);
                return;
            }
            case 8: {
                // Secondary acts only as a mode switch. When it is null, the cached id is replaced
                // only if none is cached or it already equals the new value, so with a cached and
                // b given it stays a. When it is non-null, the new value always overwrites.
                if ((String) this.secondary == null) {
                    PreferenceStore store = ((EventQueue) this.primary).processor.manager.preferenceStore;
                    AppManager.requireActive(store);
                    String value = (String) this.tertiary;
                    store.checkActive();
                    // Both branches lock the store, so reading and writing cachedId happen as one
                    // step with respect to other code synchronizing on the store.
                    synchronized (store) {
                        String current = store.cachedId;
                        if (current == null || current.equals(value)) {
                            store.cachedId = value;
                        }
                    }
                } else {
                    PreferenceStore store = ((EventQueue) this.primary).processor.manager.preferenceStore;
                    AppManager.requireActive(store);
                    String value = (String) this.tertiary;
                    store.checkActive();
                    synchronized (store) {
                        String current = store.cachedId;
                        if (current != null) {
                            current.equals(value);
                        }
                        store.cachedId = value;
                    }
                }
                return;
            }
            case 9: {
                HttpRequest request = (HttpRequest) this.primary;
                // This must not run on the worker thread because it blocks on network I/O; results
                // are posted back to the worker as a ResponseCallback.
                Worker worker = ((AppManager) request.owner).worker;
                AppManager.requireInitialized(worker);
                worker.assertNotOnWorker();

                // Starts at 0, so a failure before the response code is read reports 0, and
                // headers stay null if the failure comes before they are read.
                int httpResponseCode = 0;
                HttpURLConnection httpURLConnection = null;
                Map<String, List<String>> headers = null;
                byte[] body;

                try {
                    httpURLConnection = request.openConnection((URL) this.secondary);
                    httpResponseCode = httpURLConnection.getResponseCode();
                    headers = httpURLConnection.getHeaderFields();
                    body = HttpRequest.readBody(httpURLConnection);
                } catch (IOException exception) {
                    // The connection is null only when opening it threw.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    request.getWorker().post(new ResponseCallback(this, httpResponseCode, exception, null, headers));
                    return;
                } catch (Throwable throwable) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    request.getWorker().post(new ResponseCallback(this, httpResponseCode, null, null, headers));
                    throw throwable;
                }
                // On success the connection is closed before the callback carries the status code,
                // body and headers.
                httpURLConnection.disconnect();
                request.getWorker().post(new ResponseCallback(this, httpResponseCode, null, body, headers));
                return;
            }
            case 10: {
                // The finally block sends the id to the receiver on every path, including the
                // early return. The receiver gets null when the service is missing, when the call
                // throws RemoteException, or when the service returns null.
                m4_2 receiver = (m4_2) this.tertiary;
                MeasurementServiceClient client = (MeasurementServiceClient) this.primary;
                String appInstanceId = null;
                try {
                    InstanceIdClient service = client.service;
                    if (service == null) {
                        client.getLogger().error.log("Failed to get app instance id");
                        return;
                    }
                    appInstanceId = service.getAppInstanceId((EventParams) this.secondary);
                    // A non-null id is kept both in the in-memory properties and in stored
                    // preferences before the idle timer is reset.
                    if (appInstanceId != null) {
                        client.getProperties().appInstanceId.set(appInstanceId);
                        client.getPreferences().appInstanceId.store(appInstanceId);
                    }
                    client.resetIdleTimer();
                } catch (RemoteException e) {
                    client.getLogger().error.logArg(e, "Failed to get app instance id");
                } finally {
                    client.getUtils().sendString(appInstanceId, receiver);
                }
                return;
            }
            case 11: {
                // Runs under the monitor of the AtomicReference in secondary and calls notify() in
                // finally, so a thread waiting on that same object wakes once the id is stored or
                // the attempt fails. The reference is left unchanged if the service is missing or
                // throws.
                AtomicReference result = (AtomicReference) this.secondary;
                synchronized (result) {
                    try {
                        MeasurementServiceClient client = (MeasurementServiceClient) this.primary;
                        InstanceIdClient service = client.service;
                        if (service == null) {
                            client.getLogger().error.log("Failed to get app instance id");
                        } else {
                            ((AtomicReference) this.secondary).set(service.getAppInstanceId((EventParams) this.tertiary));
                            String appInstanceId = (String) ((AtomicReference) this.secondary).get();
                            if (appInstanceId != null) {
                                ((MeasurementServiceClient) this.primary).getProperties().appInstanceId.set(appInstanceId);
                                ((MeasurementServiceClient) this.primary).getPreferences().appInstanceId.store(appInstanceId);
                            }
                            ((MeasurementServiceClient) this.primary).resetIdleTimer();
                        }
                    } catch (RemoteException e) {
                        ((MeasurementServiceClient) this.primary).getLogger().error.logArg(e, "Failed to get app instance id");
                    } finally {
                        ((AtomicReference) this.secondary).notify();
                    }
                }
                return;
            }
            case 12: {
                // The bound service object must be an UploadJobCallback; the job parameters in
                // primary are finished after the log line.
                SplashBinding binding = (SplashBinding) this.secondary;
                ((AppLogger) this.tertiary).verbose.log("AppMeasurementJobService processed last upload request.");
                ((UploadJobCallback) (Service) binding.service).finishJob((JobParameters) this.primary);
                return;
            }
            default:
                // Any type not matched above runs handleFrame, including values outside 0 to 12.
                handleFrame();
                return;
        }

    }

    /**
     * Enables or disables each of the four constraint proxy receivers from boolean extras. A
     * missing extra reads as false and disables that proxy.
     */
    private void updateProxies(BroadcastReceiver.PendingResult pendingResult, Context context, Intent intent) {

        try {

            boolean battery = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
            boolean charging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
            boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
            boolean network = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);

            WorkLogger.get().debug(ConstraintProxyUpdateReceiver.a, "Updating proxies: (BatteryNotLowProxy (" + battery + "), BatteryChargingProxy (" + charging + "), StorageNotLowProxy (" + storageNotLow + "), NetworkStateProxy (" + network + "), ");


            ProxyEnabler.setComponentEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, battery);
            ProxyEnabler.setComponentEnabled(context, ConstraintProxy$BatteryChargingProxy.class, charging);
            ProxyEnabler.setComponentEnabled(context, ConstraintProxy$StorageNotLowProxy.class, storageNotLow);
            ProxyEnabler.setComponentEnabled(context, ConstraintProxy$NetworkStateProxy.class, network);
        } finally {

            // finish() sits in finally so the broadcast is released even if enabling a component
            // throws.
            pendingResult.finish();
        }

    }

    private void handleFrame() {
        // Reaches the detection controller and angle through the fragment held by the converter in
        // primary. Secondary must be a Bitmap and tertiary an Image.
        FrameConverter converter = (FrameConverter) primary;
        CameraFragment fragment = converter.fragment;
        FaceDetectionController controller = fragment.faceDetectionController;

        Image image = (Image) tertiary;
        float angle = fragment.angle;
        controller.detect((Bitmap) secondary, image, angle);
    }
}
