/*
 * Exposes build-time switches from BuildFlags as constants; hasFeatureD and packages both read
 * featureE.
 */
package unnamed;

public final class FeatureFlags {
    public static final boolean hasFeatureA = BuildFlags.featureA;
    public static final boolean hasFeatureB = BuildFlags.featureB;
    public static final boolean hasFeatureC = BuildFlags.featureC;
    public static final boolean hasFeatureD = BuildFlags.featureE;
    // routes that carry a package of maps
    public static final boolean packages = BuildFlags.featureE;
}
