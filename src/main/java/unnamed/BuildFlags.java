/*
 * Compile-time boolean constants for build features; three are on and featureE is off.
 */
package unnamed;

/**
 * Features compiled into this build.
 */
public final class BuildFlags {
    public static final boolean featureA = true;
    public static final boolean featureB = true;
    public static final boolean featureC = true;
    public static final boolean featureE = false;
}
