/*
 * Wraps a context to ask the package manager whether this app runs as an instant app; get makes a
 * new wrapper on every call.
 */
package wrappers;

import android.content.Context;

public final class PackageChecks {
    private final Context context;

    private PackageChecks(Context context) {
        this.context = context;
    }

    public static PackageChecks get(Context context) {
        return new PackageChecks(context);
    }

    public final boolean isInstant() {
        return context.getPackageManager().isInstantApp();
    }
}
