/*
 * Holds two untyped slots, primary and secondary, and implements many unrelated callback and
 * factory interfaces over them. Each method casts the slots to the types it needs, so which
 * methods work depends on how the instance was built. As a player, secondary is a MediaPlayer and
 * primary a WrappedPlayer. For per-key locking, primary maps keys to locks and secondary is an
 * ObjectPool of spare locks. For decoder registration, primary maps bucket names to entry lists
 * and secondary keeps the bucket order. Calling a method whose slots hold other types throws
 * ClassCastException.
 */
package app.runtime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import audio.AudioContext;

import base.CallbackRunnable;

import bitmap.BitmapPool;

import callbacks.DispatchingCallback;

import channel.EventSink;
import channel.MethodCall;
import channel.MethodCallHandler;
import channel.Result;
import channel.StreamHandler;

import common.ByteReader;
import common.Logger;
import common.TimestampAdjuster;

import crash.CrashController;
import crash.DataCollectionArbiter;
import crash.ReportFileFilter;

import datasource.DataSource;
import datasource.DataSourceFactory;
import datasource.DataSourceStream;
import datasource.DefaultDataSource;

import decode.BufferedStream;
import decode.DecodeCallbacks;

import decoder.DecoderCounters;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import di.Factory;

import engine.DefaultHandler;

import extractor.BitArray;
import extractor.ExtractorOutput;

import http.HttpDataSourceFactory;

import media.VideoSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch.DispatchTask;

import messaging.MessengerCompat;

import offline.FilterableManifest;

import parsing.Parser;

import persistence.FileStore;
import persistence.ReportPersistence;

import player.Player;
import player.WrappedPlayer;

import playlist.MediaPlaylist;
import playlist.MultivariantPlaylist;
import playlist.PlaylistParserFactory;

import plugin.MethodResultWrapper;

import providers.Provider;

import readers.ProgramTableReader;

import registry.DecoderEntry;

import results.ShareResultManager;

import sharing.ShareLauncher;

import source.Source;

import strategy.DefaultStrategy;

import tasks.ResultTask;
import tasks.SuccessContinuation;
import tasks.Task;
import tasks.Tasks;

import trace.StackTraceTrimmer;

import tracks.TrackIdGenerator;

import transport.DefaultScheduling;
import transport.TransportRuntime;
import transport.Uploader;

import ts.SectionPayloadReader;
import ts.SectionReader;
import ts.TsExtractor;

import util.Preconditions;

public final class SessionHolder
implements Factory,
SuccessContinuation,
DecodeCallbacks,
DataSourceFactory,
Player,
StreamHandler,
StackTraceTrimmer,
SectionPayloadReader,
MethodCallHandler,
PlaylistParserFactory,
Parser {
    /**
     * What each slot holds depends on the constructor or init path, for example a Context or
     * Resources in primary with a factory or package name in secondary.
     */
    public Object primary;
    public Object secondary;

    /**
     * Creates the wake lock lazily on the first call with playWhenReady true, then acquires it
     * only while both flags are true and releases it otherwise. Before any lock exists, a call
     * with playWhenReady false does nothing.
     */
    public static void updateWakeLock(SessionHolder sessionHolder, boolean playWhenReady, boolean foregroundMode) {
        // The holder's monitor keeps lock creation and the acquire or release of one call from
        // interleaving with another thread's call.
        synchronized (sessionHolder) {
            // Example: playWhenReady true and foregroundMode false creates the lock if needed,
            // then releases it.
            boolean shouldBeAcquired = playWhenReady && foregroundMode;
            // Here primary must be a Context, and secondary doubles as the slot that holds the
            // wake lock.
            if (playWhenReady && sessionHolder.secondary == null) {
                if (((Context)sessionHolder.primary).checkSelfPermission("android.permission.WAKE_LOCK") != PackageManager.PERMISSION_GRANTED) {
                    Logger.warn("WakeLockManager", "WAKE_LOCK permission not granted, can't acquire wake lock for playback");
                    // Returning without a lock leaves secondary null, so the next call with
                    // playWhenReady true checks again.
                    return;
                }
                PowerManager powerManager = (PowerManager)((Context)sessionHolder.primary).getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    Logger.warn("WakeLockManager", "PowerManager is null, therefore not creating the WakeLock.");
                    return;
                }
                // The lock is not reference counted, so one release undoes any number of acquires.
                sessionHolder.secondary = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExoPlayer:WakeLockManager");
                ((PowerManager.WakeLock)sessionHolder.secondary).setReferenceCounted(false);
            }
            // Reached only when playWhenReady is false and no lock was ever created, so there is
            // nothing to release.
            if (sessionHolder.secondary == null) {
                return;
            }
            if (shouldBeAcquired) {
                ((PowerManager.WakeLock)sessionHolder.secondary).acquire();
            } else {
                ((PowerManager.WakeLock)sessionHolder.secondary).release();
            }
            return;
        }
    }

    public SessionHolder() {
    }

    public SessionHolder(Context context, HttpDataSourceFactory factory) {
        this.init(context, factory);
    }

    public SessionHolder(Context context, int kind) {
        this.init(context, kind);
    }

    public SessionHolder(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Takes secondary first; the flag only gives this overload a different signature from the
     * two-object constructor, and its value is not read.
     */
    public SessionHolder(Object secondary, Object primary, boolean swapped) {
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Exactly one slot ends up non-null: primary for a plain Messenger, secondary for the compat
     * wrapper. Any other descriptor, including null, logs and throws RemoteException.
     */
    public SessionHolder(IBinder iBinder) throws RemoteException {
        String descriptor = iBinder.getInterfaceDescriptor();
        if (Objects.equals(descriptor, "android.os.IMessenger")) {
            this.primary = new Messenger(iBinder);
            this.secondary = null;
        } else {
            if (Objects.equals(descriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                this.secondary = new MessengerCompat(iBinder);
                this.primary = null;
            } else {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: ".concat(String.valueOf(descriptor)));
                throw new RemoteException();
            }
        }
    }

    /**
     * Each kind fills the slots for one role; kind 10 sets only secondary and leaves primary null.
     */
    public SessionHolder(int kind) {
        switch (kind) {
            // Default is listed first, but Java still matches 17, 10 and 4 by value, so only other
            // kinds get the map plus lock pool used by acquireLock and releaseLock.
            default: {
                this.primary = new HashMap();
                this.secondary = new ObjectPool(0);
                break;
            }
            // The list keeps bucket names in registration order, and the map holds each bucket's
            // entries, for getOrAddList and collectMatchingTypes.
            case 17: {
                this.secondary = new ArrayList();
                this.primary = new HashMap();
                break;
            }
            case 10: {
                this.secondary = new Handler(Looper.getMainLooper());
                break;
            }
            // Last case in the switch, so leaving it without a break ends the constructor.
            case 4: {
                this.primary = new AtomicInteger();
                this.secondary = new AtomicInteger();
            }
        }
    }

    /**
     * Kind 7 routes through the factory overload with a default HTTP factory; kind 20 prepares
     * getString; any other kind stores the context unchanged.
     */
    private void init(Context context, int kind) {
        switch (kind) {
            default: {
                this.primary = context;
                return;
            }
            case 7: {
                this.init(context, new HttpDataSourceFactory(1));
                return;
            }
            case 20: {
                Preconditions.checkNotNull(context);
                Resources resources = context.getResources();
                this.primary = resources;
                // The package that owns a fixed resource id is stored, so getString looks names up
                // in that package.
                this.secondary = resources.getResourcePackageName(2131689521);
                return;
            }
        }
    }

    private void init(Context context, HttpDataSourceFactory factory) {
        // The application context is kept instead of the given one, so the data sources built
        // later are tied to the application's lifetime.
        this.primary = context.getApplicationContext();
        this.secondary = factory;
    }

    /**
     * Needs the kind 20 setup. getIdentifier returns 0 for an unknown name, and that case becomes
     * null instead of a lookup that would throw.
     */
    public String getString(String name) {
        String packageName = (String)this.secondary;
        Resources resources = (Resources)this.primary;
        int identifier = resources.getIdentifier(name, "string", packageName);
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    /**
     * Takes the key's lock from the map, else from the pool, else a new one, and raises its holder
     * count under this monitor. The underlying lock is taken only after leaving the monitor.
     */
    public void acquireLock(String safeKey) {
        WriteLock writeLock;
        synchronized (this) {
            // The map in primary holds one lock for each key while any thread owns it or waits for
            // it.
            writeLock = (WriteLock)((HashMap)this.primary).get(safeKey);
            if (writeLock == null) {
                ObjectPool pool = (ObjectPool)this.secondary;
                // The pool's queue is polled under its own monitor, the same one releaseLock holds
                // when offering.
                synchronized (pool.queue) {
                    writeLock = (WriteLock)pool.queue.poll();
                }
                if (writeLock == null) {
                    writeLock = new WriteLock();
                }
                ((HashMap)this.primary).put(safeKey, writeLock);
            }
            // The count covers the owner and all waiters. It is raised before blocking, so the
            // owner's releaseLock does not drop and pool a lock that another thread is about to
            // wait on.
            writeLock.interestedThreads++;
        }
        // Blocking happens outside the holder's monitor. Waiting inside it would stop the current
        // owner from entering releaseLock, and other keys would stall too.
        writeLock.lock.lock();
    }

    /**
     * Expects an earlier acquireLock on the same key. An unknown key fails the null check, and a
     * count already at zero throws.
     */
    public void releaseLock(String safeKey) {
        WriteLock writeLock;
        synchronized (this) {
            Object lock = ((HashMap)this.primary).get(safeKey);
            Preconditions.checkNotNull(lock, "Argument must not be null");
            writeLock = (WriteLock)lock;
            int held = writeLock.interestedThreads;
            if (held < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey
                        + ", interestedThreads: " + writeLock.interestedThreads);
            }
            // Example: two threads acquired a key, so the count is 2. The first release leaves 1
            // and keeps the entry; the second reaches 0 and removes it.
            if ((writeLock.interestedThreads = held - 1) == 0) {
                WriteLock removed = (WriteLock)((HashMap)this.primary).remove(safeKey);
                // Removing by key must return the same instance whose count just reached zero; a
                // mismatch means the map was changed outside these two methods.
                if (!removed.equals(writeLock)) {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + writeLock
                            + ", but actually removed: " + removed + ", safeKey: " + safeKey);
                }
                ObjectPool pool = (ObjectPool)this.secondary;
                synchronized (pool.queue) {
                    // No more than 10 spare locks are kept; extra ones are simply dropped.
                    if (pool.queue.size() < 10) {
                        pool.queue.offer(removed);
                    }
                }
            }
        }
        // Unlocking after the monitor is left mirrors acquireLock. If the lock was already pooled
        // and handed out again, its new user only blocks until this unlock.
        writeLock.lock.unlock();
    }

    @Override
    public void pause() {
        ((MediaPlayer)this.secondary).pause();
    }

    @Override
    public void initialize(TimestampAdjuster adjuster, ExtractorOutput output, TrackIdGenerator idGenerator) {
        // nothing to set up
    }

    @Override
    public void prepare() {
        ((MediaPlayer)this.secondary).prepareAsync();
    }

    @Override
    public void consume(ByteReader data) {
        // Secondary is the extractor whose readers this updates, and primary is a scratch BitArray
        // of at least 4 bytes.
        TsExtractor extractor = (TsExtractor)this.secondary;
        SparseArray payloadReaders = extractor.payloadReaders;
        BitArray bitArray = (BitArray)this.primary;
        int tableId = data.readUnsignedByte();
        boolean keepReader = true;
        boolean isTable = tableId == 0;
        // Only a section with table id 0 and the section-syntax bit set is parsed; any other
        // section is ignored.
        if (isTable && (data.readUnsignedByte() & 0x80) != 0) {
            // Skips the rest of the section header, which is the low length byte, the stream id,
            // the version byte and the two section numbers.
            data.skipBytes(6);
            // Each entry is 4 bytes: a 16-bit program number, 3 reserved bits and a 13-bit PID.
            // Example: 10 bytes left gives 2 entries, and the last 2 bytes are not read.
            int entryCount = data.bytesLeft() / 4;
            for (int i = 0; i < entryCount; ++i) {
                data.readBytes(bitArray.data, 0, 4);
                bitArray.setPosition(0);
                int programNumber = bitArray.readBits(16);
                bitArray.skipBits(3);
                // Program number 0 points at network information rather than a program map, so its
                // PID bits are skipped and no reader is added.
                if (programNumber == 0) {
                    bitArray.skipBits(13);
                    continue;
                }
                int pid = bitArray.readBits(13);
                // A PID that already has a reader is not registered again and does not raise the
                // table count.
                if (payloadReaders.get(pid) != null) continue;
                payloadReaders.put(pid, new SectionReader(new ProgramTableReader(extractor, pid)));
                // Counts the program tables still to be read, one for each newly registered PID.
                extractor.remainingTables = extractor.remainingTables + 1;
            }
            // The reader for PID 0 stays registered only in mode 2, so later association tables
            // are read only in that mode.
            if (extractor.mode != 2) {
                keepReader = false;
            }
            if (!keepReader) {
                payloadReaders.remove(0);
                return;
            }
            return;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        ((MediaPlayer)this.secondary).setLooping(looping);
    }

    @Override
    public Integer getDuration() {
        Integer duration = ((MediaPlayer)this.secondary).getDuration();
        // MediaPlayer reports -1 when no duration is available, and that is passed on as null.
        return duration.intValue() == -1 ? null : duration;
    }

    @Override
    public void updateContext(AudioContext audioContext) {
        MediaPlayer player = (MediaPlayer)this.secondary;
        player.setAudioAttributes(audioContext.buildAttributes());
        // Audio attributes are applied every time, but the wake mode is set only when stayAwake is
        // on.
        if (!audioContext.stayAwake) {
            return;
        }
        Context context = ((WrappedPlayer)this.primary).plugin.context;
        Context applicationContext = context.getApplicationContext();
        // The player holds a partial wake lock while it plays.
        player.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public void seekTo(int position) {
        ((MediaPlayer)this.secondary).seekTo(position);
    }

    /**
     * Each call builds a new runtime with fresh clocks. The uploader is taken from primary's
     * provider now, while secondary's provider is passed on unresolved.
     */
    @Override
    public Object get() {
        DefaultStrategy eventClock = new DefaultStrategy(0);
        DefaultHandler uptimeClock = new DefaultHandler(29);
        Object uploader = ((Provider)this.primary).get();
        Provider initializerProvider = (Provider)this.secondary;
        DefaultScheduling scheduling = DefaultScheduling.INSTANCE;
        return new TransportRuntime(eventClock, uptimeClock, scheduling, (Uploader)uploader, initializerProvider);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        ((MediaPlayer)this.secondary).setVolume(leftVolume, rightVolume);
    }

    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
        // Arrays of up to 1024 frames are returned unchanged.
        if (elements.length <= 1024) {
            return elements;
        }
        StackTraceTrimmer[] trimmers = (StackTraceTrimmer[])this.primary;
        int n = 0;
        StackTraceElement[] trimmed = elements;
        // The bound of 1 means only the first trimmer in primary is tried. If its result is still
        // over 1024 frames, the DefaultStrategy in secondary trims further; for example, 2000
        // frames trimmed to 1500 go on to the strategy.
        while (n < 1) {
            StackTraceTrimmer trimmer = trimmers[n];
            if (trimmed.length <= 1024) break;
            trimmed = trimmer.trimStackTrace(elements);
            ++n;
        }
        if (trimmed.length > 1024) {
            return ((DefaultStrategy)this.secondary).trimStackTrace(trimmed);
        }
        return trimmed;
    }

    @Override
    public void onListen(EventSink eventSink) {
        // Primary holds the sink from onListen until onCancel clears it.
        this.primary = eventSink;
    }

    @Override
    public void onObtainBounds() {
        BufferedStream stream = (BufferedStream)this.primary;
        // The update runs under the stream's monitor, like the stream's other synchronized work.
        synchronized (stream) {
            stream.markLimit = stream.buf.length;
            return;
        }
    }

    @Override
    public void onDecodeComplete(Bitmap bitmap, BitmapPool pool) {
        try {
            // Secondary wraps the decode input and keeps any IOException raised while reading,
            // rather than throwing it then.
            IOException exception = ((util.ExceptionCatchingStream)this.secondary).exception;
            if (exception != null) {
                if (bitmap != null) {
                    // The decoded bitmap goes back to the pool before the error is thrown, so its
                    // memory can be reused even though the result is dropped.
                    pool.put(bitmap);
                }
                throw exception;
            }
        } catch (Throwable thrown) {
            // The catch also receives the IOException thrown just above and passes it on
            // unchanged. The outer throw is there only for the compiler, since rethrow itself
            // throws.
            throw rethrow(thrown);
        }
    }

    @Override
    public void setSource(Source source) {
        // MediaPlayer accepts a new data source only in its idle state, and reset returns it there
        // from any state.
        this.reset();
        source.setForMediaPlayer((MediaPlayer)this.secondary);
    }

    @Override
    public Object parse(Uri uri, DataSourceStream stream) throws IOException {
        FilterableManifest manifest = (FilterableManifest)((Parser)this.primary).parse(uri, stream);
        List keys = (List)this.secondary;
        // A null or empty key list returns the parsed manifest as is. Otherwise a copy built from
        // those keys is returned.
        if (keys != null && !keys.isEmpty()) {
            return manifest.copy(keys);
        }
        return manifest;
    }

    @Override
    public void onCancel() {
        this.primary = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Secondary tracks the pending share call and primary launches the share; arguments must
        // be a map, or the call throws.
        ShareResultManager manager = (ShareResultManager)this.secondary;
        Object arguments = call.arguments;
        if (arguments instanceof Map) {
            Map argumentMap = (Map)arguments;
            AtomicBoolean completed = manager.completed;
            // If the previous call has completed, the flag is just reset. Otherwise a
            // still-pending callback is answered with the unavailable result, so it is not left
            // waiting when the new one replaces it.
            if (completed.compareAndSet(true, false)) {
                SharePlusPendingIntent.result = "";
                completed.set(false);
            } else {
                MethodResultWrapper previous = manager.callback;
                if (previous != null) {
                    previous.success("dev.fluttercommunity.plus/share/unavailable");
                }
                SharePlusPendingIntent.result = "";
                completed.set(false);
            }
            // The new result is stored before launching, so whatever completes the share can
            // answer this call.
            manager.callback = (MethodResultWrapper)result;
            try {
                if (Objects.equals(call.method, "share")) {
                    ShareLauncher launcher = (ShareLauncher)this.primary;
                    launcher.share(argumentMap);
                } else {
                    ((MethodResultWrapper)result).notImplemented();
                    return;
                }
            }
            catch (Throwable throwable) {
                // On failure the call is marked completed and its callback dropped, so the next
                // call does not answer it a second time; the caller gets a "Share failed" error.
                manager.completed.set(true);
                manager.callback = null;
                String message = throwable.getMessage();
                ((MethodResultWrapper)result).error("Share failed", message, throwable);
                return;
            }
        } else {
            throw new IllegalArgumentException("Map arguments expected");
        }
    }

    @Override
    public DataSource createDataSource() {
        // Each call wraps a new HTTP data source from the factory in secondary, using the
        // application context stored in primary.
        return new DefaultDataSource((Context)this.primary, ((HttpDataSourceFactory)this.secondary).createDataSource());
    }

    @Override
    public boolean isLiveStream() {
        // An unknown duration (null) or a duration of 0 counts as live. Example: a player that
        // reports -1 gives null here, so the stream is treated as live.
        Integer duration = this.getDuration();
        if (duration != null) {
            if (duration == 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void setRate(float rate) {
        MediaPlayer player = (MediaPlayer)this.secondary;
        // Only the speed is changed on the current params, so other playback settings are kept. On
        // a prepared player a nonzero speed also starts playback.
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(rate));
    }

    @Override
    public void release() {
        MediaPlayer mediaPlayer = (MediaPlayer)this.secondary;
        // Resetting first stops playback and drops the data source before the native player is
        // freed.
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        ((MediaPlayer)this.secondary).reset();
    }

    @Override
    public Integer getCurrentPosition() {
        return ((MediaPlayer)this.secondary).getCurrentPosition();
    }

    @Override
    public void start() {
        // Playback starts by applying the rate held by the WrappedPlayer in primary, relying on
        // setRate to begin playing.
        this.setRate(((WrappedPlayer)this.primary).rate);
    }

    @Override
    public void stop() {
        ((MediaPlayer)this.secondary).stop();
    }

    @Override
    public Task then(Object object) {
        // The argument says whether sending is allowed. False deletes every cached report and
        // completes the handled signal; true sends the cached reports.
        Boolean enabled = (Boolean)object;
        CrashController controller = (CrashController)this.secondary;
        if (!enabled.booleanValue()) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
            }
            FileStore fileStore = controller.fileStore;
            ReportFileFilter filter = CrashController.crashFileFilter;
            // Only files in the root directory that match the crash filter are removed there,
            // while the three report directories below are emptied in full.
            for (File file : FileStore.toList(fileStore.rootDir.listFiles(filter))) {
                file.delete();
            }
            FileStore reportStore = controller.sessionReporter.reportStore.fileStore;
            ReportPersistence.deleteFiles(FileStore.toList(reportStore.reportsDir.listFiles()));
            ReportPersistence.deleteFiles(FileStore.toList(reportStore.priorityReportsDir.listFiles()));
            ReportPersistence.deleteFiles(FileStore.toList(reportStore.nativeReportsDir.listFiles()));
            // Completing this task signals that the cached reports were handled even though none
            // were sent.
            controller.reportsHandled.setResult(null);
            return Tasks.forResult(null);
        }
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
        }
        DataCollectionArbiter arbiter = controller.dataCollectionArbiter;
        if (!enabled.booleanValue()) {
            throw new IllegalStateException("An invalid data collection token was used.");
        }
        // Completing the data collection task first lets work waiting on that permission go ahead.
        // The send then runs on the worker's executor once the task in primary succeeds.
        arbiter.dataCollectionTask.setResult(null);
        return ((ResultTask)this.primary).onSuccessTask(controller.worker.executor, new DispatchingCallback(this, 23));
    }

    @Override
    public Parser createDefaultPlaylistParser() {
        // Each parser from the factory in primary is wrapped in a new holder with the same key
        // list, so its parse output is filtered the same way.
        return new SessionHolder(((PlaylistParserFactory)this.primary).createDefaultPlaylistParser(), (List)this.secondary);
    }

    @Override
    public Parser createPlaylistParser(MultivariantPlaylist multivariantPlaylist, MediaPlaylist previousPlaylist) {
        return new SessionHolder(((PlaylistParserFactory)this.primary).createPlaylistParser(multivariantPlaylist, previousPlaylist), (List)this.secondary);
    }

    /**
     * After this, postCallback and videoSizeChanged post nothing, because they check primary for
     * null.
     */
    public void clearReferences() {
        this.primary = null;
        this.secondary = null;
    }

    public void postCallback(DecoderCounters counters) {
        // takes the counters' monitor so their latest values are visible to the handler thread
        synchronized (counters) {
        }
        // Primary holds the handler for the callback thread; when it is null, no callback is
        // posted.
        Handler handler = (Handler)this.primary;
        if (handler != null) {
            handler.post(new CallbackRunnable(this, counters, 1));
        }
    }

    /**
     * Posts the new size to the listener in secondary on the handler in primary, as kind 11 of
     * DispatchTask; nothing is posted once clearReferences has set primary to null.
     */
    public void videoSizeChanged(VideoSize size) {
        Handler handler = (Handler)this.primary;
        if (handler != null) {
            handler.post(new DispatchTask(this.secondary, size, 11));
        }
    }

    /**
     * A bucket name is added to the order list only once, so the first registration fixes its
     * place. The returned list is the one stored in the map, so entries the caller adds to it are
     * part of the registry.
     */
    public synchronized List getOrAddList(String bucket) {
        if (!((ArrayList)this.secondary).contains(bucket)) {
            ((ArrayList)this.secondary).add(bucket);
        }
        List list = (List)((HashMap)this.primary).get(bucket);
        if (list == null) {
            list = new ArrayList<DecoderEntry>();
            ((HashMap)this.primary).put(bucket, list);
        }
        return list;
    }

    /**
     * Walks the buckets in registration order and collects each resource class that can be
     * produced from dataClass and assigned to resourceClass. Each class is collected once, even
     * when several entries produce it.
     */
    public synchronized ArrayList collectMatchingTypes(Class dataClass, Class resourceClass) {
        ArrayList result = new ArrayList();
        ArrayList buckets = (ArrayList)this.secondary;
        // The loop and getOrAddList use the same monitor, so the bucket list cannot change during
        // the walk.
        int size = buckets.size();
        int index = 0;
        while (index < size) {
            Object bucket = buckets.get(index);
            ++index;
            List entries = (List)((HashMap)this.primary).get((String)bucket);
            if (entries == null) {
                continue;
            }
            for (DecoderEntry entry : (List<DecoderEntry>)entries) {
                // Example: an entry from InputStream to Bitmap matches a query with
                // FileInputStream and Object, because FileInputStream is an InputStream and Bitmap
                // is an Object.
                if (entry.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.resourceClass)
                        && !result.contains(entry.resourceClass)) {
                    result.add(entry.resourceClass);
                }
            }
        }
        return result;
    }

    /**
     * At the call site T is inferred as RuntimeException, so callers need not declare the checked
     * type. Because of erasure the cast is unchecked and the original throwable is thrown
     * unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
