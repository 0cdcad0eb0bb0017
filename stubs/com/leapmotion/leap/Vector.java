/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * A position or direction in millimetres.
 */
public class Vector {
    private final float x;
    private final float y;
    private final float z;

    public Vector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public Vector plus(Vector other) {
        return new Vector(x + other.x, y + other.y, z + other.z);
    }

    public Vector divide(float scalar) {
        return new Vector(x / scalar, y / scalar, z / scalar);
    }

    /**
     * @return the angle between both vectors in radians (0 to PI), 0 when either has no length.
     */
    public float angleTo(Vector other) {
        double lengths = Math.sqrt((x * x + y * y + z * z) * (other.x * other.x + other.y * other.y + other.z * other.z));
        if (lengths == 0) {
            return 0;
        }
        double cos = (x * other.x + y * other.y + z * other.z) / lengths;
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
