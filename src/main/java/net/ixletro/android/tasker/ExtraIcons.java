package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's drawables that are not among ImageSelect's built-in icons, offered by name to icon
 * arguments as well.
 */
public final class ExtraIcons {
    private ExtraIcons() {}

    public static String[] getNames() {
        List builtin = ImageSelect.getBuiltinNames(true, true);
        List<String> names = new ArrayList<String>();
        for (java.lang.reflect.Field f : ImageSelect.drawableFields()) {
            if (!builtin.contains(f.getName())) {
                names.add(f.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
