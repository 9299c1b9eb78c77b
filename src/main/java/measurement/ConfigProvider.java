package measurement;

// Handed to the Config by the upload startup.
public final class ConfigProvider {
}
