package measurement;

public final class ApiTask extends DelayedTask {
    public final MeasurementApi api;

    public final int type;

    public ApiTask(MeasurementApi api, MeasurementManager host, int type) {
        // Zero delay: start() posts it to run as soon as the main looper gets to it.
        super(host, 0L);
        this.api = api;
        this.type = type;
    }

    // Type 1, the only one, refreshes the TCF data.
    @Override
    public final void execute() {
        api.updateTcfData();
    }
}
