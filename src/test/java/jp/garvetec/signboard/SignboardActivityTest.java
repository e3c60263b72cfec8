/*
 * Tests the scrolling board by building SignboardActivity from intents. Each test then inspects
 * the bitmap drawn on the image view, that view's animation and layout height, and the window's
 * keep-screen-on flag. The first test takes its intent from a real click on the main screen; the
 * others build the extras directly.
 */
package jp.garvetec.signboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignboardActivityTest {

    /**
     * Application resources, because each test builds several activities of its own.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private SignboardActivity show(Intent intent) {
        return Robolectric.buildActivity(SignboardActivity.class, intent).setup().get();
    }

    /**
     * Uses the same extra keys that the main screen's send puts on its intent.
     */
    private Intent extras(String message, int speed, String color, String size, boolean sleep) {
        return new Intent(RuntimeEnvironment.getApplication(), SignboardActivity.class)
                .putExtra("MESSAGE", message).putExtra("SPEED", speed).putExtra("COLOR", color)
                .putExtra("SIZE", size).putExtra("SLEEP", sleep);
    }

    private static ImageView iv(SignboardActivity activity) {
        return activity.findViewById(R.id.iv);
    }

    /**
     * Expects the image view to hold a BitmapDrawable containing the rendered message.
     */
    private static Bitmap text(SignboardActivity activity) {
        return ((BitmapDrawable) iv(activity).getDrawable()).getBitmap();
    }

    /**
     * The flag is expected to be set when SLEEP is true.
     */
    private static boolean keepsScreenOn(SignboardActivity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Scans every pixel for an exact ARGB match, which shows whether any text was drawn in that
     * colour.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    @Test
    public void goShowsTheMessageScrolling() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editText1)).setText("Open");
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1);
        ((SeekBar) main.findViewById(R.id.seekBar1)).setProgress(8);
        ((ToggleButton) main.findViewById(R.id.toggleButton1)).setChecked(true);
        main.findViewById(R.id.button1).performClick();

        SignboardActivity board = show(shadowOf(main).getNextStartedActivity());
        assertTrue(hasPixel(text(board), Color.RED));
        Animation anim = iv(board).getAnimation();
        assertTrue(anim instanceof TranslateAnimation);
        // One pass lasts (speed_limit − speed + 1) × 2000 ms. With speed 8 that gives 3 × 2000,
        // which expects a limit of 10.
        assertEquals(3 * 2000, anim.getDuration());
        assertEquals(Animation.INFINITE, anim.getRepeatCount());
        assertTrue(keepsScreenOn(board));
    }

    @Test
    public void withoutExtrasItUsesTheDefaults() {
        SignboardActivity board = show(new Intent(RuntimeEnvironment.getApplication(),
                SignboardActivity.class));
        // The same formula at the default speed, which is the speed the board must fall back to
        // when SPEED is absent.
        int speedRev = res.getInteger(R.integer.speed_limit)
                - res.getInteger(R.integer.speed_default) + 1;
        assertEquals(speedRev * 2000, iv(board).getAnimation().getDuration());
        assertTrue(hasPixel(text(board), Color.WHITE));
        assertFalse(keepsScreenOn(board));
        // With no extras the board must match an explicit MEDIUM, white, default-message board in
        // height.
        int medium = iv(show(extras(res.getString(R.string.default_message),
                res.getInteger(R.integer.speed_default), res.getString(R.string.WHITE),
                res.getString(R.string.MEDIUM), false))).getLayoutParams().height;
        assertEquals(medium, iv(board).getLayoutParams().height);
        // An empty MESSAGE yields a bitmap as wide as the default message's, so an empty text
        // falls back to the default.
        assertEquals(text(board).getWidth(), text(show(extras("", 5, res.getString(R.string.WHITE),
                res.getString(R.string.MEDIUM), false))).getWidth());
    }

    @Test
    public void speedSetsThePassAndZeroStandsStill() {
        int limit = res.getInteger(R.integer.speed_limit);
        String white = res.getString(R.string.WHITE);
        String medium = res.getString(R.string.MEDIUM);
        // At the limit one pass takes 1 × 2000 ms. At speed 0 no animation is set at all.
        assertEquals(2000, iv(show(extras("a", limit, white, medium, false))).getAnimation()
                .getDuration());
        assertNull(iv(show(extras("a", 0, white, medium, false))).getAnimation());
    }

    @Test
    public void sizeSetsTheHeight() {
        int[] heights = new int[3];
        int i = 0;
        for (int size : new int[]{R.string.SMALL, R.string.MEDIUM, R.string.LARGE}) {
            heights[i++] = iv(show(extras("a", 5, "WHITE", res.getString(size), false)))
                    .getLayoutParams().height;
        }
        // Heights must rise strictly from SMALL to MEDIUM to LARGE.
        assertTrue(heights[0] < heights[1]);
        assertTrue(heights[1] < heights[2]);
    }

    @Test
    public void aMessageTooWideForOneTextureIsDrawnSmaller() {
        String wide = "A wide message that cannot fit one texture at this size. ".repeat(4);
        SignboardActivity board = show(extras(wide, 5, "WHITE", res.getString(R.string.LARGE),
                false));
        // The wide text must fit a 4096-pixel-wide bitmap, so it is drawn shorter than a single
        // letter at the same size.
        assertTrue(text(board).getWidth() <= 4096);
        assertTrue(text(board).getHeight() < text(show(extras("a", 5, "WHITE",
                res.getString(R.string.LARGE), false))).getHeight());
    }
}
