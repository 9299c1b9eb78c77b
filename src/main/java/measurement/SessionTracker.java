package measurement;

public final class SessionTracker extends ApiBase {
    // Opens a session, with a new id when the last one has expired.
    public final DelayedTask timer;

    public SessionTracker(MeasurementManager owner) {
        super(owner);
        timer = new DelayedTask(owner, 0L) {
            @Override
            public void execute() {
                MeasurementPrefs prefs = getPrefs();
                long now = System.currentTimeMillis();
                if (prefs.isSessionExpired(now)) {
                    // The id is in seconds: now = 90061234 ms gives 90061.
                    prefs.sessionId.set(now / 1000L);
                }
                // Every run records activity, so the thirty-minute window starts over.
                prefs.sessionActivity.set(now);
            }
        };
    }
}
