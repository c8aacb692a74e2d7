/*
 * An immutable value holder: the constructor stores the three strings as given, without checks,
 * and each getter returns its field unchanged, with getPackage reading the packageName field.
 */
package net.ixletro.android.tasker;

/**
 * An app activity picked in AppSelectDialog: package, activity class and label.
 */
public final class SelectedApp {
    private final String packageName;
    private final String className;
    private final String label;

    public SelectedApp(String packageName, String className, String label) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
    }

    public String getPackage() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }
}
