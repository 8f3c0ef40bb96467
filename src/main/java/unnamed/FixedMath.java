package unnamed;

/**
 * Integer maths for the map's geometry.
 */
public final class FixedMath {

    /** The integer square root, rounded down. */
    public static int sqrt(long v) {
        if (v <= 0) {
            return 0;
        }
        long r = (long) Math.sqrt((double) v);
        while (r * r > v) {
            r--;
        }
        while ((r + 1) * (r + 1) <= v) {
            r++;
        }
        return (int) r;
    }

    /** The sine of an angle in millionths of a degree, times 10^8. */
    public static int sin(int microDegrees) {
        return (int) Math.round(Math.sin(Math.toRadians(microDegrees / 1e6)) * 1e8);
    }

    /** The cosine of an angle in millionths of a degree, times 10^8. */
    public static int cos(int microDegrees) {
        return (int) Math.round(Math.cos(Math.toRadians(microDegrees / 1e6)) * 1e8);
    }

    /** The angle in whole degrees, -90 to 90, whose tangent is slope / 100000. */
    public static int atanDegrees(long slope) {
        long x = slope;
        boolean negative = x < 0;
        if (negative) {
            x = -x;
        }
        int deg;
        if (x <= 100000) {
            deg = atanUnit(x);
        } else {
            deg = 90 - atanUnit(10000000000L / x);
        }
        return negative ? -deg : deg;
    }

    // atan(x / 100000) for x up to 100000: 45x - x(x - 1)(14.02 + 3.79x) degrees, within 0.3
    private static int atanUnit(long x) {
        long milli = 45000 * x / 100000 - x * (x - 100000) / 100000 * (14020 + 3790 * x / 100000) / 100000;
        return (int) ((milli + 500) / 1000);
    }
}
