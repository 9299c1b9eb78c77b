package measurement;

import com.google.android.gms.internal.measurement.zzdw;

public final class InitParams {
    public final long version;

    public final zzdw initData;

    public InitParams(long version, zzdw initData) {
        this.version = version;
        this.initData = initData;
    }
}
