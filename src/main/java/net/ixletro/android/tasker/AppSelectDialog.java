package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app picker: the launcher activities of the installed apps, by label, each with its icon.
 */
public class AppSelectDialog extends RadioDialog {
    private final List<SelectedApp> apps = new ArrayList<SelectedApp>();

    public AppSelectDialog(Context context) {
        super(context, HasArgsEdit.TITLE_APP);
    }

    /**
     * Reads the launcher activities again, so apps installed since the last showing appear.
     */
    public void load() {
        PackageManager pm = getContext().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        apps.clear();
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            CharSequence label = ri.loadLabel(pm);
            apps.add(new SelectedApp(ri.activityInfo.packageName, ri.activityInfo.name,
                    label == null ? ri.activityInfo.packageName : label.toString()));
        }
        Collections.sort(apps, new Comparator<SelectedApp>() {
            @Override
            public int compare(SelectedApp a, SelectedApp b) {
                return a.getLabel().compareToIgnoreCase(b.getLabel());
            }
        });
        String[] labels = new String[apps.size()];
        ImageArgIcon[] icons = new ImageArgIcon[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).getLabel();
            icons[i] = new ImageArgIcon();
            icons[i].setPackageAndClass(apps.get(i).getPackage(), apps.get(i).getClassName());
        }
        setItemIcons(labels, icons);
    }

    /**
     * The picked app, or null when the dialog closed without a pick.
     */
    public SelectedApp getSelection() {
        int index = getSelectedIndex();
        return index < 0 || index >= apps.size() ? null : apps.get(index);
    }
}
