package com.zalberel.spotassist.library.math;

/**
 * Freefall with air drag: speed approaches terminal velocity, v(t) = vt * tanh(g t / vt + a),
 * so the distance is vt^2 / g * ln(cosh(g t / vt + a) / cosh(a)), with a = atanh(v0 / vt).
 */
public class SkydiveMath {
    public static final double GRAVITY = 9.81;
    /** Belly-to-earth terminal velocity, m/s. */
    public static final double TERMINAL_VELOCITY = 55.0;

    /**
     * Metres fallen in the given seconds, starting at the given vertical speed (m/s, below
     * terminal velocity).
     */
    public static double calcFreefallDistance(double seconds, double initialSpeed) {
        double vt = TERMINAL_VELOCITY;
        double a = 0.5 * Math.log((vt + initialSpeed) / (vt - initialSpeed));
        return vt * vt / GRAVITY * (logCosh(GRAVITY * seconds / vt + a) - logCosh(a));
    }

    /** ln(cosh(x)) without overflow for large x. */
    private static double logCosh(double x) {
        x = Math.abs(x);
        return x + Math.log1p(Math.exp(-2 * x)) - Math.log(2);
    }
}
