/*
 * A single instance, published in a static field as soon as its constructor starts, hands out the
 * app-wide stores, the one User object, the repository, and config and settings reads, many under
 * several alias getters. The constructor's order matters: the settings store opens before the user
 * is loaded from it, and the repository exists before ConfigManager.load asks it for the config.
 * Background work goes to one daemon thread, and runOnMainThread runs a task at once or posts it
 * to the main looper.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import flipboard.model.CommentaryResult;
import flipboard.util.LauncherShortcutManager;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The app's service hub, created once by the Application: it holds the app context, the
 * signed-in user with their sections and magazines, the server config and the settings.
 */
public class FlipboardManager {
    /**
     * Null until the constructor runs; services such as ConfigManager and ContentCacheFragment
     * reach the app through it.
     */
    public static FlipboardManager instance;
    /** Set only by a test's own call, to keep experiment bucketing out of a run. */
    public static boolean skipExperiments;

    private final Context appContext;
    private final Repository repository;
    private final SectionStore sectionStore = new SectionStore();
    private final ItemStore itemStore = new ItemStore();
    private final Settings settings = new Settings();
    private final Analytics analytics = new Analytics();
    private final AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * One daemon thread: tasks run one at a time in submission order, and the thread does not hold
     * up the runtime's exit.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "background");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final User user;
    private String launchSource;

    public FlipboardManager(Context context) {
        // The application context, so holding it here does not keep an activity alive.
        appContext = context.getApplicationContext();
        // Set before the services below run, since ConfigManager.load reads the repository through
        // this field.
        instance = this;
        AppPreferences.init(appContext);
        repository = new Repository();
        // Needs AppPreferences.init above, as it loads from that store.
        user = User.load(AppPreferences.preferences);
        ConfigManager.load();
    }

    public static FlipboardManager getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context appContext() {
        return appContext;
    }

    public Repository getRepository() {
        return repository;
    }

    public User getUser() {
        return user;
    }

    /** The user's own data (magazines, sections) as the user service answers it. */
    public User userService() {
        return user;
    }

    /** Takes the server's answer for the user (after a sign-in or an account change). */
    public void setUser(User fresh) {
        // The user field is final, so every update changes the one User object in place and every
        // holder of it sees the change.
        user.update(fresh);
    }

    /** Signs in under a user name; the user then has that account's sections and magazines. */
    public Observable<User> signIn(String username) {
        // Runs only when the returned observable is subscribed; each answer updates the user and
        // then the launcher icon state.
        return repository.login(username).doOnNext(fresh -> {
            user.update(fresh);
            LauncherShortcutManager.updateLauncherIconState();
        });
    }

    public boolean isSignedIn() {
        // Signed in means only that the user has a uid.
        return user.getUid() != null;
    }

    public boolean isAnonymous() {
        return user.isAnonymous();
    }

    public String currentUserId() {
        return user.getUid();
    }

    public Section getSection(String id) {
        // A null id returns null without asking the user.
        return id == null ? null : user.getSection(id);
    }

    public SectionStore getSectionStore() {
        return sectionStore;
    }

    public SectionStore getSectionManager() {
        return sectionStore;
    }

    public SectionStore getSectionListManager() {
        return sectionStore;
    }

    public ItemStore getItemStore() {
        return itemStore;
    }

    public ItemStore getSocialRegistry() {
        return itemStore;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public AudioPlayer getAudioManager() {
        return audioPlayer;
    }

    public AudioPlayer audioPlayer() {
        return audioPlayer;
    }

    public ConfigSetting getConfig() {
        return ConfigManager.getConfig();
    }

    public Settings getSettings() {
        return settings;
    }

    public SharedPreferences getSharedPreferences() {
        return AppPreferences.preferences;
    }

    public SharedPreferences getSharedPrefs() {
        return AppPreferences.preferences;
    }

    public SharedPreferences prefs() {
        return AppPreferences.preferences;
    }

    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public void setLaunchSource(String source) {
        launchSource = source;
    }

    public String getLaunchSource() {
        return launchSource;
    }

    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        // An empty string when the package info or its version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public long getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.getLongVersionCode();
    }

    private PackageInfo packageInfo() {
        try {
            // Any exception from the lookup becomes null.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isDebugBuild() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDeveloperMode() {
        // Debuggable builds are always in developer mode; other builds only when the stored
        // developer flag is true.
        return isDebugBuild() || AppPreferences.preferences.getBoolean("pref_key_developer_mode", false);
    }

    /** The briefing build runs under another package than this reader's and hands the full reader on. */
    public boolean isBriefingMode() {
        // True for any package name other than the one compared here.
        return !"app.newsreader".equals(appContext.getPackageName());
    }

    public boolean isBriefingPlus() {
        return isBriefingMode() && getConfig().briefingPlus;
    }

    public boolean isLargeScreen() {
        // A smallest width of 600 dp or more counts as large: 600 does, 599 does not.
        return appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The developer screen's application mode override wins over the screen size. */
    public boolean isTablet() {
        // Stored "Tablet" forces true and "Phone" false; any other value, or none, falls back to
        // the screen size.
        String mode = AppPreferences.preferences.getString("pref_app_mode_override", null);
        if ("Tablet".equals(mode)) return true;
        if ("Phone".equals(mode)) return false;
        return isLargeScreen();
    }

    public boolean isRestrictedMode() {
        return getConfig().restrictedMode;
    }

    public boolean isNglToggleHidden() {
        return getConfig().hideNglToggle;
    }

    public boolean nglEnabledByDefault() {
        return getConfig().nglEnabledByDefault;
    }

    public boolean isExperimentsOptedOut() {
        return AppPreferences.preferences.getBoolean("pref_key_opt_out_experiments", false);
    }

    public boolean isExperimentsDisabled() {
        return getConfig().experimentsDisabled;
    }

    public boolean experimentOverridesEnabled() {
        return isDeveloperMode();
    }

    public boolean isRestrictedFromExperiments() {
        return isRestrictedMode();
    }

    public boolean isIneligibleForExperiments() {
        // Ineligible if either the user opted out or the server config disables experiments.
        return isExperimentsOptedOut() || isExperimentsDisabled();
    }

    public void executeInBackground(Runnable task) {
        background.execute(task);
    }

    public void runOnMainThread(Runnable task) {
        // On the main thread the task runs before this returns; from another thread it is queued
        // and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Fetches the commentary (metrics, likes) of the given items; the callback gets each answer. */
    public void fetchCommentary(List<String> ids, Consumer<CommentaryResult.Item> callback) {
        // Each item of an answer goes to the callback in order; on a failure only a log line is
        // written and the callback is not called.
        repository.commentary(ids).subscribe(items -> {
            for (CommentaryResult.Item item : items) {
                callback.accept(item);
            }
        }, error -> ServiceLogger.log.printf("commentary failed: %s", error));
    }

    /** Drops the loaded items of every known section and the item cache. */
    public void clearCache() {
        itemStore.clear();
        // Every section the store knows drops its loaded items, besides the shared item store.
        for (Section section : sectionStore.all()) {
            section.clearItems();
        }
    }

    /** Reloads the user's sections and magazines from the server. */
    public void reloadSections() {
        String uid = user.getUid(); // an answer for a user who has since signed in or out is stale
        // Objects.equals also matches two null uids, so an answer still applies while the user
        // stays without a uid.
        repository.userState().subscribe(fresh -> { if (java.util.Objects.equals(uid, user.getUid())) user.update(fresh); },
                error -> ServiceLogger.log.printf("user sections failed: %s", error));
    }

    /** Signs out: forgets the user and starts the app again as an anonymous user. */
    public void resetAccount(Activity activity) {
        // Order: cached items go first, then the user becomes anonymous and the sections reload
        // for that anonymous state.
        clearCache();
        user.update(User.anonymous());
        reloadSections();
        if (activity != null) {
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            if (intent != null) {
                // NEW_TASK with CLEAR_TASK drops the existing task so the app starts over from its
                // launch activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
            // Finished even when no launch intent is found.
            activity.finish();
        }
    }
}
