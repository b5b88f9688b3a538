/*
 * Drives the parent's code screen and the arithmetic puzzle through Robolectric on a landscape
 * screen of 1280 by 800 dp. openGate starts the gate the way home's parent icon does: it reads the
 * activity-for-result intent that NavigationManager starts from a HomeActivity and builds
 * ParentalControlActivity from it. AppTimerTest.type presses keypad digits, and idle moves the
 * main looper's clock on by half a second so posted work and fragment transactions finish. The
 * first test's three visits depend on each other, because the saved code and parent mode are read
 * through ActiveUserType's static methods and carry from one visit to the next.
 */
package com.syvinor.nurseryrhymespro.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.HomeActivity;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.layout.NavigationManager;
import app.layout.SubscriptionManager;
import app.resources.ViewIds;
import start.OnScreen;

/** The parental gates: the parent's code screen (home → parent icon) and the arithmetic question. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ParentalGateTest {

    @Test
    public void theParentsCodeIsCreatedCheckedAndResetThroughTheForgotPinPuzzle() {
        // first visit: the code is typed twice, then the gate lets the parent in
        ParentalControlActivity gate = openGate();
        // The first visit expects the create prompt, so the test assumes no code is saved when it
        // starts.
        assertEquals(gate.getString(R.string.parental_create_pin), info(gate));
        // as the parent sees it: headings, code boxes, delete key, keypad and back apart on the screen,
        // the keys in the keypad's rows (1-2-3, 4-5-6, 7-8-9, 0)
        View keypad = gate.findViewById(ViewIds.id_total_digits_inner_llyt);
        OnScreen.assertShownApart(gate.findViewById(ViewIds.id_grownups_txt), gate.findViewById(ViewIds.id_info_access_txt),
                gate.findViewById(ViewIds.id_enter_txt_inner_lyt), gate.findViewById(ViewIds.id_delete_digits_img_btn),
                keypad, gate.findViewById(ViewIds.id_parental_back_btn));
        // Each key is found by its tag, which is the digit as a string, so the keypad must tag its
        // keys that way. A key drawn outside the keypad's window rectangle fails with both
        // rectangles in the message.
        for (char digit : "1234567890".toCharArray()) {
            Rect key = rect(keypad.findViewWithTag(String.valueOf(digit)));
            assertTrue(digit + " " + key + " lies outside the keypad " + rect(keypad), rect(keypad).contains(key));
        }
        // The first four digits only move the prompt to the confirm step; the code is saved only
        // after the same four are typed again.
        AppTimerTest.type(gate, "1234");
        assertEquals(gate.getString(R.string.parental_confirm_pin), info(gate));
        AppTimerTest.type(gate, "1234");
        assertTrue(gate.isFinishing());
        // The result code matches the 1801 that openGate passes to setParentalActivity. The
        // NextScreen extra of 20192 is the same number as the request code that openGate asserts.
        assertEquals(1801, shadowOf(gate).getResultCode());
        assertEquals(20192, shadowOf(gate).getResultIntent().getIntExtra("NextScreen", 0));
        // Success also turns on parent mode and stores the typed code as the saved pin.
        assertTrue(ActiveUserType.isParentMode());
        assertEquals("1234", ActiveUserType.getParentSavedPinNumber());

        // next visit: a wrong code keeps the gate shut, the right one opens it
        ActiveUserType.setParentMode(false);
        gate = openGate();
        assertEquals(gate.getString(R.string.parental_enter_pin), info(gate));
        // A wrong code leaves the activity open, and the right code typed afterwards still passes,
        // so one failed try does not lock the keypad.
        AppTimerTest.type(gate, "4321");
        assertFalse(gate.isFinishing());
        AppTimerTest.type(gate, "1234");
        assertTrue(gate.isFinishing());
        assertEquals(1801, shadowOf(gate).getResultCode());

        // forgot the code: the puzzle's answer lets the parent set a new one
        gate = openGate();
        // The forgot link opens ParentalControlDialog under the tag "ParentalControlDialog"; idle
        // lets the fragment transaction commit before the lookup.
        gate.findViewById(ViewIds.id_forgot_pin).performClick();
        idle();
        ParentalControlDialog puzzle = (ParentalControlDialog) gate.getSupportFragmentManager().findFragmentByTag("ParentalControlDialog");
        String question = ((TextView) puzzle.requireView().findViewById(R.id.hint_txt)).getText().toString();
        // The regex takes the first "number operator number" in the hint, where the operator is +,
        // - or x. For example, "7 x 3" gives a = 7, b = 3 and an answer of 21. A hint in any other
        // form fails the assertTrue, with the hint as the message.
        Matcher m = Pattern.compile("(\\d+) ([-+x]) (\\d+)").matcher(question);
        assertTrue(question, m.find());
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(3));
        int answer = m.group(2).equals("+") ? a + b : m.group(2).equals("-") ? a - b : a * b;
        // The answer is typed into the dialog's own view, not the gate's, so the dialog carries
        // its own keypad.
        AppTimerTest.type(puzzle.requireView(), String.valueOf(answer));
        idle();
        // A right answer dismisses the dialog and moves the gate to the set-new-code prompt. The
        // new code follows the same type-twice rule and replaces 1234.
        assertNull(gate.getSupportFragmentManager().findFragmentByTag("ParentalControlDialog"));
        assertEquals(gate.getString(R.string.parental_set_new_pin), info(gate));
        AppTimerTest.type(gate, "5678");
        AppTimerTest.type(gate, "5678");
        assertTrue(gate.isFinishing());
        assertEquals("5678", ActiveUserType.getParentSavedPinNumber());
    }

    @Test
    public void theArithmeticQuestionOnlyPassesTheRightAnswer() {
        // A bare FragmentActivity hosts the dialog, so the dialog is tested apart from any screen
        // of the app.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> submitted = new ArrayList<>();
        ParentalControlDialog2 dialog = SubscriptionManager.getInstance().getParentalControlDialog();
        dialog.show(host.getSupportFragmentManager(), "ParentalControlFragment");
        // The listener is set after show. It records each value the dialog reports, and the test
        // expects 211030 back unchanged.
        dialog.setDialogListener(submitted::add, 211030);
        idle();
        String question = ((TextView) dialog.requireView().findViewById(R.id.question_text)).getText().toString();
        Matcher m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(question);
        assertTrue(question, m.find());
        String answer = String.valueOf(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)));
        // Of the three options, the one whose text equals the sum becomes right, and the last of
        // the others becomes wrong. For example, options 9, 12 and 15 for "5 + 7" give right = 12
        // and wrong = 15.
        Button wrong = null, right = null;
        for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
            Button b = dialog.requireView().findViewById(id);
            if (b.getText().toString().equals(answer)) right = b; else wrong = b;
        }
        wrong.performClick();
        idle();
        // A wrong pick reports nothing to the listener and keeps the dialog shown.
        assertTrue(submitted.isEmpty());
        assertTrue(dialog.isAdded());
        // a wrong answer asks a new question
        question = ((TextView) dialog.requireView().findViewById(R.id.question_text)).getText().toString();
        m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(question);
        assertTrue(m.find());
        answer = String.valueOf(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)));
        // Only right is looked up this time, because wrong is not clicked again.
        for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
            Button b = dialog.requireView().findViewById(id);
            if (b.getText().toString().equals(answer)) right = b;
        }
        right.performClick();
        idle();
        // The right pick reports 211030 exactly once and removes the dialog.
        assertEquals(List.of(211030), submitted);
        assertFalse(dialog.isAdded());
    }

    /** The gate as home's parent icon opens it (NavigationManager.setParentalActivity(.., 1801)). */
    private static ParentalControlActivity openGate() {
        // HomeActivity is built but not set up, because it only serves as the caller whose started
        // intents are read.
        Activity home = Robolectric.buildActivity(HomeActivity.class).get();
        NavigationManager.getInstance().setParentalActivity(home, false, 1801);
        // The started intent must carry request code 20192. The gate is then built from that
        // intent with setup, so it goes through create, start and resume.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(20192, started.requestCode);
        ActivityController<ParentalControlActivity> gate = Robolectric.buildActivity(ParentalControlActivity.class, started.intent).setup();
        idle();
        return gate.get();
    }

    /**
     * Adds the view's size to its window position. For example, a 100 by 50 view at (40, 300)
     * gives Rect(40, 300, 140, 350). The key and the keypad both use window coordinates, so
     * contains compares like with like.
     */
    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Reads the prompt line, which tells the create, confirm, enter and set-new steps apart.
     */
    private static String info(Activity gate) {
        return ((TextView) gate.findViewById(ViewIds.id_info_access_txt)).getText().toString();
    }

    /**
     * Runs every main-looper task due within the next 500 ms of the paused clock and moves the
     * clock on by that much.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
