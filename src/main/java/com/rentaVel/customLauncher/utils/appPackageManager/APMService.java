/*
 * Installs, updates and removes business apps together with their libraries, system library and
 * modules, and also handles bulk deletion and migration into the encrypted IOCipher file system.
 * Each public request becomes a Message for a ThreadHandler on one HandlerThread, where the
 * requests are handled in arrival order. Every sent message is also recorded in messageQueue for
 * observers. An install or update is a chain of steps: each step reports the step it just finished
 * to a ProcessCallback, and that callback's success method starts the next step, from PRE_CLEAN
 * through to CLEAN. Progress and results go out through LiveData fields, and the shared
 * shouldContinue flag lets tryStopCurrentAction end a run early.
 */
package com.rentaVel.customLauncher.utils.appPackageManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.APMActionStatus;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.data.model.db.SystemLibDB;
import com.rentaVel.customLauncher.data.model.rest.AllDependencies;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.Library;
import com.rentaVel.customLauncher.data.model.rest.Module;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.rentaVel.customLauncher.utils.NonNullMutableLiveData;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.notification.NotificationHelper;
import com.microsoft.intune.mam.client.app.MAMService;
import com.microsoft.intune.mam.client.os.MAMBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Bound service. The base class routes start and bind requests through onMAMStartCommand and
 * onMAMBind. The worker handler calls stopSelf once no action of any type is left in its queue.
 */
public class APMService extends MAMService {
    NotificationManagerCompat notificationManagerCompat;
    NotificationManager notificationManager;
    /**
     * Local binder given to every client. It only hands back this instance, so a client must run
     * in the same process to call the public methods directly.
     */
    private final IBinder mBinder = new AppPackageManagerBinder();
    /**
     * Handler on the worker HandlerThread, created in onCreate. Every public request is posted
     * here, and all install, delete and migration work runs on its thread rather than the main
     * thread.
     */
    private ThreadHandler mHandler;

    /**
     * Action of the message being handled, or NONE while idle. The worker thread sets it with
     * postValue, so a reader on the main thread can briefly see the previous value.
     */
    private final NonNullMutableLiveData<Actions> currentAction = new NonNullMutableLiveData<>(Actions.NONE);
    /**
     * Cooperative stop flag. tryStopCurrentAction sets it to false; the streaming loops and the
     * install chain's success gate read it; handleMessage sets it back to true after every
     * message. All writes use setValue, so only the main thread may change it.
     */
    private final NonNullMutableLiveData<Boolean> shouldContinue = new NonNullMutableLiveData<>(true);
    /**
     * Observable record of the messages sent to mHandler. The sendMessageAtTime override adds to
     * it, and it is pruned after each handled message and after each removal. It mirrors the
     * Looper's queue but is never consumed by it.
     */
    private final NonNullMutableLiveData<Queue<Message>> messageQueue = new NonNullMutableLiveData<>(new LinkedBlockingQueue<>());
    /**
     * Snapshot of the app being installed, updated or deleted, with its status, progress text and
     * error. It is posted from the worker thread, and postValue delivers only the latest pending
     * value, so observers can miss intermediate progress states.
     */
    private final MutableLiveData<AppItem> processingAppItem = new MutableLiveData<>();
    private AppDataManager manager;
    /**
     * Overall result of each action: PROCESSING, SUCCESS or ERROR. Observers use it when they
     * track the action as a whole rather than one app item.
     */
    private final MutableLiveData<APMActionStatus> apmActionStatus = new MutableLiveData<>();
    /**
     * Step of the running install or update chain. It becomes null when a chain finishes its CLEAN
     * step.
     */
    private final MutableLiveData<Process> currentStep = new MutableLiveData<>();
    /**
     * REST call most recently started by a download step. It is kept so tryStopCurrentAction can
     * cancel a transfer midway; the canceled blocking call then throws, and the step reports
     * success so the success gate can act on the stop.
     */
    private Call<ResponseBody> currentRestCall;
    /**
     * Total number of libraries for the running install. getAppDependencies computes it, and the
     * progress callback passes it to the overall progress calculation together with the module
     * count and the unit counter.
     */
    private int numberOfProcessingLibs = 0;
    /**
     * Counter of the units processed in the running chain. Most per-item download, unzip and move
     * helpers add one to it, and it feeds the overall progress calculation. It is reset to 0 when
     * a chain starts and set to 1 when dependency fetching begins.
     */
    private int step = 0;

    public APMService() {
        Timber.d("APMService: %s", "constructor");
    }

    /**
     * Creates the worker thread and its handler once for each service instance. onCreate runs
     * before any bind, so the handler already exists when a client first calls a request method.
     */
    @Override
    public void onCreate() {
        Timber.d("onCreate");
        super.onCreate();

        notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (mHandler == null) {
            // Background priority keeps the worker from competing with the UI thread. The package
            // name given here as the thread name is replaced by the class name on the next line.
            HandlerThread handlerThread = new HandlerThread(getApplicationContext().getPackageName(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.setName(APMService.class.getSimpleName());
            handlerThread.start();
            Looper serviceLooper = handlerThread.getLooper();
            mHandler = new ThreadHandler(serviceLooper) {
                // Every sendMessage and sendMessageDelayed call funnels into sendMessageAtTime, so
                // this override records each message before it enters the Looper's queue. It calls
                // messageQueue.setValue, which LiveData allows only on the main thread, so the
                // public request methods must be called from the main thread.
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    Timber.v("sendMessageAtTime time %s | msg %s", msg, uptimeMillis);
                    Queue<Message> messages = messageQueue.getValue();
                    messages.add(msg);
                    messageQueue.setValue(messages);
                    return super.sendMessageAtTime(msg, uptimeMillis);
                }
            };
        }
    }

    /**
     * Picks the notification title text by status group. The install states map to the installing
     * text, the update states to updating, and the delete states, which have no canceled state, to
     * deleting; any other status gives null. handleMessage calls it while the item is still
     * pending, so install messages get the installing title and update messages the updating
     * title.
     */
    private String getNotificationTitle(AppItem appItem) {
        switch (appItem.getInstallStatus()) {
            case INSTALL_PENDING:
            case INSTALL_PROGRESS:
            case INSTALL_ERROR:
            case INSTALL_CANCELED:
            case INSTALL_DONE:
                return R.localize(getApplicationContext(), "apm_service_notification_installing");
            case UPDATE_PENDING:
            case UPDATE_PROGRESS:
            case UPDATE_ERROR:
            case UPDATE_CANCELED:
            case UPDATE_DONE:
                return R.localize(getApplicationContext(), "apm_service_notification_updating");
            case DELETE_PENDING:
            case DELETE_PROGRESS:
            case DELETE_ERROR:
            case DELETE_DONE:
                return R.localize(getApplicationContext(), "apm_service_notification_deleting");
            default:
                return null;
        }
    }

    /**
     * A start request only logs. START_NOT_STICKY keeps the system from recreating the service
     * after the process is killed, since work arrives only through the bound request methods.
     */
    @Override
    public int onMAMStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand: %s", intent);
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onMAMBind(Intent intent) {
        Timber.d("onBind: %s", intent);
        // Sets the AppDataManager when a client binds. All worker code goes through manager, so a
        // client must bind before it sends any request.
        manager = ((SimplifierApplication) getApplicationContext()).getManager();
        return mBinder;
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when clients bind again after all
     * of them have unbound. manager keeps the value it got at the first bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Timber.d("onUnbind: %s", intent);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Timber.d("onRebind: %s", intent);
        super.onRebind(intent);
    }

    public LiveData<AppItem> getProcessingAppItem() {
        return processingAppItem;
    }

    public LiveData<APMActionStatus> getApmActionStatus() {
        return apmActionStatus;
    }

    /**
     * Unlike the LiveData getters around it, this returns the writable holder.
     */
    public NonNullMutableLiveData<Actions> getCurrentAction() {
        return currentAction;
    }

    public LiveData<Process> getCurrentStep() {
        return currentStep;
    }

    public NonNullMutableLiveData<Queue<Message>> getMessageQueue() {
        return messageQueue;
    }

    /**
     * Acts only while an action is running. It clears shouldContinue, which the streaming loops
     * and the install success gate check, and cancels the REST call in flight so a blocking
     * execute returns at once. It must run on the main thread because it uses setValue. Queued
     * messages stay queued; removePendingMessages drops those.
     */
    public void tryStopCurrentAction() {
        if (currentAction.getValue() != Actions.NONE) {
            shouldContinue.setValue(false);
            if (currentRestCall != null) {
                currentRestCall.cancel();
            }
        }
    }

    /**
     * Queues an install of a clone of appItem, marked INSTALL_PENDING with its error message and
     * exception cleared. The returned message's obj is that clone, and removePendingAppInstall
     * matches by object identity, so a caller who may want to cancel must keep the clone from
     * msg.obj, not the item it passed in.
     */
    public Message installBusinessApp(AppItem appItem, boolean secure) {
        AppItem processingAppItem = (AppItem) appItem.clone();
        processingAppItem.setInstallStatus(AppItem.InstallStatus.INSTALL_PENDING);
        processingAppItem.setErrorMsg(null);
        processingAppItem.setException(null);

        Timber.d("installBusinessApp %s", processingAppItem);
        // arg1 carries the secure flag as 1 or 0. handleMessage reads it as arg1 > 0, and install
        // is the only request that sets it.
        Message msg = Message.obtain(mHandler, Actions.MSG_INSTALL_BA.getType(), secure ? 1 : 0, 0, processingAppItem);
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Queues an update of a clone marked UPDATE_PENDING. No secure flag is sent, because
     * handleMessage reads the secure state stored for the app in the database.
     */
    public Message updateBusinessApp(AppItem appItem) {
        AppItem processingAppItem = (AppItem) appItem.clone();
        processingAppItem.setInstallStatus(AppItem.InstallStatus.UPDATE_PENDING);
        processingAppItem.setErrorMsg(null);
        processingAppItem.setException(null);

        Timber.d("updateBusinessApp %s", processingAppItem);
        Message msg = Message.obtain(mHandler, Actions.MSG_UPDATE_BA.getType(), processingAppItem);
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Queues deletion of a clone marked DELETE_PENDING. Whether the plain or the encrypted file
     * system is used is decided later from the clone's own isSecure value.
     */
    public Message deleteBusinessApp(AppItem appItem) {
        AppItem processingAppItem = (AppItem) appItem.clone();
        processingAppItem.setInstallStatus(AppItem.InstallStatus.DELETE_PENDING);
        processingAppItem.setErrorMsg(null);
        processingAppItem.setException(null);

        Timber.d("deleteBusinessApp %s", processingAppItem);
        Message msg = Message.obtain(mHandler, Actions.MSG_DELETE_BA.getType(), processingAppItem);
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Queues deletion of managed library folders and their database rows. The list itself becomes
     * the message obj and is read later on the worker thread, so callers must not change it after
     * this call.
     */
    public Message deleteLibraries(List<ManagedLibDB> notRequiredLibs) {
        Timber.d("deleteLibraries %s", notRequiredLibs);
        Message msg = Message.obtain(mHandler, Actions.MSG_DELETE_LIBS.getType(), notRequiredLibs);
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Queues deletion of modules; each one is removed from the plain or the encrypted file system
     * according to its own secure flag.
     */
    public Message deleteModules(List<ModuleDB> notRequiredModules) {
        Timber.d("deleteLibraries %s", notRequiredModules);
        Message msg = Message.obtain(mHandler, Actions.MSG_DELETE_MODULES.getType(), notRequiredModules);
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Queues deletion of system library folders and their database rows.
     */
    public Message deleteSystemLibs(List<SystemLibDB> notRequiredModules) {
        Timber.d("deleteLibraries %s", notRequiredModules);
        Message msg = Message.obtain(mHandler, Actions.MSG_DELETE_SYSTEM_LIBS.getType(), notRequiredModules);
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Queues removal of every stored business app. obj is null, and a null obj makes hasMessages
     * match any pending message of this type.
     */
    public Message deleteAllBusinessApps() {
        Timber.d("deleteAllBusinessApps");
        Message msg = Message.obtain(mHandler, Actions.MSG_DELETE_ALL_BA.getType());
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Queues copying every unsecured app and module into the encrypted file system.
     */
    public Message migrateToVfs() {
        Timber.d("migrateToVfs");
        Message msg = Message.obtain(mHandler, Actions.MSG_MIGRATE_TO_VFS.getType());
        mHandler.sendMessage(msg);
        return msg;
    }

    /**
     * Drops the pending messages of the given action whose obj is this exact object, then prunes
     * the mirror queue. Returns true when the handler no longer holds such a message, including
     * when none was pending. A message that is already being handled is no longer in the handler's
     * queue and cannot be removed here.
     */
    private boolean removePendingAppItem(Actions action, AppItem appItem) {
        if (mHandler.hasMessages(action.getType(), appItem)) {
            mHandler.removeMessages(action.getType(), appItem);
        }
        // The framework recycles removed messages, and recycling resets what to 0, the NONE type.
        // Filtering on NONE therefore drops exactly the entries just removed from the handler. A
        // copy is built so the original can still be iterated while entries are taken out.
        Queue<Message> messageQueue = this.messageQueue.getValue();
        Queue<Message> newMessageQueue = new LinkedBlockingQueue<>(messageQueue);
        for (Message message : messageQueue) {
            if (message.what == Actions.NONE.getType()) {
                newMessageQueue.remove(message);
            }
        }
        this.messageQueue.setValue(newMessageQueue);

        return !mHandler.hasMessages(action.getType(), appItem);
    }

    /**
     * Clears every pending message and posted runnable on the worker handler. The message being
     * handled keeps running, and messageQueue is not updated here.
     */
    public void removePendingMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * appItem must be the clone carried in the queued message, because the matching is by
     * reference.
     */
    public boolean removePendingAppInstall(AppItem appItem) {
        return removePendingAppItem(Actions.MSG_INSTALL_BA, appItem);
    }

    public boolean removePendingAppUpdate(AppItem appItem) {
        return removePendingAppItem(Actions.MSG_UPDATE_BA, appItem);
    }

    public boolean removePendingAppDelete(AppItem appItem) {
        return removePendingAppItem(Actions.MSG_DELETE_BA, appItem);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Timber.d("onTaskRemoved: called from %s", rootIntent);
        tryStopCurrentAction();
        removePendingMessages();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy: called.");
        tryStopCurrentAction();
        removePendingMessages();
        mHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Runs the install or update chain for app. One ProcessCallback drives it: each step calls
     * success or failure with the step it just finished, and success starts the next step, so the
     * steps run as nested calls in the order of the Process enum. secure chooses encrypted or
     * plain targets for the app and its modules; update selects the UPDATE_* statuses and the
     * update notice sent to the manager.
     */
    private void handleActionInstallBusinessApp(final AppItem app, final boolean secure, final boolean update) {
        ProcessCallback processCallback = new ProcessCallback() {
            // Highest overall progress posted so far in this run. A new callback is built for
            // every run, so this starts again at 0.
            private float prevCalculatedProgress = 0;

            @Override
            public void failure(AppItem app, Exception e, Process previousStep) {
                AppItem item = (AppItem) app.clone();
                Timber.e(e);
                String code;
                switch (previousStep) {
                    case PRE_CLEAN:
                        currentStep.postValue(Process.GET_APP_DEPS);
                        Timber.d("Next Step: GET_APP_DEPS");
                        step = 1;
                        getAppDependencies(item, this);
                        return;
                    case GET_APP_DEPS:
                        code = "error_processing_get_dependencies";
                        break;
                    case DL_APP:
                        code = "error_processing_download_application";
                        break;
                    case DL_SYSTEM_LIB:
                        code = "error_processing_download_system_dependencies";
                        break;
                    case DL_LIBS:
                    case DL_MODULE_LIBS:
                        code = "error_processing_download_dependencies";
                        break;
                    case DL_MODULES:
                        code = "error_processing_download_modules";
                        break;
                    case UNZIP_APP:
                        code = "error_processing_unzip_application";
                        break;
                    case UNZIP_LIBS:
                    case UNZIP_MODULE_LIBS:
                        code = "error_processing_unzip_dependencies";
                        break;
                    case UNZIP_MODULES:
                        code = "error_processing_unzip_modules";
                        break;
                    case MOVE_APP:
                        code = "error_processing_move_application";
                        break;
                    case MOVE_LIBS:
                    case MOVE_MODULE_LIBS:
                        code = "error_processing_move_dependencies";
                        break;
                    case MOVE_MODULES:
                        code = "error_processing_move_modules";
                        break;
                    case CLEAN:
                        return;
                    // UNZIP_SYSTEM_LIB, MOVE_SYSTEM_LIB and MOVE_MODULE_LIBS, including the
                    // missing-session case, arrive here and get an empty key.
                    default:
                        code = "";
                        break;
                }
                item.setException(e);
                item.setErrorMsg(code);
                item.setInstallStatus(update ? AppItem.InstallStatus.UPDATE_ERROR : AppItem.InstallStatus.INSTALL_ERROR);
                item.setCancelable(true);
                item.setProgress(0);
                item.setSecure(false);
                apmActionStatus.postValue(new APMActionStatus(update ? Actions.MSG_UPDATE_BA : Actions.MSG_INSTALL_BA,
                        APMActionStatus.STATUS.ERROR));
                processingAppItem.postValue(item);
                currentStep.postValue(Process.PRE_CLEAN);
                // The null callback makes this cleanup the end of the chain. Nothing reports back,
                // so a cleanup error cannot restart any step.
                cleanStorage(item, null, false);
            }

            // Moves the chain forward after previousStep. It continues only while shouldContinue
            // is true or the item is no longer cancelable. Cancelable is cleared once
            // UNZIP_MODULE_LIBS is done, so the move steps, the database insert and the cleanup
            // run to the end even after a stop request.
            @Override
            public void success(AppItem app, Process previousStep) {
                AppItem item = (AppItem) app.clone();
                if (shouldContinue.getValue() || !item.isCancelable()) {
                    Timber.d("Step done: %s", previousStep);
                    switch (previousStep) {
                        case PRE_CLEAN:
                            Timber.d("Next Step: GET_APP_DEPS");
                            // Starts the unit counter at 1 for the download, unzip and move steps
                            // that follow. The failure path sets the same value when PRE_CLEAN
                            // fails.
                            step = 1;
                            currentStep.postValue(Process.GET_APP_DEPS);
                            getAppDependencies(item, this);
                            break;
                        case GET_APP_DEPS:
                            Timber.d("Next Step: DL_APP");
                            currentStep.postValue(Process.DL_APP);
                            downloadBusinessApplication(item, this);
                            break;
                        case DL_APP:
                            Timber.d("Next Step: DL_SYSTEM_LIB");
                            currentStep.postValue(Process.DL_SYSTEM_LIB);
                            downloadSystemLib(item, this);
                            break;
                        case DL_SYSTEM_LIB:
                            Timber.d("Next Step: DL_LIBS");
                            currentStep.postValue(Process.DL_LIBS);
                            downloadAppLibs(item, this);
                            break;
                        case DL_LIBS:
                            Timber.d("Next Step: DL_MODULES");
                            currentStep.postValue(Process.DL_MODULES);
                            downloadModules(item, 0, this);
                            break;
                        case DL_MODULES:
                            Timber.d("Next Step: DL_MODULE_LIBS");
                            currentStep.postValue(Process.DL_MODULE_LIBS);
                            downloadModulesLibs(item, 0, this);
                            break;
                        case DL_MODULE_LIBS:
                            Timber.d("Next Step: UNZIP_APP");
                            currentStep.postValue(Process.UNZIP_APP);
                            unzipBusinessApplication(item, this);
                            break;
                        case UNZIP_APP:
                            Timber.d("Next Step: UNZIP_SYSTEM_LIB");
                            currentStep.postValue(Process.UNZIP_SYSTEM_LIB);
                            unzipSystemLib(item, this);
                            break;
                        case UNZIP_SYSTEM_LIB:
                            Timber.d("Next Step: UNZIP_LIBS");
                            currentStep.postValue(Process.UNZIP_LIBS);
                            unzipAppLibs(item, this);
                            break;
                        case UNZIP_LIBS:
                            Timber.d("Next Step: UNZIP_MODULES");
                            currentStep.postValue(Process.UNZIP_MODULES);
                            unzipModules(item, 0, this);
                            break;
                        case UNZIP_MODULES:
                            Timber.d("Next Step: UNZIP_MODULE_LIBS");
                            currentStep.postValue(Process.UNZIP_MODULE_LIBS);
                            unzipModulesLibs(item, 0, this);
                            break;
                        case UNZIP_MODULE_LIBS:
                            Timber.d("Next Step: MOVE_APP");
                            // From here on, files replace the installed ones. The item is marked
                            // not cancelable and the snapshot is posted so observers receive the
                            // new flag.
                            item.setCancelable(false);
                            processingAppItem.postValue(item);
                            currentStep.postValue(Process.MOVE_APP);
                            moveBusinessApplication(item, secure, this);
                            break;
                        case MOVE_APP:
                            Timber.d("Next Step: MOVE_SYSTEM_LIB");
                            currentStep.postValue(Process.MOVE_SYSTEM_LIB);
                            moveSystemLib(item, this);
                            break;
                        case MOVE_SYSTEM_LIB:
                            Timber.d("Next Step: MOVE_LIBS");
                            currentStep.postValue(Process.MOVE_LIBS);
                            moveAppLibs(item, this);
                            break;
                        case MOVE_LIBS:
                            Timber.d("Next Step: MOVE_MODULES");
                            currentStep.postValue(Process.MOVE_MODULES);
                            moveModules(item, 0, secure, this);
                            break;
                        case MOVE_MODULES:
                            Timber.d("Next Step: MOVE_MODULE_LIBS");
                            currentStep.postValue(Process.MOVE_MODULE_LIBS);
                            moveModulesLibs(item, 0, this);
                            break;
                        case MOVE_MODULE_LIBS:
                            Timber.d("Next Step: CLEAN");

                            // Registers the app before the final cleanup. A missing user session
                            // fails the chain as MOVE_MODULE_LIBS. Otherwise the icon is saved
                            // (null when there is none or it cannot be written) and the app row is
                            // inserted with the secure flag.
                            UserSession session = manager.getUserSession();
                            if (session == null) {
                                failure(item, new Exception("UserSession is null"), Process.MOVE_MODULE_LIBS);
                                return;
                            }

                            // save app icon
                            item.setLocalIcon(saveAppIcon(item.getAppIcon(), PathBuilder.getAppIconFile(APMService.this, item)));

                            // insert app to local db
                            manager.insert(new BusinessAppDB(item, secure), session);

                            // Sends the update or download notice to the manager and posts SUCCESS
                            // for the matching action before cleanup. Since failure ignores CLEAN,
                            // a later cleanup error does not change the reported result.
                            if (update) {
                                manager.updatedBusinessApp(item.getName());
                                apmActionStatus.postValue(new APMActionStatus(Actions.MSG_UPDATE_BA, APMActionStatus.STATUS.SUCCESS));
                            } else {
                                manager.downloadedBusinessApp(item.getName());
                                apmActionStatus.postValue(new APMActionStatus(Actions.MSG_INSTALL_BA, APMActionStatus.STATUS.SUCCESS));
                            }
                            currentStep.postValue(Process.CLEAN);
                            // Passing this callback with preClean false makes cleanStorage report
                            // CLEAN, which reaches the final case below.
                            cleanStorage(item, this, false);
                            break;
                        // Final state: progress 0, a DONE status, cancelable again, and a null
                        // step so observers see that no chain is running.
                        case CLEAN:
                            item.setProgress(0);
                            item.setInstallStatus(update ? AppItem.InstallStatus.UPDATE_DONE : AppItem.InstallStatus.INSTALL_DONE);
                            item.setCancelable(true);
                            Timber.d("Finished %s", item);
                            currentStep.postValue(null);
                            processingAppItem.postValue(item);
                            break;
                    }
                } else {
                    // Stop path: temporary files are cleaned, and the item ends as canceled
                    // whether the cleanup succeeds or fails. Nothing is inserted into the database
                    // on this path.
                    Timber.w("stopping after %s", previousStep);
                    currentStep.postValue(Process.CLEAN);
                    cleanStorage(item, new ProcessCallback() {
                        @Override
                        public void success(AppItem app, Process previousStep) {
                            AppItem item = (AppItem) app.clone();
                            item.setInstallStatus(update ? AppItem.InstallStatus.UPDATE_CANCELED : AppItem.InstallStatus.INSTALL_CANCELED);
                            processingAppItem.postValue(item);
                        }

                        // A cleanup error is kept on the item, but the status stays CANCELED
                        // rather than becoming an error status.
                        @Override
                        public void failure(AppItem app, Exception e, Process previousStep) {
                            AppItem item = (AppItem) app.clone();
                            Timber.e(e, item.getName() + ": " + e.getMessage());
                            item.setException(e);
                            item.setInstallStatus(update ? AppItem.InstallStatus.UPDATE_CANCELED : AppItem.InstallStatus.INSTALL_CANCELED);
                            item.setCancelable(true);
                            item.setProgress(0);
                            processingAppItem.postValue(item);
                        }

                        @Override
                        public void progress(AppItem app, float progress, long bytesPerSecond, Process step) {
                            Timber.d("clean progress: %d", progress);
                        }
                    }, false);
                }
            }

            // Turns a step's own progress fraction into overall progress with
            // Helper.calculateProgress, from the module count, the library count and the unit
            // counter, then formats the progress text shown for the item.
            @Override
            public void progress(AppItem app, float progress, long bytesPerSecond, Process step) {
                AppItem item = (AppItem) app.clone();
                // calculate the overall progress
                float calculatedProgress = Helper.calculateProgress(
                        item.getModules().size(),
                        numberOfProcessingLibs,
                        APMService.this.step,
                        progress);
                // Only increases are posted, so the bar never moves back and repeated equal values
                // cause no updates.
                if (calculatedProgress > prevCalculatedProgress) {
                    prevCalculatedProgress = calculatedProgress;

                    // show the transfer rate only while downloading
                    if ((step.equals(Process.DL_APP) ||
                            step.equals(Process.DL_LIBS) ||
                            step.equals(Process.DL_MODULES) ||
                            step.equals(Process.DL_MODULE_LIBS) ||
                            step.equals(Process.DL_SYSTEM_LIB)) &&
                            bytesPerSecond > 0) {
                        // Shows the percentage with one decimal, plus the transfer rate per second
                        // while a download step reports a positive rate; for example, 42.37 is
                        // shown as 42.4 % followed by the rate in parentheses.
                        item.setProgressMessage(String.format(Locale.getDefault(), "%.1f %% (%s/s)", calculatedProgress,
                                com.rentaVel.customLauncher.utils.Helper.getHumanReadableByteCount(bytesPerSecond, false)));
                    } else {
                        item.setProgressMessage(String.format(Locale.getDefault(), "%.1f %%", calculatedProgress));
                    }
                    // The cast to int truncates, so 42.9 becomes 42.
                    item.setProgress((int) calculatedProgress);
                    processingAppItem.postValue(item);
                }
            }
        };

        // Resets the shared unit counter before the first progress call.
        step = 0;
        // First progress call, with fraction 0. It is posted only if the calculation gives more
        // than 0.
        processCallback.progress(app, 0, 0, Process.PRE_CLEAN);
        apmActionStatus.postValue(new APMActionStatus(update ? Actions.MSG_UPDATE_BA : Actions.MSG_INSTALL_BA, APMActionStatus.STATUS.PROCESSING));

        // create folder to save everything in there
        if (!PathBuilder.getAPMDownloadDir(this).exists() && !PathBuilder.getAPMDownloadDir(this).mkdirs()) {
            // If the download directory is missing and cannot be created, the failure is reported
            // as PRE_CLEAN. failure treats that step as non-fatal and goes on to fetch the
            // dependencies.
            processCallback.failure(app, new Exception("Error creating app directory"), Process.PRE_CLEAN);
        } else {
            // preClean true makes cleanStorage report PRE_CLEAN, the first step of the chain.
            cleanStorage(app, processCallback, true);
        }
    }

    /**
     * Decodes a Base64 icon, scales it down when it is wider or taller than maxIconSize while
     * keeping its ratio, and writes it to iconFile as PNG. Returns the file, or null when the
     * string is null or an IOException occurs. The stream is closed in every case, and an error
     * while closing is only logged.
     */
    private File saveAppIcon(String iconString, File iconFile) {
        FileOutputStream out = null;
        try {
            if (iconString == null) {
                return null;
            }

            if (!PathBuilder.getAppIconFolder(this).exists()) {
                if (!PathBuilder.getAppIconFolder(this).mkdirs()) {
                    throw new IOException("Error creating icon directory");
                }
            }

            // icon is base64 encoded
            byte[] iconBytes = Base64.decode(iconString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

            // limit size of image to maxIconSize
            if (bitmap.getWidth() > AppConstants.maxIconSize || bitmap.getHeight() > AppConstants.maxIconSize) {
                bitmap = com.rentaVel.customLauncher.utils.Helper.scaleBitmapAndKeepRatio(bitmap,
                        AppConstants.maxIconSize, AppConstants.maxIconSize);
            }

            out = new FileOutputStream(iconFile);
            // PNG is lossless, so the encoder ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();

            return iconFile;
        } catch (IOException exception) {
            Timber.e(exception, "Creating appIcon failed");
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException exception) {
                Timber.v(exception, "saveAppIcon");
            }
        }
    }

    /**
     * Fetches the dependency set for app with a blocking REST call, stores it on the app and
     * reports GET_APP_DEPS. It also sets numberOfProcessingLibs: the required libraries, plus each
     * module's libraries, plus one for a system library. For 3 libraries, two modules with 2 and 1
     * libraries and a system library, the count is 3 + 2 + 1 + 1 = 7. Any exception, including one
     * from the REST call, reports a failure.
     */
    private void getAppDependencies(AppItem app, ProcessCallback callback) {
        try {
            AllDependencies allDependencies = manager.getRestRepository().getLibDependencyList(app);

            // calculate number of required libraries
            this.numberOfProcessingLibs = 0;
            if (allDependencies.getRequiredLibs() != null) {
                this.numberOfProcessingLibs = allDependencies.getRequiredLibs().size();
            }

            // calculate number of modules
            if (allDependencies.getRequiredModules() != null) {
                for (int i = 0; i < allDependencies.getRequiredModules().size(); i++) {
                    Module module = allDependencies.getRequiredModules().get(i);

                    // calculate number of required libraries from modules
                    this.numberOfProcessingLibs += module.getLibraries().size();

                    // A module that is already stored locally passes its stored secure flag to the
                    // fetched copy.
                    ModuleDB moduleDB = manager.getDbRepository().getModule(module.getName());
                    if (moduleDB != null) {
                        module.setSecure(moduleDB.isSecure());
                        allDependencies.getRequiredModules().set(i, module);
                    }
                }
            }

            // calculate number of system lib
            if (allDependencies.getRequiredSystemLib() != null) {
                this.numberOfProcessingLibs++;
            }

            app.setDependencies(allDependencies);

            Timber.d("getAppDependencies: %s", allDependencies);
            callback.success(app, Process.GET_APP_DEPS);
        } catch (Exception e) {
            Timber.e(e, "Fetching dependencies of business application failed. AppItem: %s", app);
            callback.failure(app, e, Process.GET_APP_DEPS);
        }
    }

    /**
     * Downloads the app archive with a blocking call to <name>.zip in the download directory,
     * forwarding transfer progress as DL_APP, and stores the file on the app.
     */
    private void downloadBusinessApplication(AppItem app, ProcessCallback callback) {
        try {
            manager.getRestRepository().setDownloadProgressListener((progress, bytesPerSecond, done) ->
                    callback.progress(app, progress, bytesPerSecond, Process.DL_APP));

            // Kept so tryStopCurrentAction can cancel this call.
            currentRestCall = manager.getRestRepository().downloadApp(app.getName());
            ResponseBody response = currentRestCall.execute().body();

            if (response == null) {
                throw new Exception("Result of requesting the download of business application is null");
            }

            app.setZipFile(writeToFileSystem(response, PathBuilder.getAPMDownloadFile(this, app.getName() + ".zip")));

            callback.success(app, Process.DL_APP);
        } catch (Exception e) {
            // An exception while shouldContinue is false comes from a requested stop, so it is
            // reported as success; the success gate then sees the flag and takes the stop path.
            // Any other exception is reported as a DL_APP failure.
            if (!shouldContinue.getValue()) {
                Timber.w("socket closed. canceled.");
                callback.success(app, Process.DL_APP);
            } else {
                Timber.e("%s: Downloading business application failed", app.getName());
                callback.failure(app, e, Process.DL_APP);
            }
        } finally {
            // The listener lives on the shared REST repository, so it is cleared in every case;
            // otherwise a later download would report into this callback.
            manager.getRestRepository().setDownloadProgressListener(null);
        }
    }

    /**
     * Downloads module i, then recurses with i + 1 until the last module reports DL_MODULES
     * success. An empty list succeeds at once. Each module adds one to the unit counter.
     */
    private void downloadModules(AppItem app, int i, ProcessCallback callback) {
        if (app.getModules().size() < 1) {
            callback.success(app, Process.DL_MODULES);
            return;
        }

        step++;
        List<Module> modules = app.getModules();
        final Module module = modules.get(i);

        // A stored module with the same name and checksum is skipped with full progress.
        // unzipModules and moveModules apply the same check, so the missing zip of a skipped
        // module is never read.
        if (manager.getDbRepository().getModule(module.getName(), module.getChecksum()) != null) {
            callback.progress(app, 1f, 0, Process.DL_MODULES);

            if (app.getModules().size() > i + 1) {
                downloadModules(app, i + 1, callback);
            } else {
                callback.success(app, Process.DL_MODULES);
            }
        } else {
            try {
                manager.getRestRepository().setDownloadProgressListener((progress, bytesPerSecond, done) ->
                        callback.progress(app, progress, bytesPerSecond, Process.DL_MODULES));

                currentRestCall = manager.getRestRepository().downloadModule(module.getName());
                Response<ResponseBody> response = currentRestCall.execute();

                // Retrofit fills errorBody for non-successful HTTP responses, and its text becomes
                // the exception message.
                if (response.errorBody() != null) {
                    throw new Exception(response.errorBody().string());
                }

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    throw new Exception("Result of requested module is null");
                }

                module.setZipFile(writeToFileSystem(responseBody, PathBuilder.getAPMDownloadFile(this, module.getName() + ".zip")));
                modules.set(i, module);
                app.setModules(modules);

                if (app.getModules().size() > i + 1) {
                    downloadModules(app, i + 1, callback);
                } else {
                    callback.success(app, Process.DL_MODULES);
                }
            } catch (Exception e) {
                if (!shouldContinue.getValue()) {
                    Timber.w("socket closed. canceled.");
                    callback.success(app, Process.DL_MODULES);
                } else {
                    Timber.e("%s: Downloading module failed", module.getName());
                    callback.failure(app, e, Process.DL_MODULES);
                }
            } finally {
                manager.getRestRepository().setDownloadProgressListener(null);
            }
        }
    }

    /**
     * Walks the modules by index and runs downloadLibs on each module's library list, storing the
     * updated list back before moving on. An empty module list succeeds at once.
     */
    private void downloadModulesLibs(AppItem app, int i, ProcessCallback callback) {
        if (app.getModules().size() < 1) {
            callback.success(app, Process.DL_MODULE_LIBS);
            return;
        }
        List<Module> modules = app.getModules();
        Module module = modules.get(i);
        downloadLibs(module.getLibraries(), 0, new LibraryProcessingCallback() {
            @Override
            public void success(List<Library> libs) {
                module.setLibraries(libs);
                modules.set(i, module);
                app.setModules(modules);

                if (app.getModules().size() > i + 1) {
                    downloadModulesLibs(app, i + 1, callback);
                } else {
                    callback.success(app, Process.DL_MODULE_LIBS);
                }
            }

            @Override
            public void failure(Exception e) {
                Timber.e("%s: Downloading libs failed", module.getLibraries());
                callback.failure(app, e, Process.DL_MODULE_LIBS);
            }

            @Override
            public void progress(float progress, long bytesPerSecond) {
                callback.progress(app, progress, bytesPerSecond, Process.DL_MODULE_LIBS);
            }
        });
    }

    /**
     * Downloads the app's own libraries and stores the updated list on the app before reporting
     * DL_LIBS.
     */
    private void downloadAppLibs(AppItem app, ProcessCallback callback) {
        downloadLibs(app.getLibraries(), 0, new LibraryProcessingCallback() {
            @Override
            public void success(List<Library> libs) {
                app.setLibraries(libs);
                callback.success(app, Process.DL_LIBS);
            }

            @Override
            public void failure(Exception e) {
                Timber.e("%s: Downloading app libs failed", app.getLibraries());
                callback.failure(app, e, Process.DL_LIBS);
            }

            @Override
            public void progress(float progress, long bytesPerSecond) {
                callback.progress(app, progress, bytesPerSecond, Process.DL_LIBS);
            }
        });
    }

    /**
     * Downloads the system library unless the database already has it or its <id>.zip is already
     * in the download directory. In both skip cases the expected zip path is still set. When the
     * database has the library, unzipSystemLib and moveSystemLib check the database first and
     * never read that path.
     */
    private void downloadSystemLib(AppItem app, ProcessCallback callback) {
        Library systemLib = app.getSystemLib();
        if (systemLib == null) {
            callback.success(app, Process.DL_SYSTEM_LIB);
            return;
        }

        step++;
        File sourceZip = PathBuilder.getAPMDownloadFile(this, systemLib.getId() + ".zip");

        if (!manager.getDbRepository().existsSystemLibrary(systemLib) &&
                !isLibAlreadyDownloaded(systemLib)) {
            try {
                manager.getRestRepository().setDownloadProgressListener((progress, bytesPerSecond, done) ->
                        callback.progress(app, progress, bytesPerSecond, Process.DL_SYSTEM_LIB));

                currentRestCall = manager.getRestRepository().downloadSystemLib(systemLib.getId());
                ResponseBody response = currentRestCall.execute().body();

                if (response == null) {
                    throw new Exception("Result of requesting the download of system lib is null");
                }

                app.getSystemLib().setZipFile(writeToFileSystem(response, sourceZip));

                callback.success(app, Process.DL_SYSTEM_LIB);
            } catch (Exception e) {
                if (!shouldContinue.getValue()) {
                    Timber.w("socket closed. canceled.");
                    callback.success(app, Process.DL_SYSTEM_LIB);
                } else {
                    Timber.e("%s: Downloading system lib failed", app.getName());
                    callback.failure(app, e, Process.DL_SYSTEM_LIB);
                }
            } finally {
                manager.getRestRepository().setDownloadProgressListener(null);
            }
        } else {
            app.getSystemLib().setZipFile(sourceZip);
            callback.success(app, Process.DL_SYSTEM_LIB);
        }
    }

    /**
     * Downloads library i to <id>.zip and recurses with i + 1, reporting the updated list after
     * the last one. An empty list succeeds at once. A library is skipped with full progress when
     * its relative path is in the database or its zip already exists.
     */
    private void downloadLibs(final List<Library> libs, final int i, final LibraryProcessingCallback callback) {
        if (libs.size() < 1) {
            callback.success(libs);
            return;
        }

        step++;
        Library library = libs.get(i);
        File sourceZip = PathBuilder.getAPMDownloadFile(this, library.getId() + ".zip");

        if (!manager.getDbRepository().existsLibrary(library.getRelativePath()) &&
                !isLibAlreadyDownloaded(library)) {
            // lib needs to be downloaded
            try {
                manager.getRestRepository().setDownloadProgressListener((progress, bytesPerSecond, done) ->
                        callback.progress(progress, bytesPerSecond));

                currentRestCall = manager.getRestRepository().downloadLib(library.getId());
                Response<ResponseBody> response = currentRestCall.execute();

                if (response.errorBody() != null) {
                    throw new Exception(response.errorBody().string());
                }

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    throw new Exception("Result of requesting the download of managed library is null");
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;
                Exception downloadError = null;
                boolean canceled = false;
                try {
                    byte[] fileReader = new byte[4096];

                    // The size is only used to warn when the server sends no Content-Length; the
                    // progress comes from the repository listener.
                    long fileSize = responseBody.contentLength() > 0 ? responseBody.contentLength() : 1;
                    if (fileSize <= 1) {
                        Timber.w("could not determine content-length");
                    }

                    inputStream = responseBody.byteStream();
                    outputStream = new FileOutputStream(sourceZip);

                    // Copies in 4 KB chunks until the end of the stream, or until a stop request
                    // clears shouldContinue. A stopped loop leaves a partial file and the
                    // recursion goes on; the success gate deals with the stop later.
                    while (shouldContinue.getValue()) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);
                    }

                    outputStream.flush();
                } catch (Exception e) {
                    // An exception during a stop reports success right away. canceled then keeps
                    // the finally block from continuing with the next library.
                    if (!shouldContinue.getValue()) {
                        Timber.w("socket closed. canceled.");
                        canceled = true;
                        callback.success(libs);
                    } else {
                        downloadError = e;
                        Timber.e(e, library.getName() + " " + library.getVersion() + ": Downloading managed library failed");
                    }
                } finally {
                    // close streams if open
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }

                    // continue with the next lib unless the download failed or was canceled
                    if (downloadError == null && !canceled) {
                        // Runs inside finally, after both streams are closed, so the next library
                        // starts only once this file is complete or has been stopped.
                        library.setZipFile(sourceZip);
                        libs.set(i, library);

                        if (libs.size() > i + 1) {
                            downloadLibs(libs, i + 1, callback);
                        } else {
                            callback.success(libs);
                        }
                    }
                }

                // A stream error is reported here, after the streams are closed; the outer catch
                // handles errors from the request itself.
                if (downloadError != null) {
                    Timber.e("%s: Downloading managed library failed", library);
                    callback.failure(downloadError);
                }
            } catch (Exception e) {
                Timber.e("%s %s: Downloading managed library failed", library.getName(), library.getVersion());
                callback.failure(e);
            } finally {
                manager.getRestRepository().setDownloadProgressListener(null);
            }
        } else {
            // lib already downloaded
            callback.progress(1f, 0);

            library.setZipFile(sourceZip);
            libs.set(i, library);

            if (libs.size() > i + 1) {
                downloadLibs(libs, i + 1, callback);
            } else {
                callback.success(libs);
            }
        }
    }

    /**
     * Streams responseBody into sourceZip in 4 KB chunks and returns the file. The loop also ends
     * when shouldContinue turns false, so the returned file can be partial; callers then report
     * success, and the install chain's gate handles the stop. Try-with-resources closes both
     * streams.
     */
    private File writeToFileSystem(ResponseBody responseBody, File sourceZip) throws IOException {
        byte[] fileReader = new byte[4096];

        long fileSize = responseBody.contentLength() > 0 ? responseBody.contentLength() : 1;
        if (fileSize <= 1) {
            Timber.w("could not determine content-length");
        }

        try (InputStream inputStream = responseBody.byteStream();
             OutputStream outputStream = new FileOutputStream(sourceZip)) {

            while (shouldContinue.getValue()) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }

                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();
        }

        return sourceZip;
    }

    /**
     * Checks only for the zip in the download directory, which the PRE_CLEAN step empties at the
     * start of each run.
     */
    private boolean isLibAlreadyDownloaded(Library library) {
        return PathBuilder.getAPMDownloadFile(this, library.getId() + ".zip").exists();
    }

    /**
     * Extracts the app archive into its temporary app folder and reports UNZIP_APP. The zip is
     * deleted after a successful extraction, and a failed delete is only logged.
     */
    private void unzipBusinessApplication(final AppItem app, final ProcessCallback callback) {
        step++;
        final File extractedPath = PathBuilder.getTempAppFolder(this, app);

        Helper.extractFile(app.getZipFile(), extractedPath, new Helper.ExtractProgressListener() {
            @Override
            public void onExtractionProgress(float progress) {
                callback.progress(app, progress, 0, Process.UNZIP_APP);
            }

            @Override
            public void onExtractionSuccess(File target) {
                // delete zip file
                try {
                    if (!app.getZipFile().delete()) {
                        Timber.w("%s: Deleting app zip file failed", app.getName());
                    }

                } catch (Exception e) {
                    Timber.e(e, "%s: Deleting app zip file failed", app.getName());
                }

                // moveBusinessApplication renames or copies the app from this path.
                app.setExtractedTempPath(extractedPath);
                callback.success(app, Process.UNZIP_APP);
            }

            @Override
            public void onExtractionError(Exception exception) {
                Timber.e("%s: Extracting app zip failed", app.getName());
                callback.failure(app, exception, Process.UNZIP_APP);
            }
        });
    }

    /**
     * Extracts the system library archive unless the library is null or the database already has
     * it; both of those cases report success without touching the zip.
     */
    private void unzipSystemLib(final AppItem app, final ProcessCallback callback) {
        Library systemLib = app.getSystemLib();

        if (systemLib == null) {
            Timber.d("unzipSystemLib: %s", "system lib null - skipping");
            callback.success(app, Process.UNZIP_SYSTEM_LIB);
            return;
        }

        step++;
        if (manager.getDbRepository().existsSystemLibrary(systemLib)) {
            // lib already extracted
            callback.progress(app, 1f, 0, Process.UNZIP_SYSTEM_LIB);
            callback.success(app, Process.UNZIP_SYSTEM_LIB);
            return;
        }

        final File extractedPath = PathBuilder.getTempSystemLibFolder(this, app.getSystemLib());

        Helper.extractFile(app.getSystemLib().getZipFile(), extractedPath, new Helper.ExtractProgressListener() {
            @Override
            public void onExtractionProgress(float progress) {
                callback.progress(app, progress, 0, Process.UNZIP_SYSTEM_LIB);
            }

            @Override
            public void onExtractionSuccess(File target) {
                // delete zip file
                try {
                    if (!app.getSystemLib().getZipFile().delete()) {
                        Timber.w("%s: Deleting system lib zip file failed", app.getSystemLib());
                    }
                } catch (Exception e) {
                    Timber.w("%s: Deleting system lib zip file failed", app.getSystemLib());
                }

                app.getSystemLib().setExtractedTempPath(extractedPath);
                callback.success(app, Process.UNZIP_SYSTEM_LIB);
            }

            @Override
            public void onExtractionError(Exception e) {
                Timber.e("%s: Extracting app zip failed", app.getName());
                callback.failure(app, e, Process.UNZIP_SYSTEM_LIB);
            }
        });
    }

    /**
     * Extracts module i and recurses with i + 1 from the extraction success callback. Modules
     * stored with the same name and checksum are skipped with full progress.
     */
    private void unzipModules(final AppItem app, final int i, final ProcessCallback callback) {
        final List<Module> modules = app.getModules();
        if (modules.size() < 1) {
            callback.success(app, Process.UNZIP_MODULES);
            return;
        }

        step++;

        final Module module = modules.get(i);
        if (manager.getDbRepository().getModule(module.getName(), module.getChecksum()) != null) {
            // module already extracted
            callback.progress(app, 1f, 0, Process.UNZIP_MODULES);
            if (i + 1 < modules.size()) {
                unzipModules(app, i + 1, callback);
            } else {
                callback.success(app, Process.UNZIP_MODULES);
            }

            return;
        }

        final File extractedPath = PathBuilder.getTempModuleFolder(this, module);
        Helper.extractFile(module.getZipFile(), extractedPath, new Helper.ExtractProgressListener() {
            @Override
            public void onExtractionProgress(float progress) {
                callback.progress(app, progress, 0, Process.UNZIP_MODULES);
            }

            @Override
            public void onExtractionSuccess(File target) {
                Timber.d(target.getAbsolutePath());
                // delete zip file
                try {
                    if (!module.getZipFile().delete()) {
                        Timber.w("%s: Deleting module zip file failed", module.getName());
                    }
                } catch (Exception e) {
                    Timber.w("%s: Deleting module zip file failed", module.getName());
                }

                module.setExtractedTempPath(extractedPath);

                modules.set(i, module);
                app.setModules(modules);

                if (i + 1 < modules.size()) {
                    unzipModules(app, i + 1, callback);
                } else {
                    callback.success(app, Process.UNZIP_MODULES);
                }
            }

            @Override
            public void onExtractionError(Exception e) {
                Timber.e("%s: Extracting module zip file failed", module.getName());
                callback.failure(app, e, Process.UNZIP_MODULES);
            }
        });
    }

    /**
     * Runs unzipLibs on each module's library list by index, storing the result back before the
     * next module.
     */
    private void unzipModulesLibs(AppItem app, int i, ProcessCallback callback) {
        if (app.getModules().size() < 1) {
            callback.success(app, Process.UNZIP_MODULE_LIBS);
            return;
        }
        List<Module> modules = app.getModules();
        Module module = modules.get(i);
        unzipLibs(module.getLibraries(), 0, new LibraryProcessingCallback() {
            @Override
            public void success(List<Library> libs) {
                module.setLibraries(libs);
                modules.set(i, module);
                app.setModules(modules);

                if (app.getModules().size() > i + 1) {
                    unzipModulesLibs(app, i + 1, callback);
                } else {
                    callback.success(app, Process.UNZIP_MODULE_LIBS);
                }
            }

            @Override
            public void failure(Exception e) {
                Timber.e("%s: unzip module libs failed", module);
                callback.failure(app, e, Process.UNZIP_MODULE_LIBS);
            }

            @Override
            public void progress(float progress, long bytesPerSecond) {
                callback.progress(app, progress, bytesPerSecond, Process.UNZIP_MODULE_LIBS);
            }
        });
    }

    /**
     * Extracts the app's own libraries and stores the updated list on the app.
     */
    private void unzipAppLibs(final AppItem app, final ProcessCallback callback) {
        unzipLibs(app.getLibraries(), 0, new LibraryProcessingCallback() {
            @Override
            public void success(List<Library> libs) {
                app.setLibraries(libs);
                callback.success(app, Process.UNZIP_LIBS);
            }

            @Override
            public void failure(Exception e) {
                Timber.e("%s: unzip app libs failed", app.getLibraries());
                callback.failure(app, e, Process.UNZIP_LIBS);
            }

            @Override
            public void progress(float progress, long bytesPerSecond) {
                callback.progress(app, progress, bytesPerSecond, Process.UNZIP_LIBS);
            }
        });
    }

    /**
     * Extracts library i into its temporary managed-library folder and recurses with i + 1. A
     * library whose relative path is in the database, or whose temporary folder already exists, is
     * skipped with full progress.
     */
    private void unzipLibs(final List<Library> libs, final int i, final LibraryProcessingCallback callback) {
        if (libs.size() < 1) {
            callback.success(libs);
            return;
        }

        step++;
        final Library library = libs.get(i);

        if (!manager.getDbRepository().existsLibrary(library.getRelativePath()) &&
                !isLibAlreadyUnzipped(library)) {
            final File extractedPath = PathBuilder.getTempManagedLibFolder(this, library);
            Helper.extractFile(library.getZipFile(), extractedPath, new Helper.ExtractProgressListener() {
                @Override
                public void onExtractionProgress(float progress) {
                    callback.progress(progress, 0);
                }

                @Override
                public void onExtractionSuccess(File target) {
                    Timber.d(target.getAbsolutePath());
                    // delete zip file
                    try {
                        if (!library.getZipFile().delete()) {
                            Timber.w("%s %s: Deleting lib zip file failed", library.getName(), library.getVersion());
                        }
                    } catch (Exception e) {
                        Timber.w("%s %s: Deleting lib zip file failed", library.getName(), library.getVersion());
                    }

                    // moveLibs renames this folder into its place.
                    library.setExtractedTempPath(extractedPath);

                    libs.set(i, library);

                    if (i + 1 < libs.size()) {
                        unzipLibs(libs, i + 1, callback);
                    } else {
                        callback.success(libs);
                    }
                }

                @Override
                public void onExtractionError(Exception e) {
                    Timber.e("%s %s: Extracting lib failed", library.getName(), library.getVersion());
                    callback.failure(e);
                }
            });
        } else {
            // lib already extracted
            callback.progress(1f, 0);
            if (i + 1 < libs.size()) {
                unzipLibs(libs, i + 1, callback);
            } else {
                callback.success(libs);
            }
        }
    }

    private boolean isLibAlreadyUnzipped(Library library) {
        return PathBuilder.getTempManagedLibFolder(this, library).exists();
    }

    /**
     * Replaces any existing plain or encrypted copy of the app, then moves the extracted folder
     * in. Plain installs use a rename; secure installs copy into the encrypted file system and
     * then delete the temporary folder. Errors while deleting old copies are only logged, while a
     * failed rename or copy reports a MOVE_APP failure.
     */
    private void moveBusinessApplication(AppItem app, boolean secure, ProcessCallback callback) {
        step++;
        File appPath = PathBuilder.getBusinessAppFolder(this, app);

        // deleting existing files if they exists
        if (appPath.exists()) {
            try {
                Helper.deleteRecursive(appPath);
            } catch (Exception e) {
                Timber.e(e, "%s: Deleting existing app directory failed", app.getName());
            }
        }

        // An IOCipher file uses the same path inside the encrypted virtual file system, so the old
        // secure copy is found at the plain path.
        info.guardianproject.iocipher.File vfsAppPath = new info.guardianproject.iocipher.File(appPath.getPath());
        if (vfsAppPath.exists()) {
            try {
                Helper.deleteVfsDirRecursive(vfsAppPath);
            } catch (Exception e) {
                Timber.e(e, "%s: Deleting existing vfs app directory failed", app.getName());
            }
        }

        // renameTo signals failure by returning false instead of throwing, hence the explicit
        // check.
        if (!secure) {
            // rename extracted app file to app directory
            if (!app.getExtractedTempPath().renameTo(appPath)) {
                Timber.e("%s: Renaming temporary app directory failed", app.getName());
                callback.failure(app, new Exception("Renaming temporary app directory failed"), Process.MOVE_APP);
                return;
            }
        } else {
            try {
                // Copy progress is forwarded as MOVE_APP fractions.
                Helper.copyToSecureDirectory(app.getExtractedTempPath(), appPath,
                        progress -> callback.progress(app, progress, 0, Process.MOVE_APP));
            } catch (Exception e) {
                Timber.e(e, "Error moving file to vfs");
                callback.failure(app, e, Process.MOVE_APP);
                return;
            }

            try {
                Helper.deleteRecursive(app.getExtractedTempPath());
            } catch (Exception e) {
                Timber.e(e, "%s: Deleting temporary vfs app directory failed", app.getName());
            }
        }

        app.setLocalPath(appPath);
        callback.progress(app, 1f, 0, Process.MOVE_APP);
        callback.success(app, Process.MOVE_APP);
    }

    /**
     * Puts the system library in place. A null library is skipped; a stored one only gets its
     * local path. Otherwise old files are deleted, the target folder is created and the extracted
     * folder is renamed onto it, and any error reports a MOVE_SYSTEM_LIB failure.
     */
    private void moveSystemLib(AppItem appItem, ProcessCallback callback) {
        Library systemLib = appItem.getSystemLib();

        if (systemLib == null) {
            Timber.v("moveSystemLib: %s", "system lib null - skipping");
            callback.success(appItem, Process.MOVE_SYSTEM_LIB);
            return;
        }

        File systemLibPath = PathBuilder.getSystemLibFolder(this, systemLib);

        if (manager.getDbRepository().existsSystemLibrary(systemLib)) {
            Timber.d("moveSystemLib: %s", "system already exists");
            systemLib.setLocalPath(systemLibPath);
            appItem.setSystemLib(systemLib);
            callback.success(appItem, Process.MOVE_SYSTEM_LIB);
            return;
        }

        if (systemLibPath.exists()) {
            Timber.i("Deleting old system lib files");
            // delete old files from library
            Helper.deleteRecursive(systemLibPath);
        }

        try {
            // mkdirs also creates missing parent folders. The rename onto the new empty folder
            // works because rename on Linux replaces an empty target directory.
            if (!systemLibPath.mkdirs()) {
                throw new Exception("Error creating lib dir");
            }

            if (!systemLib.getExtractedTempPath().renameTo(systemLibPath)) {
                throw new Exception("Error renaming temp library dir");
            }
        } catch (Exception e) {
            Timber.e("%s: moving app libs failed", systemLib);
            callback.failure(appItem, e, Process.MOVE_SYSTEM_LIB);
            return;
        }

        systemLib.setLocalPath(systemLibPath);
        appItem.setSystemLib(systemLib);
        callback.success(appItem, Process.MOVE_SYSTEM_LIB);
    }

    /**
     * Runs moveLibs on each module's library list by index, posting progress as the fraction of
     * modules done.
     */
    private void moveModulesLibs(AppItem app, int i, ProcessCallback callback) {
        if (app.getModules().size() < 1) {
            callback.progress(app, 1f, 0, Process.MOVE_MODULE_LIBS);
            callback.success(app, Process.MOVE_MODULE_LIBS);

            return;
        }
        List<Module> modules = app.getModules();
        Module module = modules.get(i);
        moveLibs(module.getLibraries(), 0, new LibraryProcessingCallback() {
            @Override
            public void success(List<Library> libraries) {
                module.setLibraries(libraries);
                modules.set(i, module);
                app.setModules(modules);

                int count = i + 1;
                if (app.getModules().size() > count) {
                    // For example, after the second of five modules the fraction is 2 / 5 = 0.4.
                    callback.progress(app, (float) count / app.getModules().size(), 0, Process.MOVE_MODULE_LIBS);
                    moveModulesLibs(app, count, callback);
                } else {
                    callback.success(app, Process.MOVE_MODULE_LIBS);
                }
            }

            @Override
            public void failure(Exception e) {
                Timber.e("%s: moving module libs failed", module.getLibraries());
                callback.failure(app, e, Process.MOVE_MODULE_LIBS);
            }

            @Override
            public void progress(float progress, long bytesPerSecond) {
                callback.progress(app, progress, bytesPerSecond, Process.MOVE_MODULE_LIBS);
            }
        });
    }

    /**
     * Moves the app's own libraries and stores the updated list on the app.
     */
    private void moveAppLibs(AppItem app, ProcessCallback callback) {
        moveLibs(app.getLibraries(), 0, new LibraryProcessingCallback() {
            @Override
            public void success(List<Library> libraries) {
                app.setLibraries(libraries);
                callback.success(app, Process.MOVE_LIBS);
            }

            @Override
            public void failure(Exception e) {
                Timber.e("%s: moving app libs failed", app.getLibraries());
                callback.failure(app, e, Process.MOVE_LIBS);
            }

            @Override
            public void progress(float progress, long bytesPerSecond) {
                callback.progress(app, progress, bytesPerSecond, Process.MOVE_LIBS);
            }
        });
    }

    /**
     * Moves library i from its temporary folder to its managed-library folder and recurses. A
     * library whose relative path is stored, or whose target folder already exists, only gets its
     * local path. Progress after each library is the fraction done, such as 3 / 4 = 0.75, and 1
     * after the last one.
     */
    private void moveLibs(List<Library> libs, int i, LibraryProcessingCallback callback) {
        if (libs.size() < 1) {
            callback.progress(1f, 0);
            callback.success(libs);
            return;
        }

        step++;

        Library library = libs.get(i);
        File libPath = PathBuilder.getManagedLibFolder(this, library);

        if (!manager.getDbRepository().existsLibrary(library.getRelativePath()) &&
                !libPath.exists()) {

            try {
                if (!libPath.mkdirs()) {
                    throw new Exception("Error moving app lib");
                }

                if (!library.getExtractedTempPath().renameTo(libPath)) {
                    throw new Exception("Error renaming lib");
                }
            } catch (Exception e) {
                Timber.e(e, "moving app libs failed: %s ", library);
                callback.failure(e);
                return;
            }

            library.setLocalPath(libPath);

            libs.set(i, library);

            int count = i + 1;
            if (libs.size() > count) {
                callback.progress((float) count / libs.size(), 0);
                moveLibs(libs, count, callback);
            } else {
                callback.progress(1f, 0);
                callback.success(libs);
            }
        } else {
            // lib already moved
            library.setLocalPath(libPath);
            libs.set(i, library);

            int count = i + 1;
            if (libs.size() > count) {
                callback.progress((float) count / libs.size(), 0);
                moveLibs(libs, count, callback);
            } else {
                callback.progress(1f, 0);
                callback.success(libs);
            }
        }
    }

    /**
     * Moves module i into place and recurses. A stored module with the same name and checksum only
     * gets its local path. Otherwise old plain and encrypted copies are deleted, the extracted
     * folder is renamed (secureRoot false) or copied into the encrypted file system (secureRoot
     * true), the module's secure flag is set to match, and the temporary folder is removed.
     */
    private void moveModules(AppItem app, int i, boolean secureRoot, ProcessCallback callback) {
        List<Module> modules = app.getModules();
        if (modules.size() < 1) {
            callback.progress(app, 1f, 0, Process.MOVE_MODULES);
            callback.success(app, Process.MOVE_MODULES);

            return;
        }

        step++;

        final Module module = modules.get(i);
        File libPath = PathBuilder.getModuleFolder(this, module);

        if (manager.getDbRepository().getModule(module.getName(), module.getChecksum()) != null) {
            // module already moved
            module.setLocalPath(libPath);

            modules.set(i, module);

            int count = i + 1;
            if (modules.size() > count) {
                callback.progress(app, (float) count / modules.size(), 0, Process.MOVE_MODULES);
                moveModules(app, count, secureRoot, callback);
            } else {
                callback.progress(app, 1f, 0, Process.MOVE_MODULES);
                callback.success(app, Process.MOVE_MODULES);
            }
        } else {
            // delete old module
            try {
                // Errors are only logged; a missing old folder is the normal case for a new
                // module.
                Helper.deleteRecursive(libPath);
            } catch (Exception e) {
                Timber.e(e, "%s: Deleting of existing module directory failed", module.getName());
            }

            // delete old secure module
            info.guardianproject.iocipher.File vfsLibPath = new info.guardianproject.iocipher.File(libPath.getPath());
            try {
                Helper.deleteVfsDirRecursive(vfsLibPath);
            } catch (Exception e) {
                Timber.e(e, "%s: Deleting of existing secure module directory failed", module.getName());
            }

            if (!secureRoot) {
                try {
                    if (!libPath.mkdirs()) {
                        throw new Exception("Error creating Module path");
                    }

                    if (!module.getExtractedTempPath().renameTo(libPath)) {
                        throw new Exception("Error renaming Module path");
                    }
                } catch (Exception e) {
                    callback.failure(app, e, Process.MOVE_MODULES);
                    return;
                }
                module.setSecure(false);
            } else {
                try {
                    if (!vfsLibPath.mkdirs()) {
                        throw new Exception("Error creating secure Module path");
                    }

                    Helper.copyToSecureDirectory(module.getExtractedTempPath(), libPath,
                            progress -> callback.progress(app, progress, 0, Process.MOVE_MODULES));
                } catch (Exception e) {
                    Timber.e(e, "Error moving file to vfs");
                    callback.failure(app, e, Process.MOVE_MODULES);
                    return;
                }
                module.setSecure(true);
            }

            // After a rename the temporary path no longer exists; after a secure copy it is still
            // there and gets deleted here.
            if (module.getExtractedTempPath().exists()) {
                try {
                    Helper.deleteRecursive(module.getExtractedTempPath());
                } catch (Exception e) {
                    Timber.e(e, "%s: Deleting recursive temp directory of module failed", module.getName());
                }
            }

            module.setLocalPath(libPath);
            modules.set(i, module);

            int count = i + 1;
            if (modules.size() > count) {
                callback.progress(app, (float) count / modules.size(), 0, Process.MOVE_MODULES);
                moveModules(app, count, secureRoot, callback);
            } else {
                // The module list with its paths is written back to the app only after the last
                // module.
                app.setModules(modules);
                callback.progress(app, 1f, 0, Process.MOVE_MODULES);
                callback.success(app, Process.MOVE_MODULES);
            }
        }
    }

    /**
     * Empties the download directory, deletes the directories whose names start with temp under
     * the business app, system library, managed library and module roots, then vacuums the
     * encrypted file system. With a callback it reports PRE_CLEAN or CLEAN depending on preClean.
     * With null it reports nothing, which the failure path relies on to end the chain.
     */
    private void cleanStorage(AppItem app, @Nullable ProcessCallback callback, boolean preClean) {
        try {
            Timber.d("Cleaning cache ....");
            // clean cache
            File cacheDir = PathBuilder.getAPMDownloadDir(this);
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                // if directory is not empty
                if (files != null) {
                    for (File file : files) {
                        Helper.deleteRecursive(file);
                    }
                }
            }

            Timber.d("Cleaning business app temp directory ....");
            // clean business_app temp dir
            File appPath = PathBuilder.getBusinessAppRootFolder(this);
            if (appPath.exists()) {
                File[] files = appPath.listFiles();
                // if directory is not empty
                if (files != null) {
                    for (File file : files) {
                        // Only directories whose names start with temp are removed, so installed
                        // app, library and module folders in the same root stay.
                        if (file.getName().startsWith("temp") && file.isDirectory()) {
                            Helper.deleteRecursive(file);
                        }
                    }
                }
            }

            Timber.d("Cleaning system library temp directory ....");
            // clean lib temp dir
            File systemLibPath = PathBuilder.getSystemLibFolderPath(this);
            if (systemLibPath.exists()) {
                File[] files = systemLibPath.listFiles();
                // if directory is not empty
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().startsWith("temp") && file.isDirectory()) {
                            Helper.deleteRecursive(file);
                        }
                    }
                }
            }

            Timber.d("Cleaning managed library temp directory ....");
            // clean lib temp dir
            File libPath = PathBuilder.getManagedLibFolderPath(this);
            if (libPath.exists()) {
                File[] files = libPath.listFiles();
                // if directory is not empty
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().startsWith("temp") && file.isDirectory()) {
                            Helper.deleteRecursive(file);
                        }
                    }
                }
            }

            Timber.d("Cleaning modules temp directory ....");
            // clean module temp dir
            File moduleDir = PathBuilder.getModuleFolderPath(this);
            if (moduleDir.exists()) {
                File[] files = moduleDir.listFiles();
                // if directory is not empty
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().startsWith("temp") && file.isDirectory()) {
                            Helper.deleteRecursive(file);
                        }
                    }
                }
            }

            // The vacuum result is only logged, but an exception thrown here still counts as a
            // cleanup failure.
            Timber.d("vacuum: %s", manager.getVfs().vacuum());

            if (callback != null) {
                callback.success(app, preClean ? Process.PRE_CLEAN : Process.CLEAN);
            }
        } catch (Exception e) {
            Timber.e("%s: Cleaning storage failed", app.getName());
            if (callback != null) {
                callback.failure(app, e, preClean ? Process.PRE_CLEAN : Process.CLEAN);
            }
        }
    }


    /*
     * Handle delete
     */
    private void handleActionDeleteBusinessApp(AppItem app) {
        // Deletes the app folder from the plain or the encrypted file system according to the
        // item's secure flag, removes its icon and posts DELETE_DONE or DELETE_ERROR. The finally
        // block passes the row to manager.delete and sends the deleted notice, so both happen even
        // when deleting the files throws.
        AppItem item = (AppItem) app.clone();

        try {
            File appPath = PathBuilder.getBusinessAppFolder(this, item);

            if (!item.isSecure()) {
                Helper.deleteRecursive(appPath);
            } else {
                info.guardianproject.iocipher.File vfsAppPath = new info.guardianproject.iocipher.File(appPath.getPath());
                Helper.deleteVfsDirRecursive(vfsAppPath);
                int vacuumValue = manager.getVfs().vacuum();
                Timber.d("vacuum: %s", vacuumValue);
            }

            // delete app icon if exists
            if (PathBuilder.getAppIconFile(getApplicationContext(), item).exists()
                    && !PathBuilder.getAppIconFile(this, item).delete()) {
                Timber.w("error deleting app icon %s", PathBuilder.getAppIconFile(this, item));
            }

            item.setInstallStatus(AppItem.InstallStatus.DELETE_DONE);
            processingAppItem.postValue(item);
        } catch (Exception e) {
            Timber.e(e, "Deleting business application \"" + item.getName() + "\" failed");
            item.setException(e);
            item.setInstallStatus(AppItem.InstallStatus.DELETE_ERROR);
            processingAppItem.postValue(item);
        } finally {
            manager.delete(new BusinessAppDB(item));
            manager.deletedBusinessApp(item.getName());
        }
    }

    /**
     * Deletes the folder and icon of every stored app, then the finally block vacuums and calls
     * deleteAllBusinessApps on the database repository. An exception stops the loop and posts
     * ERROR with that exception; SUCCESS is posted only when no exception occurred. A failed icon
     * delete is only logged.
     */
    private void handleActionDeleteAllBusinessApps() {
        APMActionStatus status = new APMActionStatus(Actions.MSG_DELETE_ALL_BA, APMActionStatus.STATUS.PROCESSING);
        apmActionStatus.postValue(status);
        boolean failed = false;

        try {
            // get all business apps
            List<BusinessAppDB> businessApps = manager.getDbRepository().getBusinessAppsSync();

            // A null list leaves nothing to delete, but the vacuum and the database call in
            // finally still run.
            if (businessApps != null) {
                // delete path of every business app from filesystem
                for (BusinessAppDB businessApp : businessApps) {
                    File appPath = PathBuilder.getBusinessAppFolder(this, businessApp);
                    if (!businessApp.isSecure()) {
                        Helper.deleteRecursive(appPath);
                    } else {
                        Helper.deleteVfsDirRecursive(new info.guardianproject.iocipher.File(appPath.getPath()));
                    }
                    if (!PathBuilder.getAppIconFile(this, businessApp).delete()) {
                        Timber.w("error deleting app icon %s", PathBuilder.getAppIconFile(this, businessApp));
                    }
                }
            }
        } catch (Exception e) {
            failed = true;
            Timber.e(e, "Error while cleaning all business apps");
            apmActionStatus.postValue(new APMActionStatus(Actions.MSG_DELETE_ALL_BA, APMActionStatus.STATUS.ERROR, e));
        } finally {
            int vacuumValue = manager.getVfs().vacuum();
            Timber.d("vacuum: %s", vacuumValue);

            manager.getDbRepository().deleteAllBusinessApps();

            if (!failed) {
                status = new APMActionStatus(Actions.MSG_DELETE_ALL_BA, APMActionStatus.STATUS.SUCCESS);
                apmActionStatus.postValue(status);
            }
        }
    }

    /**
     * For each system library, removes its folder and then its parent if that is left empty. A
     * missing folder or a failed delete is only logged, and the row is deleted in finally either
     * way. No status is posted for this action.
     */
    private void handleActionDeleteSystemLibraries(List<SystemLibDB> libsToProcess) {
        Timber.d("Deleting managed libraries %s", libsToProcess);

        for (SystemLibDB systemLibDB : libsToProcess) {
            try {
                File libFolder = PathBuilder.getSystemLibFolder(this, systemLibDB);

                if (!libFolder.exists() || !libFolder.isDirectory()) {
                    throw new IOException("Lib folder does not exist");
                }

                if (!Helper.deleteRecursive(libFolder)) {
                    throw new IOException("Could not delete id directory \"" + libFolder.getName() + "\"");
                }

                // getParentFile returns null for a path without a parent, hence the null check.
                File versionDir = libFolder.getParentFile();
                if (versionDir != null && versionDir.isDirectory() && versionDir.listFiles() != null) {
                    if (versionDir.listFiles().length <= 0) {
                        if (!versionDir.delete()) {
                            throw new IOException("Could not delete lib name directory \"" + versionDir.getName() + "\"");
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Deleting of lib failed\n%s", systemLibDB);
            } finally {
                // delete reference of lib from db
                manager.delete(systemLibDB);
            }
        }

        Timber.d("Deleting system libraries finished");
    }

    /**
     * Works like the system library deletion but walks up two levels, removing the parent and then
     * the grandparent whenever each is left empty. The exception texts call these levels the
     * version number and lib name directories.
     */
    private void handleActionDeleteManagedLibraries(List<ManagedLibDB> libsToProcess) {
        Timber.d("Deleting managed libraries %s", libsToProcess);

        for (ManagedLibDB libDB : libsToProcess) {
            try {
                File libFolder = PathBuilder.getManagedLibFolder(this, libDB);

                if (!libFolder.exists() || !libFolder.isDirectory()) {
                    throw new IOException("Lib folder does not exist");
                }

                if (!Helper.deleteRecursive(libFolder)) {
                    throw new IOException("Could not delete id directory \"" + libFolder.getName() + "\"");
                }

                File versionDir = libFolder.getParentFile();
                if (versionDir.isDirectory() && versionDir.listFiles() != null) {
                    if (versionDir.listFiles().length <= 0) {
                        if (!versionDir.delete()) {
                            throw new IOException("Could not delete version number directory \"" + versionDir.getName() + "\"");
                        }
                    }
                }

                File libNameDir = versionDir.getParentFile();
                if (libNameDir != null && libNameDir.isDirectory() && libNameDir.listFiles() != null) {
                    if (libNameDir.listFiles().length <= 0) {
                        if (!libNameDir.delete()) {
                            throw new IOException("Could not delete lib name directory \"" + libNameDir.getName() + "\"");
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Deleting of lib failed\n%s", libDB);
            } finally {
                // delete reference of lib from db
                manager.delete(libDB);
            }
        }

        Timber.d("Deleting managed libraries finished");
    }

    /**
     * Deletes each module folder from the plain or the encrypted file system according to its
     * secure flag, then deletes its row in finally. Errors for single modules are only logged, and
     * SUCCESS is posted after the loop in every case.
     */
    private void handleActionDeleteModules(List<ModuleDB> modulesToProcess) {
        Timber.d("Deleting modules");

        apmActionStatus.postValue(new APMActionStatus(Actions.MSG_DELETE_MODULES, APMActionStatus.STATUS.PROCESSING));

        for (ModuleDB moduleDB : modulesToProcess) {
            try {
                if (!moduleDB.isSecure()) {
                    File moduleFolder = PathBuilder.getModuleFolder(this, moduleDB);

                    if (!Helper.deleteRecursive(moduleFolder)) {
                        throw new IOException("Could not delete module directory \"" + moduleDB.getPath() + "\"");
                    }
                } else {
                    File moduleFolder = PathBuilder.getModuleFolder(this, moduleDB);
                    info.guardianproject.iocipher.File vfsModuleFolder = new info.guardianproject.iocipher.File(moduleFolder.getPath());

                    if (!Helper.deleteVfsDirRecursive(vfsModuleFolder)) {
                        throw new IOException("Could not delete secure module directory \"" + moduleDB.getPath() + "\"");
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "%s: Deleting of module failed", moduleDB.getName());
            } finally {
                // delete reference of module from db
                manager.delete(moduleDB);
            }
        }

        apmActionStatus.postValue(new APMActionStatus(Actions.MSG_DELETE_MODULES, APMActionStatus.STATUS.SUCCESS));

        Timber.d("Deleting modules finished");
    }

    /*
     * Migrations
     */
    private void handleActionMigrateToVfs() {
        // Copies every unsecured app, then every unsecured module, into the encrypted file system
        // at the same path and marks each one secure in the database. A failed item loses its row
        // and its partial encrypted copy and is listed in the result. After each phase the whole
        // plain root folder is deleted.
        apmActionStatus.postValue(new APMActionStatus(Actions.MSG_MIGRATE_TO_VFS, APMActionStatus.STATUS.PROCESSING));

        List<BusinessAppDB> errorApps = new ArrayList<>();
        Exception businessApplicationsError = null;
        List<BusinessAppDB> unsecuredApps = manager.getDbRepository().getUnsecuredBusinessAppsSync();
        for (BusinessAppDB unsecuredApp : unsecuredApps) {
            File appDir = new File(unsecuredApp.getPath());
            try {
                // Source and target are the same path because the encrypted file system keeps its
                // own namespace, so the path stored in the row still works after the copy.
                Helper.copyToSecureDirectory(appDir, appDir, null);
                unsecuredApp.setSecure(true);
                manager.getDbRepository().update(unsecuredApp);
            } catch (Exception e) {
                // The last app error is kept and later carried into the module phase.
                businessApplicationsError = e;
                Timber.e(e, "Encrypting business app %s failed", unsecuredApp.getName());
                errorApps.add(unsecuredApp);
                manager.getDbRepository().delete(unsecuredApp);
                Helper.deleteVfsDirRecursive(new info.guardianproject.iocipher.File(appDir.getPath()));
            }
        }
        // The plain app root is removed as a whole, including folders of apps whose copy failed;
        // their rows were deleted in the catch above.
        Helper.deleteRecursive(PathBuilder.getBusinessAppRootFolder(this));

        File rootDir = PathBuilder.getModuleFolderPath(this);
        List<ModuleDB> moduleErrors = new ArrayList<>();
        // Starts with the app-phase error, so the result carries the last error from either phase.
        Exception moduleError = businessApplicationsError;
        for (ModuleDB unsecuredModule : manager.getDbRepository().getUnsecuredModulesSync()) {
            File moduleDir = new File(unsecuredModule.getPath());
            try {
                Helper.copyToSecureDirectory(moduleDir, moduleDir, null);
                unsecuredModule.setSecure(true);
                manager.getDbRepository().update(unsecuredModule);
            } catch (IOException e) {
                moduleError = e;
                Timber.e(e, "Encrypting module %s failed", moduleDir.getName());
                moduleErrors.add(unsecuredModule);
                manager.getDbRepository().delete(unsecuredModule);
                Helper.deleteVfsDirRecursive(new info.guardianproject.iocipher.File(unsecuredModule.getPath()));
            }
        }
        // Same as for apps: the plain module root is removed once every module has been tried.
        Helper.deleteRecursive(rootDir);

        // SUCCESS only when no app or module failed and no error was recorded.
        APMActionStatus.STATUS status = (errorApps.isEmpty()
                && moduleErrors.isEmpty()
                && moduleError == null) ? APMActionStatus.STATUS.SUCCESS : APMActionStatus.STATUS.ERROR;

        apmActionStatus.postValue(new APMActionStatus(Actions.MSG_MIGRATE_TO_VFS, status, errorApps, moduleErrors, moduleError));
    }

    /**
     * Callbacks for the install chain. success and failure receive the step that just finished;
     * progress receives the running step with a fraction for that unit, such as 1f when the unit
     * is complete.
     */
    interface ProcessCallback {
        void success(AppItem item, Process previousStep);

        void failure(AppItem item, Exception exception, Process previousStep);

        void progress(AppItem item, float progress, long bytesPerSecond, Process step);
    }

    /**
     * Callbacks for steps that walk a whole library list. success receives the same list with zip,
     * temporary or local paths filled in.
     */
    interface LibraryProcessingCallback {
        void success(List<Library> libraries);

        void failure(Exception e);

        void progress(float progress, long bytesPerSecond);
    }

    /* ******************
     * Handler Stuff
     * ******************/

    public enum Actions {
        /**
         * The type codes serve as Message.what. NONE is 0, the value a recycled Message carries,
         * which removePendingAppItem relies on.
         */
        NONE(0),
        MSG_INSTALL_BA(1),
        MSG_UPDATE_BA(2),
        MSG_DELETE_BA(3),
        MSG_DELETE_ALL_BA(4),
        MSG_DELETE_LIBS(5),
        MSG_DELETE_SYSTEM_LIBS(6),
        MSG_DELETE_MODULES(7),
        MSG_MIGRATE_TO_VFS(8);

        private final int mType;

        Actions(int action) {
            this.mType = action;
        }

        /**
         * Maps a what value to its action; an unknown value gives NONE.
         */
        public static Actions getActions(int type) {
            for (Actions action : Actions.values()) {
                if (type == action.getType()) {
                    return action;
                }
            }
            return NONE;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * The install chain runs these steps in declaration order. success in
     * handleActionInstallBusinessApp encodes that order, and failure maps most of the steps to
     * error keys.
     */
    public enum Process {
        PRE_CLEAN, // clean cached downloads and temporary directories
        GET_APP_DEPS, // fetch the dependencies of the application
        DL_APP, // download the new zipped application
        DL_SYSTEM_LIB, // download the system library if needed
        DL_LIBS, // download the libraries if needed
        DL_MODULES, // download required modules
        DL_MODULE_LIBS, // download libs from new downloaded modules if needed
        UNZIP_APP, // unzip downloaded app zip file
        UNZIP_SYSTEM_LIB, // unzip downloaded system library files
        UNZIP_LIBS, // unzip downloaded libraries
        UNZIP_MODULES, // unzip downloaded modules
        UNZIP_MODULE_LIBS, // unzip downloaded module libraries
        MOVE_APP, // move unzipped app directory to target app
        MOVE_SYSTEM_LIB, // move unzipped system library folder to libs directory
        MOVE_LIBS, // move unzipped managed library folder to libs directory
        MOVE_MODULES, // move unzipped modules folder to modules directory
        MOVE_MODULE_LIBS, // move library folders of modules if they are not already installed
        CLEAN // clean cached downloads and temporary directories
    }

    /**
     * getService exposes this instance to clients bound in the same process.
     */
    public class AppPackageManagerBinder extends MAMBinder {
        public APMService getService() {
            return APMService.this;
        }
    }

    /**
     * Runs each request on the worker thread. After each one it resets the stop flag, updates the
     * mirror queue and stops the service when nothing is left pending.
     */
    public class ThreadHandler extends Handler {
        boolean secure = false;

        public ThreadHandler(Looper looper) {
            super(looper);
            Timber.d("ThreadHandler: %s", "constructor");
        }

        /**
         * Dispatches on msg.what. Each branch first shows a processing notification and calls
         * startForeground, then posts the in-progress snapshot where there is an item and calls
         * the matching handler method.
         */
        @Override
        public void handleMessage(Message msg) {
            Timber.v("handleMessage %s", msg);

            // postValue is needed because this runs on the worker thread.
            currentAction.postValue(Actions.getActions(msg.what));
            NotificationHelper notificationHelper = manager.getNotificationHelper();
            int notificationId = notificationHelper.getNotificationMainId();
            // Only install messages set arg1, so for every other type this is false; the update
            // branch replaces it with the value from the database.
            secure = (msg.arg1 > 0);

            if (msg.what == Actions.MSG_INSTALL_BA.getType()) {
                // install new business app
                AppItem item = (AppItem) msg.obj;
                Notification notification = notificationHelper.showProcessingNotification(getNotificationTitle(item), item.getName());
                startForeground(notificationId, notification);
                // set correct install message
                item.setInstallStatus(AppItem.InstallStatus.INSTALL_PROGRESS);
                item.setProgress(0);
                processingAppItem.postValue(item);
                handleActionInstallBusinessApp(item, secure, false);
            } else if (msg.what == Actions.MSG_UPDATE_BA.getType()) {
                // update business app
                AppItem item = (AppItem) msg.obj;
                Notification notification = notificationHelper.showProcessingNotification(getNotificationTitle(item), item.getName());
                startForeground(notificationId, notification);
                // set correct update message
                item.setInstallStatus(AppItem.InstallStatus.UPDATE_PROGRESS);
                item.setProgress(0);
                processingAppItem.postValue(item);
                // get previous secure state from db
                secure = manager.getDbRepository().getBusinessAppSync(item.getName()).isSecure();
                // An update keeps the secure mode recorded when the app was installed, not a mode
                // chosen by the caller.
                handleActionInstallBusinessApp(item, secure, true);
            } else if (msg.what == Actions.MSG_DELETE_BA.getType()) {
                // delete business app
                AppItem item = (AppItem) msg.obj;
                Notification notification = notificationHelper.showProcessingNotification(R.localize(getApplicationContext(), "apm_service_notification_deleting"), item.getName());
                startForeground(notificationId, notification);
                // set correct delete message
                item.setInstallStatus(AppItem.InstallStatus.DELETE_PROGRESS);
                // Deletion never checks the stop flag, so the item is marked not cancelable.
                item.setCancelable(false);
                item.setProgress(0);
                processingAppItem.postValue(item);
                handleActionDeleteBusinessApp(item);
            } else if (msg.what == Actions.MSG_DELETE_ALL_BA.getType()) {
                // delete all business apps
                Notification notification = notificationHelper.showProcessingNotification(R.localize(getApplicationContext(), "apm_service_notification_deleting"),
                        R.localize(getApplicationContext(), "apm_service_msg_rm_all_business_apps"));
                startForeground(notificationId, notification);
                handleActionDeleteAllBusinessApps();
            } else if (msg.what == Actions.MSG_DELETE_SYSTEM_LIBS.getType()) {
                // delete system libraries
                Notification notification = notificationHelper.showProcessingNotification(R.localize(getApplicationContext(), "apm_service_notification_deleting"),
                        R.localize(getApplicationContext(), "apm_service_msg_rm_unused_system_libs"));
                startForeground(notificationId, notification);

                List<SystemLibDB> notRequiredLibs = (List<SystemLibDB>) msg.obj;
                handleActionDeleteSystemLibraries(notRequiredLibs);
            } else if (msg.what == Actions.MSG_DELETE_LIBS.getType()) {
                // delete libs
                Notification notification = notificationHelper.showProcessingNotification(R.localize(getApplicationContext(), "apm_service_notification_deleting"),
                        R.localize(getApplicationContext(), "apm_service_msg_rm_unused_libs"));
                startForeground(notificationId, notification);

                List<ManagedLibDB> notRequiredLibs = (List<ManagedLibDB>) msg.obj;
                handleActionDeleteManagedLibraries(notRequiredLibs);
            } else if (msg.what == Actions.MSG_DELETE_MODULES.getType()) {
                // delete modules
                Notification notification = notificationHelper.showProcessingNotification(R.localize(getApplicationContext(), "apm_service_notification_deleting"),
                        R.localize(getApplicationContext(), "apm_service_msg_rm_unused_modules"));
                startForeground(notificationId, notification);

                List<ModuleDB> notRequiredModules = (List<ModuleDB>) msg.obj;
                handleActionDeleteModules(notRequiredModules);
            } else if (msg.what == Actions.MSG_MIGRATE_TO_VFS.getType()) {
                // migrate to vfs
                Notification notification = notificationHelper.showProcessingNotification(R.localize(getApplicationContext(), "apm_service_notification_encrypting"),
                        R.localize(getApplicationContext(), "apm_service_msg_encrypt_all_business_apps"));
                startForeground(notificationId, notification);

                handleActionMigrateToVfs();
            } else {
                Timber.d("unhandled service action: %s", msg.what);
                // Unknown types go to the base Handler, whose handleMessage does nothing.
                super.handleMessage(msg);
            }

            Timber.d("processing done %s", processingAppItem.getValue());
            // shouldContinue may only be set on the main thread, so the reset is posted there and
            // this thread waits on the latch. The next message is therefore handled only after the
            // flag is true again. An interrupt ends the wait and restores the thread's interrupt
            // flag.
            CountDownLatch resetDone = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(() -> {
                shouldContinue.setValue(true);
                resetDone.countDown();
            });
            try {
                resetDone.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            Queue<Message> messages = messageQueue.getValue();
            // Takes the finished message out of the mirror queue directly. LinkedBlockingQueue
            // allows this from the worker thread, but observers are notified only by the setValue
            // below.
            Timber.i("done with %s | removed %s", msg, messages.remove(msg));

            // On the main thread, keeps only the entries the handler still holds. hasMessages
            // matches obj by reference, and a null obj matches any message of that type.
            new Handler(Looper.getMainLooper()).post(() -> {
                Queue<Message> current = messageQueue.getValue();
                Queue<Message> newMessageQueue = new LinkedBlockingQueue<>(current);
                for (Message message : current) {
                    if (!hasMessages(message.what, message.obj)) {
                        newMessageQueue.remove(message);
                    }
                }
                messageQueue.setValue(newMessageQueue);
            });

            // stop service if no handlers pending
            boolean pending = false;
            // Checks every action type, NONE included, for queued messages.
            for (Actions action : Actions.values()) {
                if (hasMessages(action.getType())) {
                    pending = true;
                    break;
                }
            }

            if (!pending) {
                currentAction.postValue(Actions.NONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 1 is STOP_FOREGROUND_REMOVE, so the notification is removed as well.
                    // Releases older than N skip this call.
                    stopForeground(1);
                }
                // stopSelf does not destroy the service while clients are still bound.
                stopSelf();
            }
        }
    }
}
