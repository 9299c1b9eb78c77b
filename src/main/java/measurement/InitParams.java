/*
 * Immutable pair of a version number and the InitData that came with it.
 */
package measurement;

import com.google.android.gms.internal.measurement.InitData;

public final class InitParams {
    public final long version;

    public final InitData initData;

    public InitParams(long version, InitData initData) {
        this.version = version;
        this.initData = initData;
    }
}
