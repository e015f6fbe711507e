/*
 * Decodes the drawable at construction, so its width and height are known before any GL context
 * exists; loadTexture must then run on the GL thread to upload the pixels, and getTextureId
 * returns 0 until it has.
 */
package com.belravel.nba.mobile.locator.map.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable resource as an OpenGL texture: its size is known at once, the texture is made by
 * loadTexture on the GL thread.
 */
public class GLImage {
    private final Bitmap bitmap;
    private int textureId;

    public GLImage(Context context, int drawableId) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Turning density scaling off keeps the bitmap at the image's stored pixel size.
        o.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, o);
    }

    public PointF size() {
        return new PointF(width(), height());
    }

    public float width() {
        // A failed decode leaves the bitmap null, and both sizes then report 0.
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public float height() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public void loadTexture(GL10 gl) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        textureId = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        if (bitmap != null) {
            // Without a bitmap, a texture name is still made and bound but gets no image.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    public int getTextureId() {
        return textureId;
    }
}
