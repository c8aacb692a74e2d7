/*
 * Holds one code row's icon, label and container so CodeAdapter2 can rebind recycled rows without
 * lookups.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CodeViewHolder2 {
    final CodeAdapter2 outerinstance;

    CodeViewHolder2(CodeAdapter2 outerinstance)
    {
        this.outerinstance = outerinstance;
    }

    LinearLayout listItem;
    ImageView typeIcon;
    TextView labelText;
}
