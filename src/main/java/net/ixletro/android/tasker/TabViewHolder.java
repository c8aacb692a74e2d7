/*
 * Bundles one row's two text views, icon and layout with an ActionAdapter; the constructor sets
 * only the adapter, so the view fields start null.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TabViewHolder {
    final ActionAdapter adapter;
    TextView primaryText;
    TextView secondaryText;
    ImageView icon;
    LinearLayout container;

    TabViewHolder(ActionAdapter aAdapter) {
        this.adapter = aAdapter;
    }
}
