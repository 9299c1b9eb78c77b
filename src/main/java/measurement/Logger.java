/*
 * Six log channels by priority; notice and info both log at INFO, so their output cannot be told
 * apart.
 */
package measurement;

import android.util.Log;

public final class Logger {
    public final LogChannel error = new LogChannel(Log.ERROR);

    public final LogChannel warning = new LogChannel(Log.WARN);

    public final LogChannel notice = new LogChannel(Log.INFO);

    public final LogChannel info = new LogChannel(Log.INFO);

    public final LogChannel debug = new LogChannel(Log.DEBUG);

    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
}
