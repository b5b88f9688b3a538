package billing;

/**
 * The app's billing types. A Purchase is what app.billing.factory builds.
 */
public final class Billing {

    private Billing() {
    }

    public interface Purchase {
    }
}
