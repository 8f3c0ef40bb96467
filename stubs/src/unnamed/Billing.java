/*
 * Stand-in for the phone's store, which sells the subscription upgrade: it cannot be had here, so
 * every purchase answers unpaid. Only a test may set paid.
 */
package unnamed;

public final class Billing {
    static boolean paid;

    /** Whether the product was bought and paid. */
    public static boolean purchase(String product) {
        return paid;
    }
}
