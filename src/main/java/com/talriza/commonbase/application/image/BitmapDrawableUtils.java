/*
 * Drawable helpers: render one to a bitmap, tint one with a color list, and build a pressed/normal
 * selector.
 */
package com.talriza.commonbase.application.image;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable 与 Bitmap
 */
public class BitmapDrawableUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Intrinsic size is -1 for drawables without one, such as a ColorDrawable; clamping to 1
        // keeps createBitmap from throwing on a non-positive size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable getTintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate() comes first so the tint does not spread to other drawables sharing the same
        // constant state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static ColorStateList getStateList(int color) {
        // Gives the same color for every state.
        return ColorStateList.valueOf(color);
    }

    /**
     * Pressed shows the first drawable, every other state the second.
     */
    public static Drawable generatePressedSelector(Drawable pressed, Drawable normal) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // State lists match in order and the empty set matches anything, so it must stay last or
        // the pressed entry is never reached.
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
