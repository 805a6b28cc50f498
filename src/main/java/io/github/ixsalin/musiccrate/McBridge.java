/*
 * Exposes Android platform state and actions to the engine as plain strings, ints and arrays:
 * permission prompts and their status, MediaStore audio listings and change tokens, network,
 * battery, storage, output route, motion settings, and microphone capture fed into McNative. Calls
 * that need a window go through the activity stored weakly by attach, run on its UI thread, and
 * report false or "ask" when no activity is attached. Prompt answers are recorded in the
 * "music-crate" shared preferences so status methods can tell a never-shown prompt from a refused
 * one, and volatile flags let callers poll whether a prompt was answered. Session JSON is parsed
 * on the caller's thread, then applied on the main looper, where it updates McSession, the player
 * and the notifier, and flushes queued calls once the state is active.
 */
package io.github.ixsalin.musiccrate;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import unnamed.EdgeToEdge;
import unnamed.LifecycleState;
import unnamed.MusicPlayTask;
import unnamed.NightDetector;
import unnamed.Notifier;
import unnamed.PendingCall;
import unnamed.SystemBarStyle;

/** Bridge to platform capabilities, permission prompts and the activity's window. */
public final class McBridge {
  /**
   * Singleton instance; the static entry points reach the private helpers through it, and
   * multicast synchronizes on it.
   */
  public static final McBridge INSTANCE = new McBridge();

  /**
   * The same string is used to request the permission, to check it and to query its rationale.
   */
  private static final String LOCAL_NETWORK = "android.permission.ACCESS_LOCAL_NETWORK";

  /**
   * Weak so a destroyed activity can be collected; every read null-checks get(), and volatile lets
   * engine threads see the latest attach.
   */
  private static volatile WeakReference<MainActivity> activity;

  private McBridge() {}

  /**
   * Every "*_asked" flag lives in this one private preferences file, so the flags outlive the
   * process and a later status call can tell an already-shown prompt from one never shown.
   */
  private SharedPreferences prefs(Context c) {
    return c.getSharedPreferences("music-crate", Context.MODE_PRIVATE);
  }

  /**
   * Delay between the first play command and the notification prompt; the posted check re-reads
   * the session when it fires.
   */
  private static final long NOTIFICATIONS_ASK_AFTER_MS = 1500L;

  /**
   * Handler on the main looper, built on the first getMain call and reused for every later post.
   */
  private static final Lazy<Object> main = LazyKt.lazy(new MusicPlayTask(0));

  private Handler getMain() {
    return (Handler) main.getValue();
  }

  /**
   * Blocks askNotificationsOnFirstPlay from posting a second delayed prompt while one is pending;
   * cleared when the posted check gives up or the prompt is answered.
   */
  private static boolean asking = false;

  /**
   * Returns true once the prompt is queued, not when access is granted; callers poll
   * localNetworkAnswered to learn when the user responded. Below API 37 nothing is asked and false
   * is returned.
   */
  public static final boolean askLocalNetwork(Context ctx) {
    if (android.os.Build.VERSION.SDK_INT < 37) {
      return false;
    }
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null) {
      return false;
    }
    // Cleared before the prompt is queued so a poll right after this call can't see the answer
    // from an earlier prompt.
    localNetworkAnswered = false;
    a.runOnUiThread(
        () ->
            a.askPermissions(
                new String[] {LOCAL_NETWORK},
                granted -> {
                  // Recorded whatever the outcome, so localNetworkAccess can tell a refusal from a
                  // prompt that was never shown.
                  INSTANCE.prefs(ctx).edit().putBoolean("local_network_asked", true).apply();
                  localNetworkAnswered = true;
                  return Unit.INSTANCE;
                }));
    return true;
  }

  /**
   * Same flow as askLocalNetwork for RECORD_AUDIO, without an API gate; poll micAnswered for
   * completion.
   */
  public static final boolean askMic(Context ctx) {
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null) {
      return false;
    }
    micAnswered = false;
    a.runOnUiThread(
        () ->
            a.askPermissions(
                new String[] {Manifest.permission.RECORD_AUDIO},
                granted -> {
                  INSTANCE.prefs(ctx).edit().putBoolean("mic_asked", true).apply();
                  micAnswered = true;
                  return Unit.INSTANCE;
                }));
    return true;
  }

  /**
   * Queues the read-audio prompt; no answered flag is reset or set here, so the result is seen
   * only through audioAccess.
   */
  public static final boolean askAudio(Context ctx) {
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null) {
      return false;
    }
    a.runOnUiThread(
        () ->
            a.askPermissions(
                new String[] {INSTANCE.audioPermission()},
                granted -> {
                  INSTANCE.prefs(ctx).edit().putBoolean("audio_asked", true).apply();
                  return Unit.INSTANCE;
                }));
    return true;
  }

  /**
   * READ_MEDIA_AUDIO on API 33 and later, READ_EXTERNAL_STORAGE before; every audio check and
   * request goes through this so they always name the same permission.
   */
  private final String audioPermission() {
    return android.os.Build.VERSION.SDK_INT >= 33
        ? "android.permission.READ_MEDIA_AUDIO"
        : "android.permission.READ_EXTERNAL_STORAGE";
  }

  /**
   * Returns "granted", "ask" or "blocked". The rationale query is false both before the first
   * request and after a permanent refusal, so it is consulted only once "audio_asked" is set:
   * refused once gives rationale true and "ask"; refused with no further prompts gives "blocked".
   */
  public static final String audioAccess(Context ctx) {
    if (ctx.checkSelfPermission(INSTANCE.audioPermission())
        == PackageManager.PERMISSION_GRANTED) {
      return "granted";
    }
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null) {
      return "ask";
    }
    boolean asked = INSTANCE.prefs(ctx).getBoolean("audio_asked", false);
    if (!asked) {
      return "ask";
    }
    return a.shouldShowRequestPermissionRationale(INSTANCE.audioPermission())
        ? "ask"
        : "blocked";
  }

  /** Local-network permission state: granted, ask, denied, or blocked (OS level). */
  public static final String localNetworkAccess(Context ctx) {
    // Below API 37 the code treats local-network access as granted without any check.
    if (android.os.Build.VERSION.SDK_INT < 37) {
      return "granted";
    } else if (ctx.checkSelfPermission(LOCAL_NETWORK) == PackageManager.PERMISSION_GRANTED) {
      return "granted";
    } else {
      MainActivity a = activity != null ? activity.get() : null;
      if (a == null) {
        return "ask";
      } else if (!INSTANCE.prefs(ctx).getBoolean("local_network_asked", false)) {
        return "ask";
      } else {
        // Unlike audioAccess and micAccess, a refusal the system would still re-prompt for is
        // reported as "denied" rather than "ask".
        return a.shouldShowRequestPermissionRationale(LOCAL_NETWORK) ? "denied" : "blocked";
      }
    }
  }

  /**
   * Written from the prompt callback and read by engine polls; volatile makes the write visible
   * across threads.
   */
  private static volatile boolean localNetworkAnswered = false;

  /** True once the local-network prompt has been answered. */
  public static final boolean localNetworkAnswered(Context ctx) {
    return localNetworkAnswered;
  }

  /** Paths of music files (null without read permission). */
  public static final String[] listAudio(Context ctx)
      throws IOException, IllegalAccessException, InvocationTargetException {
        // Returns null without permission, whereas spokenAudio returns an empty array, so callers
        // can tell "not allowed" from "no files".
        if (ctx.checkSelfPermission(INSTANCE.audioPermission()) != PackageManager.PERMISSION_GRANTED)
            return null;
        ArrayList<String> items = new ArrayList<>();
        // Only the DATA column, the file path, is requested from the external audio collection.
        Uri collection = MediaStore.Audio.Media.getContentUri("external");
        Cursor c = ctx.getContentResolver().query(
                collection, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " IS NULL OR " + MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null, null);
        if (c != null) {
            try {
                // Rows with a null path are skipped, so the result can be shorter than the
                // cursor's row count.
                while (c.moveToNext()) {
                    String data = c.getString(0);
                    if (data != null) items.add(data);
                }
            } catch (Throwable e) {
                // On failure the cursor is closed through CloseableKt.closeFinally with the error,
                // then the error is rethrown; on success it is closed after the loop.
                CloseableKt.closeFinally(c, e);
                throw e;
            }
            c.close();
        }
        return items.toArray(new String[0]);
    }

  /** Paths of spoken audio (is_podcast or is_audiobook); empty without read permission. */
  public static final String[] spokenAudio(Context ctx)
      throws IOException, IllegalAccessException, InvocationTargetException {
        if (ctx.checkSelfPermission(INSTANCE.audioPermission()) != PackageManager.PERMISSION_GRANTED)
            return new String[0];
        ArrayList<String> items = new ArrayList<>();
        Uri collection = MediaStore.Audio.Media.getContentUri("external");
        Cursor c = ctx.getContentResolver().query(
                collection, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_PODCAST + " != 0 OR " + MediaStore.Audio.Media.IS_AUDIOBOOK + " != 0",
                null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String data = c.getString(0);
                    if (data != null) items.add(data);
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(c, e);
                throw e;
            }
            c.close();
        }
        return items.toArray(new String[0]);
    }

  /**
   * Reset by askMic before its prompt and set by the prompt callback; volatile for cross-thread
   * polling.
   */
  private static volatile boolean micAnswered = false;

  /** Active-network metadata: comma transports + "|" + operator name. */
  public static final String network(Context ctx) {
    ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
    if (cm == null) {
      return "|";
    }
    Network net = cm.getActiveNetwork();
    NetworkCapabilities caps = net != null ? cm.getNetworkCapabilities(net) : null;
    if (caps == null) {
      return "|";
    }
    ArrayList<String> transports = new ArrayList<>();
    // Transports are tested in a fixed order, so the joined list is stable across calls.
    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
      transports.add("wifi");
    }
    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
      transports.add("cellular");
    }
    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
      transports.add("ethernet");
    }
    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
      transports.add("vpn");
    }
    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
      transports.add("bluetooth");
    }
    String operator = "";
    // The operator name is looked up only on cellular; any exception from the telephony lookup
    // leaves it empty.
    if (transports.contains("cellular")) {
      try {
        TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
        String op = tm != null ? tm.getNetworkOperatorName() : null;
        operator = op != null ? op : "";
      } catch (Exception ignored) {
      }
    }
    // Pipes in the operator name become spaces so the single "|" separator stays unambiguous when
    // the caller splits the string.
    return CollectionsKt.joinToString(transports, ",", "", "", -1, "...", null)
        + "|"
        + StringsKt.replace(operator, "|", " ", false);
  }

  /** Android's reduce-motion / battery-saver signals: [motionScale percent, batterySaver 0|1]. */
  public static final int[] motion(Context ctx) {
    // -1 in either slot means that signal couldn't be read.
    int scale = -1;
    int saver = -1;
    try {
      // The animator scale is multiplied by 100 and truncated: 1.0 gives 100, 0.5 gives 50,
      // animations off gives 0; a missing setting defaults to 1.0, so 100.
      scale =
          (int)
              (Settings.Global.getFloat(
                      ctx.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f)
                  * 100);
    } catch (Exception ignored) {
    }
    PowerManager pm = ctx.getSystemService(PowerManager.class);
    if (pm != null) {
      saver = pm.isPowerSaveMode() ? 1 : 0;
    }
    return new int[] {scale, saver};
  }

  /** device_name Global setting falling back to manufacturer and Build.MODEL. */
  public static final String deviceName(Context ctx) {
        // Any exception reading the setting is swallowed and falls through to the build-property
        // name.
        String name = null;
        try {
            name = Settings.Global.getString(ctx.getContentResolver(), "device_name");
        } catch (Exception e) {
        }
        // A set, non-blank device_name wins and is returned trimmed.
        if (name != null && !StringsKt.isBlank(name)) {
            return StringsKt.trim(name).toString();
        }
        String model = Build.MODEL;
        model = model != null ? StringsKt.trim(model).toString() : null;
        if (model == null) model = "";
        String make = Build.MANUFACTURER;
        make = make != null ? StringsKt.trim(make).toString() : null;
        if (make == null) make = "";
        // No model gives ""; a model without a maker is returned alone.
        if (model.length() == 0) return "";
        if (make.length() == 0) return model;
        String ml = model.toLowerCase(Locale.ROOT);
        String mk = make.toLowerCase(Locale.ROOT);
        // The maker is prefixed only when the model doesn't already start with it, ignoring case:
        // maker "Foo" with model "foo X1" gives "foo X1", with model "X1" gives "Foo X1".
        return ml.startsWith(mk) ? model : (make + ' ' + model);
    }

  /**
   * Loop condition of the pump thread; clearing it is how micStop ends capture.
   */
  private static volatile boolean micOn = false;
  /**
   * The running pump thread, joined and cleared by micStop.
   */
  private static volatile Thread micThread = null;
  /** Human label of the active capture source ("voice recognition"/"unprocessed"). */
  private static volatile String micSourceName = "";

  /** Label of the source the mic capture last started with. */
  public static final String micSource(Context ctx) {
    // Set by micStart before the rate check, so it holds the chosen label even when that start
    // then failed, and micStop leaves it in place.
    return micSourceName;
  }

  /** Permission posture: checkSelfPermission(RECORD_AUDIO) semantics — granted|blocked|ask. */
  public static final String micAccess(Context ctx) {
    // Same decision as audioAccess for RECORD_AUDIO: "ask" without an activity or before the first
    // prompt, then the rationale query separates "ask" from "blocked".
    if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED) return "granted";
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null) return "ask";
    if (!INSTANCE.prefs(ctx).getBoolean("mic_asked", false)) return "ask";
    return a.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
        ? "ask" : "blocked";
  }

  /** True once the microphone prompt has been answered. */
  public static final boolean micAnswered(Context ctx) {
    return micAnswered;
  }

  /** Starts 48 kHz mono float capture from the unprocessed source when the device supports it,
   *  the voice recognition source otherwise. Returns the sample rate, or -1 (no permission),
   *  -2 (no microphone), -3 (capture failed). */
  public static final int micStart(Context ctx) {
        // Each failure exits with its own code before any recorder exists, so only the later paths
        // need cleanup.
        if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
            return -1;
        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))
            return -2;
        // A capture already running is stopped first, so at most one pump thread reads at a time.
        micStop();
        AudioManager am = ctx.getSystemService(AudioManager.class);
        // The property is a string; only the exact "true" selects UNPROCESSED, and a missing
        // AudioManager or a null property falls back to VOICE_RECOGNITION.
        boolean unprocessed =
                "true".equals(am != null ? am.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED) : null);
        int source = unprocessed ? MediaRecorder.AudioSource.UNPROCESSED : MediaRecorder.AudioSource.VOICE_RECOGNITION;
        micSourceName = unprocessed ? "unprocessed" : "voice recognition";
        int rate = 48000;
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT);
        // A non-positive minimum means this rate, channel and encoding can't be captured.
        if (min <= 0)
            return -3;
        AudioRecord rec;
        try {
            // The buffer is at least rate*2 = 96000 bytes, which with 4-byte float samples is
            // 24000 mono frames, half a second, unless the platform minimum is larger.
            rec = new AudioRecord.Builder()
                    .setAudioSource(source)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(rate)
                            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                            .build())
                    .setBufferSizeInBytes(Math.max(min, rate * 2))
                    .build();
        } catch (SecurityException e) {
            // Permission revoked between the check and the build is reported the same as having
            // none.
            return -1;
        } catch (Exception e) {
            return -3;
        }
        // The builder can return a recorder that failed to initialize; it is released so its
        // native resources aren't held.
        if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
            rec.release();
            return -3;
        }
        try {
            rec.startRecording();
        } catch (Exception e) {
            rec.release();
            return -3;
        }
        // Set before the thread starts so the loop's first check sees true.
        micOn = true;
        micThread = new Thread(() -> pumpMicSamples(rate, rec), "mc-tune-mic");
        micThread.start();
        return rate;
    }

  /**
     * Reads 20 ms blocks into McNative.micSamples until stopped or a read fails, then stops and
     * releases the AudioRecord.
     */
    private static void pumpMicSamples(int rate, final android.media.AudioRecord rec) {
        // 48000 / 50 = 960 frames, 20 ms; the same array is reused for every read, so only its
        // first "read" entries are valid on each McNative.micSamples call.
        int frames = rate / 50;
        float[] buf = new float[frames];
        try {
            while (micOn) {
                // Blocks until frames arrive; a negative count is an error code and ends the loop,
                // with the finally block releasing the recorder.
                int read = rec.read(buf, 0, frames, AudioRecord.READ_BLOCKING);
                if (read < 0) {
                    return;
                }
                // micOn is re-checked after the blocking read so no samples are delivered once
                // micStop has cleared it.
                if (read > 0 && micOn) {
                    McNative.micSamples(buf, read);
                }
            }
        } finally {
            // Only the pump thread stops and releases the recorder; micStop never touches it.
            rec.stop();
            rec.release();
        }
    }

  /**
   * Clears the flag, waits up to 500 ms for the pump to finish its current 20 ms read and release
   * the recorder, then drops the thread; if the wait times out the pump still exits at its next
   * flag check. With nothing running only the fields are reset.
   */
  public static final void micStop() {
    micOn = false;
    Thread t = micThread;
    if (t != null) {
      try {
        t.join(500);
      } catch (InterruptedException e) {
        // An interrupt during the wait propagates as the original checked InterruptedException.
        throw rethrow(e);
      }
    }
    micThread = null;
  }

  /** Rethrows a checked exception unchanged without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original exception is thrown unchanged; the RuntimeException
    // return type only lets callers write "throw rethrow(e)".
    throw (T) thrown;
  }

  // Non-reference-counted multicast lock, held while looking for libraries on the network.
  private static WifiManager.MulticastLock multicast = null;

  public static final boolean multicast(Context ctx, boolean hold) {
    // Synchronized on INSTANCE so concurrent hold requests can't both create a lock.
    synchronized (McBridge.INSTANCE) {
      if (hold) {
        // An already held lock is reused, so repeated holds acquire only once; false is returned
        // only when there is no WifiManager.
        if (multicast != null && multicast.isHeld()) return true;
        WifiManager wm = ctx.getApplicationContext().getSystemService(WifiManager.class);
        if (wm == null) return false;
        WifiManager.MulticastLock l = wm.createMulticastLock("music-crate: finding libraries");
        // Not reference-counted, so a single release undoes the acquire regardless of how many
        // holds were requested.
        l.setReferenceCounted(false);
        l.acquire();
        multicast = l;
        return true;
      } else {
        // Release always answers true and clears the field, even when nothing was held.
        if (multicast != null && multicast.isHeld()) multicast.release();
        multicast = null;
        return true;
      }
    }
  }

  public static final boolean wifiHold(Context ctx, boolean hold) {
    // Delegates entirely to WifiHold.setHeld, passing the arguments through with a fixed 2.
    return WifiHold.setHeld(ctx, 2, hold);
  }

  /** Absolute path of the backups folder in the app's external (else internal) files directory. */
  public static final String backupsFolder(Context ctx) {
    File base = ctx.getExternalFilesDir(null);
    // Falls back to internal storage when external files are unavailable; only the path is built,
    // the folder is not created here.
    if (base == null) base = ctx.getFilesDir();
    return new File(base, "backups").getAbsolutePath();
  }

  /** External volumes as "volume:version:count:newestGeneration", comma-joined and sorted by
  volume name. Count and generation are -1 without read permission. */
  public static final String audioGeneration(Context ctx) {
    // Permission is checked once and the result shared by every volume.
    boolean granted =
        ctx.checkSelfPermission(INSTANCE.audioPermission()) == PackageManager.PERMISSION_GRANTED;
    Set<String> volumes = MediaStore.getExternalVolumeNames(ctx);
    List<String> sorted;
    // Zero or one name needs no ordering; larger sets are sorted so the string doesn't depend on
    // set iteration order and two results can be compared to detect library changes.
    if (volumes.size() <= 1) {
      sorted = CollectionsKt.toList(volumes);
    } else {
      String[] names = volumes.toArray(new String[0]);
      Arrays.sort(names);
      sorted = Arrays.asList(names);
    }
    return CollectionsKt.joinToString(
        sorted,
        ",",
        "",
        "",
        -1,
        "...",
        (it) -> describeVolumeGeneration(granted, ctx, it));
  }

  /**
   * A volume with 12 tracks whose highest modified generation is 345 gives "name:version:12:345";
   * without permission or with a null cursor it gives "name:version:-1:-1".
   */
  private static CharSequence describeVolumeGeneration(boolean granted, Context ctx, String volume) {
    long newest = -1L;
    int count;
    if (granted) {
      Bundle args = new Bundle();
      // Sorted on generation_modified, descending, so the first row holds the
      // highest generation.
      args.putStringArray("android:query-arg-sort-columns", new String[] {"generation_modified"});
      args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
      Cursor c =
          ctx.getContentResolver()
              .query(
                  MediaStore.Audio.Media.getContentUri(volume),
                  new String[] {"generation_modified"},
                  args,
                  null);
      if (c != null) {
        try {
          // The count is taken before moving, so an empty volume gives count 0 with newest left at
          // -1.
          count = c.getCount();
          if (c.moveToFirst()) {
            newest = c.getLong(0);
          }
        } catch (Throwable e) {
          CloseableKt.closeFinally(c, e);
          throw e;
        }
        c.close();
      } else {
        count = -1;
      }
    } else {
      count = -1;
    }
    return volume + ":" + MediaStore.getVersion(ctx, volume) + ":" + count + ":" + newest;
  }

  /** Mounted storage volume paths. */
  public static final String[] volumes(Context ctx) {
    List<StorageVolume> all = ctx.getSystemService(StorageManager.class).getStorageVolumes();
    ArrayList<StorageVolume> mounted = new ArrayList<>();
    for (StorageVolume v : all) {
      // Both read-write and read-only mounted volumes are kept; all other states are dropped.
      if ("mounted".equals(v.getState()) || "mounted_ro".equals(v.getState())) {
        mounted.add(v);
      }
    }
    ArrayList<String> paths = new ArrayList<>();
    for (StorageVolume v : mounted) {
      File dir = v.getDirectory();
      String path = dir != null ? dir.getPath() : null;
      // Mounted volumes without a directory path are skipped.
      if (path != null) {
        paths.add(path);
      }
    }
    return paths.toArray(new String[0]);
  }

  /** Battery state as [plugged 0|1, level, scale, present 0|1]; -1 = unknown.
      Sticky-broadcast read, no receiver registration. */
  public static final int[] battery(Context ctx) {
    // A null receiver registers nothing and just returns the last sticky battery intent, or null
    // when there is none.
    Intent i = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (i == null) return new int[] {-1, -1, -1, -1};
    // Any plug source collapses to 1, unplugged gives 0 and a missing extra -1.
    int plugged = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    // -1 when the extra is absent; the true default is never used because presence is checked
    // first.
    int present = i.hasExtra(BatteryManager.EXTRA_PRESENT)
        ? (i.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) ? 1 : 0) : -1;
    return new int[] {
        plugged < 0 ? -1 : (plugged != 0 ? 1 : 0),
        i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
        i.getIntExtra(BatteryManager.EXTRA_SCALE, -1),
        present,
    };
  }

  /**
   * Returns 1 when metered, 0 when not, and -1 with no connectivity service or no active network.
   */
  public static final int metered(Context ctx) {
    android.net.ConnectivityManager cm =
        ctx.getSystemService(android.net.ConnectivityManager.class);
    if (cm == null) {
      return -1;
    }
    if (cm.getActiveNetwork() == null) {
      return -1;
    }
    return cm.isActiveNetworkMetered() ? 1 : 0;
  }

  /** Route category of an output device type; null for types not treated as outputs. */
  private final String routeKind(int type) {
    // Types not listed return null, which also drops them from the route scan before API 33.
    switch (type) {
      case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
        return "earpiece";
      case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
      case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE:
        return "speaker";
      case AudioDeviceInfo.TYPE_WIRED_HEADSET:
      case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
      case AudioDeviceInfo.TYPE_LINE_ANALOG:
        return "wired";
      case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
      case AudioDeviceInfo.TYPE_BLE_HEADSET:
      case AudioDeviceInfo.TYPE_BLE_SPEAKER:
        return "bluetooth";
      case AudioDeviceInfo.TYPE_HDMI:
      case AudioDeviceInfo.TYPE_HDMI_ARC:
      case AudioDeviceInfo.TYPE_HDMI_EARC:
        return "hdmi";
      case AudioDeviceInfo.TYPE_USB_DEVICE:
      case AudioDeviceInfo.TYPE_USB_ACCESSORY:
      case AudioDeviceInfo.TYPE_USB_HEADSET:
        return "usb";
      default:
        return null;
    }
  }

  /** Preference order of a route; lower wins. */
  private final int routeRank(int type) {
    // Bluetooth 0, wired 1, USB 2, HDMI 3, speaker 4; earpiece and unknown types get 9, so the
    // earpiece is chosen only when nothing else is present.
    String kind = routeKind(type);
    if (kind != null) {
      switch (kind) {
        case "speaker":
          return 4;
        case "usb":
          return 2;
        case "hdmi":
          return 3;
        case "wired":
          return 1;
        case "bluetooth":
          return 0;
        default:
          break;
      }
    }
    return 9;
  }

  /** Current media output as "kind:productName". */
  public static final String outputRoute(Context ctx) {
    // Any exception, a missing AudioManager or no device yields "".
    try {
      AudioManager am = ctx.getSystemService(AudioManager.class);
      if (am == null) return "";
      AudioDeviceInfo d = null;
      if (Build.VERSION.SDK_INT >= 33) {
        // The device the system routes media playback to.
        List<AudioDeviceInfo> route = am.getAudioDevicesForAttributes(
            new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        // The first device of the media routing list is taken as the route.
        d = route.isEmpty() ? null : route.get(0);
      } else {
        // Before API 33: the known output with the best rank (Bluetooth first, earpiece last).
        AudioDeviceInfo[] outs = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        List<AudioDeviceInfo> connected = new ArrayList<>();
        for (AudioDeviceInfo o : outs) {
          if (INSTANCE.routeKind(o.getType()) != null) {
            connected.add(o);
          }
        }
        // Lowest rank wins: with the speaker (4) and a Bluetooth A2DP device (0) both present,
        // Bluetooth is chosen.
        d = connected.stream()
            .min(Comparator.comparingInt(o -> INSTANCE.routeRank(o.getType())))
            .orElse(null);
      }
      if (d == null) return "";
      String kind = INSTANCE.routeKind(d.getType());
      // On the API 33 path the device can be of an unlisted type; its kind is then "other"
      // followed by the numeric type.
      if (kind == null) kind = "other" + d.getType();
      CharSequence pn = d.getProductName();
      // A missing product name yields just "kind:".
      String name = pn != null ? StringsKt.trim(pn.toString()).toString() : null;
      return kind + ':' + (name == null ? "" : name);
    } catch (Exception e) {
      return "";
    }
  }

  public static final boolean moveToBack() {
    // Returns true once queued; the task moves later on the UI thread.
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null) return false;
    a.runOnUiThread(() -> a.moveTaskToBack(true));
    return true;
  }

  /**
   * Opens this app's system details page, where a blocked permission can be enabled; true only
   * means the request was queued.
   */
  public static final boolean openAppSettings(Context ctx) {
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null) {
      return false;
    }
    a.runOnUiThread(
        () ->
            a.startActivity(
                new android.content.Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", a.getPackageName(), null))));
    return true;
  }

  public static final boolean bars(String color, boolean dark) {
        MainActivity a = activity != null ? activity.get() : null;
        if (a == null) return false;
        int c;
        try {
            // The colour is parsed before queuing, so an unparsable string returns false without
            // touching the window.
            c = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return false;
        }
        a.runOnUiThread(() -> {
            // The same style object is passed for both system bars.
            SystemBarStyle sb = dark
                    ? new SystemBarStyle(0, 0, 2, NightDetector.DARK)
                    : new SystemBarStyle(0, 0, 1, NightDetector.LIGHT);
            EdgeToEdge.enable(a, sb, sb);
            a.getWindow().setBackgroundDrawable(new ColorDrawable(c));
        });
        return true;
    }

  public static final boolean haptic(String kind) {
        MainActivity a = activity != null ? activity.get() : null;
        if (a == null) return false;
        // "confirm" and "long" pick those constants; anything else, null included, gives a clock
        // tick.
        int k = "confirm".equals(kind) ? HapticFeedbackConstants.CONFIRM
                : "long".equals(kind) ? HapticFeedbackConstants.LONG_PRESS
                : HapticFeedbackConstants.CLOCK_TICK;
        a.runOnUiThread(() -> a.getWindow().getDecorView().performHapticFeedback(k));
        return true;
    }

  /** Asks for the notification permission once, shortly after the first play command, if the
   *  app is still in front and still playing by then. */
  public final void askNotificationsOnFirstPlay(JSONObject state) {
    // Acts only on API 33 and later and only when this state has "play" set.
    if (android.os.Build.VERSION.SDK_INT < 33 || !state.optBoolean("play")) {
      return;
    }
    MainActivity a = activity != null ? activity.get() : null;
    if (a == null || a.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED) {
      return;
    }
    SharedPreferences prefs = prefs(a);
    // Skips while a delayed prompt is pending or once "notifications_asked" is stored.
    if (asking || prefs.getBoolean("notifications_asked", false)) {
      return;
    }
    // Set before posting, so repeated play states during the wait don't queue further prompts.
    asking = true;
    getMain()
        .postDelayed(
            () -> {
              // Re-checked against the latest McSession.pendingState rather than the state passed in,
              // so pausing within 1500 ms or leaving the foreground cancels the prompt.
              JSONObject current = McSession.pendingState;
              if (current != null
                  && current.optBoolean("play")
                  && a.lifecycleRegistry.state.compareTo(LifecycleState.RESUMED) >= 0) {
                a.askPermissions(
                    new String[] {Manifest.permission.POST_NOTIFICATIONS},
                    granted -> {
                      asking = false;
                      boolean isGranted =
                          a.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                              == PackageManager.PERMISSION_GRANTED;
                      boolean blocked =
                          !isGranted
                              && a.shouldShowRequestPermissionRationale(
                                  Manifest.permission.POST_NOTIFICATIONS);
                      // The flag is stored only for a grant or a rationale-showing refusal;
                      // otherwise it stays unset and a later first play can ask again.
                      if (isGranted || blocked) {
                        prefs.edit().putBoolean("notifications_asked", true).apply();
                      }
                      android.util.Log.i(
                          "music-crate",
                          "notification permission: "
                              + (isGranted ? "granted" : blocked ? "refused" : "not answered"));
                      return Unit.INSTANCE;
                    });
                return;
              }
              // Gave up without prompting; cleared so a later play command can try again.
              asking = false;
            },
            NOTIFICATIONS_ASK_AFTER_MS);
  }

  /** Takes the engine's session state as JSON and applies it on the main thread. */
    public static final void session(String json) {
      final JSONObject state;
      try {
        // Unparsable JSON is dropped without reaching the main thread.
        state = new JSONObject(json);
      } catch (JSONException e) {
        return;
      }
        // Parsing stays on the caller's thread; the apply step is posted so McSession, the player
        // and the notifier are updated only on the main thread.
        INSTANCE.getMain().post(() -> applySession(state));
    }

  private static void applySession(JSONObject state) {
    // Stored before the callbacks so anything they read from McSession.pendingState already sees
    // the new state.
    McSession.pendingState = state;
    final McPlayer p = McSession.player;
    if (p != null) p.apply(state);
    final Notifier n = McSession.notifier;
    if (n != null) {
      n.update(state);
    }
    // Queued calls run only when the state reports active; otherwise they stay queued for a later
    // state.
    if (state.optBoolean("active")) {
      ArrayList<PendingCall> calls = McSession.pendingCalls;
      if (!calls.isEmpty()) {
        // The queue is copied and cleared before running, so a call that queues another
        // PendingCall adds it to the emptied list for the next active state instead of this loop.
        List<PendingCall> pending = CollectionsKt.toList(calls);
        calls.clear();
        for (PendingCall call : pending) {
          call.call();
        }
      }
    }
  }

  /** Remembers the activity that hosts permission prompts and window calls. */
  public final void attach(MainActivity a) {
    // Each call replaces the earlier activity; prompts already queued keep the activity they
    // captured.
    activity = new java.lang.ref.WeakReference<>(a);
  }
}
