// Stand-in for another messaging app's image helper: crops a contact photo to a circle.
package com.conversation.messaging.sms.mms.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** The largest centred circle of the photo, on a transparent square. */
    public static Bitmap toAvatarBitmap(Bitmap photo) {
        int size = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap avatar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix offset = new Matrix();
        offset.setTranslate(-(photo.getWidth() - size) / 2f, -(photo.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        new Canvas(avatar).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return avatar;
    }
}
