/*
 * Holder for one row's layout, label and icon views, linked to an ActionSettingsAdapter.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RowViews {
    LinearLayout layout; TextView label; ImageView icon;
    final ActionSettingsAdapter adapter;

    RowViews(final ActionSettingsAdapter a) {
        adapter = a;
    }
};
