/*
 * Robolectric tests of PatternDrawable's row of teeth and of FrameClipPath's frame, run with
 * native graphics so path bounds are really computed. drawn() sets the drawable's bounds, captures
 * the path it hands to drawPath, and returns that path's exact bounds. Both shapes use only whole
 * steps, and the pixels left over are split on both sides.
 */
package pl.quaderex.kdm.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZigzagTest {

    static RectF bounds(Path path) {
        RectF bounds = new RectF();
        // true asks for the exact bounds of the curves, not just those of their control points.
        path.computeBounds(bounds, true);
        return bounds;
    }

    /** The path that the drawable draws within the given bounds. */
    static RectF drawn(PatternDrawable pattern, int right, int bottom) {
        final Path[] drawn = new Path[1];
        pattern.setBounds(0, 0, right, bottom);
        // The bitmap's size doesn't matter, because drawPath is overridden to keep the last path
        // and draw nothing.
        pattern.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn[0] = path;
            }
        });
        return bounds(drawn[0]);
    }

    @Test
    public void teethFillWholeStepsCentredInTheirBounds() {
        PatternDrawable pattern = new PatternDrawable(10, Color.RED);
        // 105 wide: five teeth of 20, 2 pixels in; one step tall, in the middle of 30
        assertEquals(new RectF(2, 10, 102, 20), drawn(pattern, 105, 30));
        // 45 wide holds two teeth of 20, 40 in all; of the 5 pixels left, 2 go before them, so the
        // teeth span 2 to 42.
        assertEquals(new RectF(2, 10, 42, 20), drawn(pattern, 45, 30));

        FrameClipPath frame = new FrameClipPath(10);
        // An empty rectangle gives an empty path. A 105 by 65 rectangle takes five steps across
        // and three down (100 by 60 pixels), leaving a 2-pixel margin on the left and top.
        frame.setRect(0, 0, 0, 0);
        assertTrue(frame.isEmpty());
        frame.setRect(0, 0, 105, 65);
        assertEquals(new RectF(2, 2, 102, 62), bounds(frame));
    }
}
