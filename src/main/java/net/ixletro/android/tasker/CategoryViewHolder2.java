/*
 * Caches the child views of one category row so CategoryAdapter2 avoids repeated findViewById on
 * recycled rows.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CategoryViewHolder2
{

    CategoryViewHolder2(CategoryAdapter2 categoryadapter2)
    {
        outerinstance = categoryadapter2;
    }

    TextView nameText;
    TextView countText;
    ImageView iconView;
    LinearLayout listItem;
    final CategoryAdapter2 outerinstance;
}
