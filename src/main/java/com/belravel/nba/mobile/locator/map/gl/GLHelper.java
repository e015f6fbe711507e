package com.belravel.nba.mobile.locator.map.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Buffers for drawing textured quads as triangle strips (corner order: bottom left, top left,
 * bottom right, top right).
 */
public class GLHelper {

    public static FloatBuffer buffer(float... values) {
        // GL reads client arrays from a direct buffer in native byte order, at 4 bytes per float.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so that GL reads from the first value.
        b.put(values).position(0);
        return b;
    }

    /** The quad at (x, y) of this width and height, z = 0. */
    public static FloatBuffer wrap(float x, float y, float width, float height) {
        // Three floats per corner, given in the class's corner order.
        return buffer(x, y + height, 0, x, y, 0, x + width, y + height, 0, x + width, y, 0);
    }

    /** Texture coordinates covering the whole texture. */
    public static FloatBuffer squareTextureCoordinates() {
        return squareTextureCoordinates(1f, 1f);
    }

    /** Texture coordinates covering this fraction (u, v) of the texture, from its top left. */
    public static FloatBuffer squareTextureCoordinates(float u, float v) {
        // Two floats per corner, in the same order as wrap. An image 300 px wide in a 512 px
        // texture uses u = 300/512.
        return buffer(0, v, 0, 0, u, v, u, 0);
    }

    /** The smallest power of two at least this large (textures need power-of-two sizes). */
    public static float roundToPowerOfTwo(float value) {
        float p = 1;
        while (p < value) p *= 2;
        return p;
    }
}
