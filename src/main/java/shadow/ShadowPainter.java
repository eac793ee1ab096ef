/*
 * Paints soft shadows for rounded shapes, using three shades of one base colour with alpha 68, 20
 * and 0 out of 255. drawCornerShadow fills a pie slice with a radial gradient, and drawEdgeShadow
 * fills a rectangle with a vertical linear gradient; each applies the caller's matrix between a
 * save and a restore. The colour and position arrays are static and rewritten on every draw, so
 * all instances share them and drawing has to stay on one thread. Both draw methods modify the
 * RectF they are given.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

  public static final int[] radialColors = new int[4];
  public static final float[] radialPositions = {0.0f, 0.0f, 0.5f, 1.0f};
  public static final int[] linearColors = new int[3];
  public static final float[] linearPositions = {0, 0.5f, 1f};

  public final Path arcPath = new Path();
  public final Paint arcPaint = new Paint();
  public final Paint fillPaint = new Paint();
  public final Paint radialPaint;
  public final Paint linearPaint;
  public int outerColor;
  public int midColor;
  public int innerColor;

  public ShadowPainter() {
    this(Color.BLACK);
  }

  public ShadowPainter(int baseColor) {
    setBaseColor(baseColor);
    arcPaint.setColor(Color.TRANSPARENT);

    radialPaint = new Paint(Paint.DITHER_FLAG);
    radialPaint.setStyle(Paint.Style.FILL);
    // Copies the dither flag and fill style from radialPaint.
    linearPaint = new Paint(radialPaint);
  }

  public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF shadowBounds, int cornerRadius,
      float startAngle, float sweepAngle) {

    // A negative sweep means an inside corner: the colours run the other way, and the bounds are
    // neither grown nor clipped.
    boolean drawInsideCorner = sweepAngle < 0;

    Path path = arcPath;

    if (drawInsideCorner) {
      radialColors[0] = 0;
      radialColors[1] = innerColor;
      radialColors[2] = midColor;
      radialColors[3] = outerColor;
    } else {
      // Build the quarter-circle path, then grow the bounds outward by the shadow size.
      path.rewind();
      path.moveTo(shadowBounds.centerX(), shadowBounds.centerY());
      path.arcTo(shadowBounds, startAngle, sweepAngle);
      path.close();

      // Grows the bounds by cornerRadius on every side. Example: bounds 20 wide with cornerRadius
      // 10 become 40 wide, giving a radius of 20.
      float bigRadius = -cornerRadius;
      shadowBounds.inset(bigRadius, bigRadius);

      // Set the gradient providing the actual shadow, from the quarter circle outward.
      radialColors[0] = 0;
      radialColors[1] = outerColor;
      radialColors[2] = midColor;
      radialColors[3] = innerColor;
    }

    float radius = shadowBounds.width() / 2f;
    if (radius <= 0) {
      return;
    }
    // Continuing the example, innerRatio is 1 - 10/20 = 0.5 and the next stop is 0.75. The fade
    // therefore starts at the original arc edge at alpha 68 and reaches alpha 0 at the grown edge.
    float innerRatio = 1f - (cornerRadius / radius);
    radialPositions[1] = innerRatio;
    radialPositions[2] = innerRatio + ((1f - innerRatio) / 2f);

    RadialGradient radialGradient = new RadialGradient(
        shadowBounds.centerX(),
        shadowBounds.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
    radialPaint.setShader(radialGradient);
    canvas.save();
    canvas.concat(matrix);
    // Scales the circular gradient by height over width; for square bounds the factor is 1 and
    // nothing changes.
    canvas.scale(1f, shadowBounds.height() / shadowBounds.width());
    if (!drawInsideCorner) {
      // Clip to the path to avoid rendering under the quarter-circle.
      canvas.clipPath(path, Region.Op.DIFFERENCE);
      canvas.drawPath(path, arcPaint);
    }
    canvas.drawArc(shadowBounds, startAngle, sweepAngle, true, radialPaint);
    canvas.restore();
  }

  public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF bounds, int cornerRadius) {
    // The net effect moves the top up by cornerRadius and keeps the bottom. Example: top 0 and
    // bottom 10 with cornerRadius 4 become top -4 and bottom 10.
    bounds.bottom += cornerRadius;
    bounds.offset(0, -cornerRadius);

    // The gradient runs from transparent at the top to the strongest shade at the bottom.
    linearColors[0] = innerColor;
    linearColors[1] = midColor;
    linearColors[2] = outerColor;
    Shader linearShader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
        linearColors, linearPositions, Shader.TileMode.CLAMP);
    linearPaint.setShader(linearShader);
    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(bounds, linearPaint);
    canvas.restore();
  }

  public Paint getPaint() {
    return fillPaint;
  }

  public void setBaseColor(int baseColor) {
    // Replaces the base colour's own alpha: 68 of 255 is about 27 percent opacity and 20 is about
    // 8 percent. New colours apply from the next draw, because the shaders are rebuilt on each
    // call.
    outerColor = ColorUtils.setAlphaComponent(baseColor, 68);
    midColor = ColorUtils.setAlphaComponent(baseColor, 20);
    innerColor = ColorUtils.setAlphaComponent(baseColor, 0);
    fillPaint.setColor(outerColor);
  }
}
