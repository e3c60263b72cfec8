/*
 * Robolectric tests that drive the main screen only through its widgets. Each test starts from a
 * freshly set-up activity, fills in fields, clicks the send button or list rows, and then checks
 * two things: the next activity start recorded by the shadow, and the rows of the history list.
 * The helpers share the activity field, so any view lookup refers to whichever instance launch()
 * or a test last assigned.
 */
package jp.garvetec.signboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that a test can pause and resume this same instance rather than building a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Resources res;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so the views exist and the
        // listeners are attached before any test touches them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        res = activity.getResources();
    }

    /**
     * The result type is inferred at each call site, so a mismatched view type fails with a
     * ClassCastException where the result is used, not here.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads every row, including the empty strings that fill unused slots, so the array
     * comparisons also check the list length.
     */
    private String[] rows() {
        ListView list = view(R.id.listView1);
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = (String) list.getItemAtPosition(i);
        return rows;
    }

    /**
     * Returns null when the click started nothing. getNextStartedActivity also removes the intent
     * it returns, so a later call sees only newer starts.
     */
    private Intent send(String text) {
        ((EditText) view(R.id.editText1)).setText(text);
        view(R.id.button1).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The selections differ from the defaults. Index 1 of the colour spinner is RED and index 2 of
     * the size spinner is LARGE, as the go test asserts. Speed is 8 and sleep is on.
     */
    private Intent sendWithSettings() {
        ((Spinner) view(R.id.spinner1)).setSelection(1);
        ((Spinner) view(R.id.spinner2)).setSelection(2);
        ((SeekBar) view(R.id.seekBar1)).setProgress(8);
        ((ToggleButton) view(R.id.toggleButton1)).setChecked(true);
        return send("Open now");
    }

    private void assertShown(String msg, String color, String size, int speed) {
        assertEquals(msg, ((EditText) view(R.id.editText1)).getText().toString());
        assertEquals(color, ((Spinner) view(R.id.spinner1)).getSelectedItem());
        assertEquals(size, ((Spinner) view(R.id.spinner2)).getSelectedItem());
        assertEquals(speed, ((SeekBar) view(R.id.seekBar1)).getProgress());
    }

    @Test
    public void startShowsTheMainScreen() {
        // Resolving a launcher intent against the package checks that the first launcher entry is
        // MainActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);

        assertShown(res.getString(R.string.default_message), res.getString(R.string.WHITE),
                res.getString(R.string.MEDIUM), res.getInteger(R.integer.speed_default));
        assertEquals(res.getInteger(R.integer.speed_limit), ((SeekBar) view(R.id.seekBar1)).getMax());
        ToggleButton toggle = view(R.id.toggleButton1);
        assertFalse(toggle.isChecked());
        assertEquals("OFF", toggle.getText().toString());
        assertEquals(8, ((Spinner) view(R.id.spinner1)).getCount());
        assertEquals(3, ((Spinner) view(R.id.spinner2)).getCount());
        // Three default entries followed by seven empty slots, so the history always has ten rows.
        assertArrayEquals(new String[]{res.getString(R.string.default_history0),
                res.getString(R.string.default_history1), res.getString(R.string.default_history2),
                "", "", "", "", "", "", ""}, rows());
        assertTrue(view(R.id.adView) instanceof AdView);
    }

    @Test
    public void goStartsTheSignboardWithTheSettings() {
        Intent intent = sendWithSettings();

        assertEquals(SignboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Open now", intent.getStringExtra("MESSAGE"));
        assertEquals(8, intent.getIntExtra("SPEED", -1));
        assertEquals(res.getString(R.string.RED), intent.getStringExtra("COLOR"));
        assertEquals(res.getString(R.string.LARGE), intent.getStringExtra("SIZE"));
        // A checked toggle travels as SLEEP=true.
        assertTrue(intent.getBooleanExtra("SLEEP", false));
        // The sent message goes to the front and the defaults shift down by one.
        assertEquals("Open now", rows()[0]);
        assertEquals(res.getString(R.string.default_history0), rows()[1]);
    }

    @Test
    public void emptyFieldSendsTheDefaultMessage() {
        // An empty text field sends the default message instead of an empty string.
        assertEquals(res.getString(R.string.default_message), send("").getStringExtra("MESSAGE"));
    }

    @Test
    public void historyRowReplaysAndMovesToTheFront() {
        ListView list = view(R.id.listView1);
        // Clicks position 1 with no row view. The replay uses that row's text, and the row moves
        // ahead of row 0.
        list.performItemClick(null, 1, 1);

        assertEquals(res.getString(R.string.default_history1),
                shadowOf(activity).getNextStartedActivity().getStringExtra("MESSAGE"));
        assertEquals(res.getString(R.string.default_history1), rows()[0]);
        assertEquals(res.getString(R.string.default_history0), rows()[1]);
        assertEquals(res.getString(R.string.default_history2), rows()[2]);

        // Position 5 is an empty slot, so clicking it starts no activity.
        list.performItemClick(null, 5, 5);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void historyKeepsTenNewestFirst() {
        // Twelve sends into ten slots drop m0 and m1, the two oldest.
        for (int i = 0; i < 12; i++) send("m" + i);
        assertArrayEquals(new String[]{"m11", "m10", "m9", "m8", "m7", "m6", "m5", "m4", "m3", "m2"},
                rows());
        // Resending m5 moves the existing entry to the front instead of adding a copy, so m4 now
        // follows m6 and m2 stays last.
        send("m5");
        assertArrayEquals(new String[]{"m5", "m11", "m10", "m9", "m8", "m7", "m6", "m4", "m3", "m2"},
                rows());
    }

    @Test
    public void longPressDeletesTheRowAndTheRestCloseUp() {
        ListView list = view(R.id.listView1);
        // Calls the listener directly. It returns true, meaning the press was consumed. The rows
        // after position 1 close up and an empty slot is added at the end.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));

        assertArrayEquals(new String[]{res.getString(R.string.default_history0),
                res.getString(R.string.default_history2), "", "", "", "", "", "", "", ""}, rows());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsComeBackOnResumeAndOnANewLaunch() {
        // Stores the sent settings, then changes two widgets without sending.
        sendWithSettings();
        ((EditText) view(R.id.editText1)).setText("not sent");
        ((SeekBar) view(R.id.seekBar1)).setProgress(1);

        // After resume the sent values come back: "Open now" replaces "not sent" and speed 1
        // returns to 8.
        controller.pause().resume();
        assertShown("Open now", res.getString(R.string.RED), res.getString(R.string.LARGE), 8);

        // A brand-new instance shows the same values, so the settings outlive the activity that
        // saved them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown("Open now", res.getString(R.string.RED), res.getString(R.string.LARGE), 8);
    }
}
