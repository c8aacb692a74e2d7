package net.ixletro.android.tasker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Talks to a plugin's edit activity: builds its intent (with this app's name as the breadcrumb),
 * reads the settings bundle it returns, checks it, and stores its blurb and name in the action.
 */
public final class PluginUtils {
    static final String EXTRA_BUNDLE = "net.ixletro.android.tasker.plugin.extra.BUNDLE";
    static final String EXTRA_BLURB = "net.ixletro.android.tasker.plugin.extra.BLURB";
    static final String EXTRA_BREADCRUMB = "net.ixletro.android.tasker.plugin.extra.BREADCRUMB";

    /** Plugin argument positions: settings bundle, blurb, plugin name. */
    private static final int ARG_BUNDLE = 0;
    private static final int ARG_BLURB = 1;

    private PluginUtils() {}

    /**
     * The plugin's edit intent, or null when the plugin isn't installed.
     */
    public static Intent getEditIntent(PackageManager pm, ActionCategory kind, int code, String hostName) {
        Intent intent = ActionAvailability.getEditIntent(kind, code);
        if (intent == null || pm.resolveActivity(intent, 0) == null) {
            return null;
        }
        intent.putExtra(EXTRA_BREADCRUMB, hostName);
        return intent;
    }

    /**
     * The settings bundle of the plugin's result, with the blurb (if any) under EXTRA_BLURB; null
     * when there is none.
     */
    public static Bundle getResultBundle(Intent result) {
        if (result == null) {
            return null;
        }
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        if (bundle != null && result.hasExtra(EXTRA_BLURB)) {
            bundle.putString(EXTRA_BLURB, result.getStringExtra(EXTRA_BLURB));
        }
        return bundle;
    }

    /**
     * A bundle is usable when it is not empty and holds only values the store can keep.
     */
    public static boolean isValid(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }
        BundleArg probe = new BundleArg();
        probe.setBundle(bundle);
        return probe.isValid();
    }

    /**
     * Moves the blurb out of the stored bundle into the blurb argument and fills in the plugin's
     * name.
     */
    public static void processBundle(TaskAction action, int code, ActionCategory kind) {
        Bundle stored = action.getBundleArg(ARG_BUNDLE).getBundle(null, null, null);
        if (stored != null && stored.containsKey(EXTRA_BLURB)) {
            String blurb = stored.getString(EXTRA_BLURB);
            stored.remove(EXTRA_BLURB);
            action.setArgBundle(ARG_BUNDLE, stored);
            action.setArgString(ARG_BLURB, blurb == null ? "" : blurb);
        }
        ActionAvailability.fillMissingArgs(action, code, kind);
    }
}
