/*
 * Draws ShadowPainter corner and edge shadows in red onto a 100x100 bitmap with native graphics.
 * It then checks the alpha at sample pixels: clear inside each shape and partly opaque in the
 * shadow band.
 */
package shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowPainterTest {

    static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void drawsCornersAndEdgeInTheAlphaStepsOfItsColour() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowPainter painter = new ShadowPainter(Color.RED);

        painter.drawCornerShadow(canvas, new Matrix(), new RectF(40, 40, 60, 60), 8, 180, 90);
        assertEquals(0, alpha(bitmap, 45, 45));
        // Pixel 42,42 lies in the shadow band and must be red with alpha above 20 and at most 68,
        // the paint's alpha checked at the end.
        assertTrue(alpha(bitmap, 42, 42) > 20 && alpha(bitmap, 42, 42) <= 68);
        assertTrue(Color.red(bitmap.getPixel(42, 42)) > 200 && Color.blue(bitmap.getPixel(42, 42)) == 0);
        assertEquals(0, alpha(bitmap, 55, 55));

        painter.drawCornerShadow(canvas, new Matrix(), new RectF(0, 0, 20, 20), 8, 0, -90);
        assertTrue(alpha(bitmap, 18, 8) > 40 && alpha(bitmap, 13, 8) < 20 && alpha(bitmap, 8, 18) == 0);

        painter.drawEdgeShadow(canvas, new Matrix(), new RectF(0, 80, 100, 90), 10);
        assertTrue(alpha(bitmap, 50, 89) > 40 && alpha(bitmap, 50, 71) < 5);

        painter.setBaseColor(Color.BLUE);
        // Changing the base colour keeps alpha 68 and takes the new colour's RGB.
        assertEquals(Color.argb(68, 0, 0, 255), painter.getPaint().getColor());
    }
}
