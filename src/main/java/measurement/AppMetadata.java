package measurement;

public final class AppMetadata {
    public final String packageName;

    public final String gmpAppId;

    public final long version;

    public final String consent;

    // Null where the sender leaves the stored DMA consent as it is.
    public final String dmaConsent;

    /**
     * Nothing is checked, so any field may arrive null.
     */
    public AppMetadata(String packageName, String gmpAppId, long version, String consent, String dmaConsent) {
        this.packageName = packageName;
        this.gmpAppId = gmpAppId;
        this.version = version;
        this.consent = consent;
        this.dmaConsent = dmaConsent;
    }
}
