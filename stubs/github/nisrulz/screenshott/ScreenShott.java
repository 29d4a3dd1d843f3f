/*
 * Stand-in for ScreenShott (github.nisrulz:screenshott), which no registry here serves: a bitmap of a
 * view drawn on a canvas. Only the members that Trivally calls.
 */
package github.nisrulz.screenshott;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShott {

    private static final ScreenShott ourInstance = new ScreenShott();

    public static ScreenShott getInstance() {
        return ourInstance;
    }

    public Bitmap takeScreenShotOfView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
