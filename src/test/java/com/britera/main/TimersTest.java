/*
 * Drives the timer screens under Robolectric against the host: the list and its on/off toggles,
 * adding, editing and deleting a timer, the add form's refusals and the thirty-timer cap.
 * Robolectric only records the starts the app asks for, so the test keeps its own stack of
 * activity controllers. next and forResult build the requested screen and pause the one beneath
 * it, and back hands a result down and resumes the screen below. Each check reads the screens, the
 * request lines the host logged, and the host's own lists, taken under the host's lock.
 */
package com.britera.main;

import static com.britera.main.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.britera.main.timer.DateActivity;
import com.britera.main.timer.TimerList;
import com.britera.main.timer.TimerListEdit;
import com.britera.main.timer.TimerListOption;
import com.britera.main.timer.TimerOptionRename;
import com.britera.main.timer.TimerOptionRename1;
import com.britera.main.timer.TimerSceneActivity;

import host.HostStandIn;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private Home home;
    /** The screens this test opened, top first, so the one below can be paused and resumed. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The requests of the screens opened for a result, top first. */
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();

    @Before
    public void up() throws Exception {
        home = Home.up();
    }

    @After
    public void down() throws Exception {
        home.down();
    }

    /** Starts the screen the app asked for last, pausing the one below as the system would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next() throws Exception {
        Phone.idle();
        // A start must be pending: with none left this is null, and push then throws on it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (T) push(intent);
    }

    private Activity push(Intent intent) throws Exception {
        // The screen below is only paused, so back needs nothing more than resume to bring it
        // forward again.
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        // The class comes from the intent's component, so the app's intent must name its target
        // explicitly.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, and the app's own intent is
        // passed so the screen can read its extras.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        screens.push(c);
        return c.get();
    }

    /** Starts the screen parent asked a result of. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T forResult(Activity parent) throws Exception {
        Phone.idle();
        // The request is read from the parent's shadow; receiveResult later matches this intent to
        // its request code.
        ShadowActivity.IntentForResult req = shadowOf(parent).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity queue; popping it here keeps a
        // later next() from opening this screen a second time.
        shadowOf(parent).getNextStartedActivity();
        T child = (T) push(req.intent);
        // Only forResult pushes here and only back(true) pops, so back(false) is for screens
        // opened with next.
        requests.push(req);
        return child;
    }

    /** The top screen has finished: its result goes to the one below, which is resumed. */
    private void back(boolean withResult) {
        // Needs two screens on the stack: the one finishing and the one it returns to.
        ActivityController<? extends Activity> top = screens.pop();
        Activity child = top.get();
        // The child is paused, the parent then gets the result, and only after that is it resumed,
        // the order in which Android calls onActivityResult and onResume.
        top.pause();
        Activity parent = screens.peek().get();
        if (withResult) {
            // Pops the request this child was opened for; calling with true after a next() would
            // take another screen's request, or fail on an empty deque.
            shadowOf(parent).receiveResult(requests.pop().intent, shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
        }
        screens.peek().resume();
        // The finished child is stopped and destroyed only after the parent is back in front, as
        // when an activity leaves the stack.
        top.stop().destroy();
        Phone.idle();
    }

    /** The row view the list shows at position. */
    private static View row(ListView list, int position) {
        Phone.idle();
        // getChildAt counts only laid-out rows, so the position is shifted by the first visible
        // one: position 5 with row 2 first visible is child 3, and a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps a row of a list on screen, as a finger would. */
    private static void tap(ListView list, int position) {
        // Goes through the list's item-click path with the adapter's own id, so the screen's item
        // listener gets the same arguments a real tap would give.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        Phone.idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Phone.idle();
    }

    /** Turns a picker to value, as a finger on its wheel would. */
    private static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        // setValue does not notify the picker's listener, so the listener Robolectric captured is
        // called by hand with the old and new values; without it the screen never hears of the
        // turn.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private boolean toasted(int id) throws InterruptedException {
        // Waits up to five seconds, because a toast that follows a host reply may not be shown
        // yet.
        return Phone.waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private HostStandIn.Timer hostTimer(String name) {
        // Locked on the host object, which the host holds while it changes its lists for a
        // request, so the scan never sees a half-done change.
        synchronized (home.host) {
            return home.host.timers.stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
        }
    }

    /** Timers 3 to lastId on the host, beside the two seeded ones. */
    private void hostTimersUpTo(int lastId) {
        synchronized (home.host) {
            // Ids start at 3 because the seed holds timers 1 and 2. hostTimersUpTo(30) adds 28 for
            // thirty in all, and 254 takes every id from 1 to 254, so the next add on the host
            // fails.
            for (int id = 3; id <= lastId; id++) {
                HostStandIn.Timer t = new HostStandIn.Timer();
                t.id = id;
                // Status, hour and minute stay 0.
                t.week = 1;
                t.scene = 1;
                t.name = "T" + id;
                home.host.timers.add(t);
            }
        }
    }

    /** Main menu, row 3 ("time"): the timer list. */
    private TimerList timers() throws Exception {
        MainListActivity main = home.mainMenu();
        Phone.tapRow((ListView) main.findViewById(R.id.lv_main), 3);
        return next();
    }

    /** The timer list, then Edit. */
    private TimerListEdit editList() throws Exception {
        click(timers(), R.id.btn_right);
        return next();
    }

    @Test
    public void listShowsTheHostsTimersAndItsToggleSwitchesOneOffAndOn() throws Exception {
        TimerList screen = timers();
        Phone.shot(screen, "timers-list");
        ListView list = (ListView) screen.findViewById(R.id.timerlist);
        // The two seeded timers: Wake up at 07:00, switched on, and one at 22:30, switched off.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Wake up", rowText(list, 0, R.id.timerlist_item_tv));
        assertEquals("07:00", rowText(list, 0, R.id.timerlist_item_tv_state));
        assertEquals("22:30", rowText(list, 1, R.id.timerlist_item_tv_state));
        ToggleButton toggle = (ToggleButton) row(list, 0).findViewById(R.id.ToggleButton01);
        assertTrue(toggle.isChecked());
        assertFalse(((ToggleButton) row(list, 1).findViewById(R.id.ToggleButton01)).isChecked());

        // Switching off sends an edit request for the whole timer with status 0; the week, time,
        // scene and name go out unchanged.
        toggle.performClick();
        assertTrue(home.hostSaw("<- TedtReq id=1 status=0 week=0x3E time=07:00 scene=1 name=Wake up"));
        // Polled for up to five seconds rather than read at once, since the change may land after
        // the click returns.
        assertTrue(Phone.waitFor(() -> Home.service().get_timer((char) 1).timerStatus == 0, 5000));
        assertEquals(0, hostTimer("Wake up").status);
        assertFalse(((ToggleButton) row(list, 0).findViewById(R.id.ToggleButton01)).isChecked());

        ((ToggleButton) row(list, 0).findViewById(R.id.ToggleButton01)).performClick();
        assertTrue(Phone.waitFor(() -> Home.service().get_timer((char) 1).timerStatus == 1, 5000));
        assertEquals(1, hostTimer("Wake up").status);
        assertTrue(((ToggleButton) row(list, 0).findViewById(R.id.ToggleButton01)).isChecked());
    }

    @Test
    public void addATimerWithItsNameTimeWeekdaysAndScene() throws Exception {
        TimerListEdit edit = editList();
        Phone.shot(edit, "timers-edit");
        // The edit screen's right button opens the option form in add mode.
        click(edit, R.id.btn_right);
        TimerListOption option = next();
        assertEquals(text(R.string.timer_add), ((TextView) option.findViewById(R.id.tv_title_name)).getText().toString());
        ListView rows = (ListView) option.findViewById(R.id.timerlist_option);

        // Rows 0 to 3 are name, scene, time and weekdays. Each opens a screen for a result, and
        // that screen is closed with its right button and back(true).
        tap(rows, 0);
        TimerOptionRename rename = forResult(option);
        ((EditText) rename.findViewById(R.id.name)).setText("Morning");
        click(rename, R.id.btn_right);
        back(true);

        tap(rows, 1);
        TimerSceneActivity scene = forResult(option);
        ListView scenes = (ListView) scene.findViewById(R.id.time_scene_list);
        // The host is seeded with two scenes, so two rows are offered.
        assertEquals(2, scenes.getAdapter().getCount());
        // a tap on another row moves the choice there
        tap(scenes, 1);
        tap(scenes, 0);
        Phone.shot(scene, "timers-scene");
        click(scene, R.id.btn_right);
        back(true);

        tap(rows, 2);
        TimerOptionRename1 time = forResult(option);
        turn((NumberPicker) time.findViewById(R.id.npHour), 7);
        turn((NumberPicker) time.findViewById(R.id.npMinute), 30);
        Phone.shot(time, "timers-time");
        click(time, R.id.btn_right);
        back(true);

        tap(rows, 3);
        DateActivity days = forResult(option);
        ListView dayList = (ListView) days.findViewById(R.id.datelist);
        // Taps the first five day rows. Below, row 4 is marked and row 5 is not, so a tap marks
        // only its own row.
        for (int d = 0; d < 5; d++) {
            tap(dayList, d);
        }
        assertEquals(View.VISIBLE, row(dayList, 4).findViewById(R.id.btn_date_selecte).getVisibility());
        assertEquals(View.INVISIBLE, row(dayList, 5).findViewById(R.id.btn_date_selecte).getVisibility());
        Phone.shot(days, "timers-days");
        click(days, R.id.btn_right);
        back(true);

        Phone.shot(option, "timers-option-new");
        assertEquals("Morning", rowText(rows, 0, R.id.timerlist_option_item_tv_state));
        assertEquals("Good morning", rowText(rows, 1, R.id.timerlist_option_item_tv_state));
        assertEquals("07:30", rowText(rows, 2, R.id.timerlist_option_item_tv_state));
        assertEquals(text(R.string.weekly) + " 1 2 3 4 5", rowText(rows, 3, R.id.timerlist_option_item_tv_state));

        // The timer goes out with id 0 and the host chooses the id: 1 and 2 are taken, so the
        // smallest free id is 3, as the last check shows.
        click(option, R.id.btn_right);
        assertTrue(home.hostSaw("<- TaddReq id=0 status=1 week=0x9F time=07:30 scene=1 name=Morning"));
        assertTrue(toasted(R.string.add_succ));
        // The form finishes itself once the host accepts the add. back(false) is used because the
        // form was opened with next and has no result request to answer.
        assertTrue(option.isFinishing());
        back(false);
        Phone.shot(edit, "timers-edit-added");
        ListView list = (ListView) edit.findViewById(R.id.timerlist_edit);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Morning", rowText(list, 2, R.id.timerlist_edit_item_tv));
        assertEquals("07:30", rowText(list, 2, R.id.timerlist_edit_item_tv_state));
        assertEquals(3, hostTimer("Morning").id);
    }

    @Test
    public void editATimersTime() throws Exception {
        TimerListEdit edit = editList();
        ListView list = (ListView) edit.findViewById(R.id.timerlist_edit);
        // Tapping a row in the edit list opens the same form in edit mode, loaded with that timer.
        tap(list, 0);
        TimerListOption option = next();
        Phone.shot(option, "timers-option-edit");
        assertEquals(text(R.string.timer_edit), ((TextView) option.findViewById(R.id.tv_title_name)).getText().toString());
        ListView rows = (ListView) option.findViewById(R.id.timerlist_option);
        assertEquals("Wake up", rowText(rows, 0, R.id.timerlist_option_item_tv_state));
        assertEquals("Good morning", rowText(rows, 1, R.id.timerlist_option_item_tv_state));
        assertEquals(text(R.string.weekly) + " 2 3 4 5 6", rowText(rows, 3, R.id.timerlist_option_item_tv_state));

        tap(rows, 2);
        TimerOptionRename1 time = forResult(option);
        assertEquals(7, ((NumberPicker) time.findViewById(R.id.npHour)).getValue());
        turn((NumberPicker) time.findViewById(R.id.npHour), 8);
        turn((NumberPicker) time.findViewById(R.id.npMinute), 15);
        click(time, R.id.btn_right);
        back(true);
        assertEquals("08:15", rowText(rows, 2, R.id.timerlist_option_item_tv_state));

        click(option, R.id.btn_right);
        // Only the time changes: id 1, status, week, scene and name are sent back as they were.
        assertTrue(home.hostSaw("<- TedtReq id=1 status=1 week=0x3E time=08:15 scene=1 name=Wake up"));
        assertTrue(toasted(R.string.edit_success));
        back(false);
        assertEquals("08:15", rowText(list, 0, R.id.timerlist_edit_item_tv_state));
        assertEquals(8, hostTimer("Wake up").hour);
    }

    @Test
    public void deleteATimer() throws Exception {
        TimerListEdit edit = editList();
        ListView list = (ListView) edit.findViewById(R.id.timerlist_edit);
        // Row 1 holds the seeded timer with id 2, so the delete request names id 2.
        row(list, 1).findViewById(R.id.timerlist_edit_item_arrow_delete).performClick();
        assertTrue(home.hostSaw("<- TdelReq id=2"));
        assertTrue(toasted(R.string.timerDel));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Wake up", rowText(list, 0, R.id.timerlist_edit_item_tv));
        assertEquals(null, hostTimer("Lights out"));
        // The app's own timer list drops it too, leaving one.
        assertEquals(1, Home.service().myTimerlist.size());
    }

    @Test
    public void aNewTimerNeedsANameOfItsOwnASceneAndATime() throws Exception {
        TimerListEdit edit = editList();
        click(edit, R.id.btn_right);
        TimerListOption option = next();
        ListView rows = (ListView) option.findViewById(R.id.timerlist_option);
        String edit_ = text(R.string.edit);

        tap(rows, 0);
        TimerOptionRename rename = forResult(option);
        ((EditText) rename.findViewById(R.id.name)).setText("   ");
        click(rename, R.id.btn_right);
        assertTrue(toasted(R.string.name_empty));
        assertFalse(rename.isFinishing());
        // longer than 16 bytes: the field drops the end
        ((EditText) rename.findViewById(R.id.name)).setText("Wake up early on Mondays");
        // Wake up early on is exactly 16 single-byte characters; the rest of the typed text is
        // cut.
        assertEquals("Wake up early on", ((EditText) rename.findViewById(R.id.name)).getText().toString());
        // Leaves by the left button; saving below still reports the name row, shown as the edit
        // prefix joined to the row's label.
        click(rename, R.id.btn_left);
        back(true);

        click(option, R.id.btn_right);
        assertEquals(edit_ + text(R.string.timer_list_option_name), ShadowToast.getTextOfLatestToast());

        tap(rows, 0);
        rename = forResult(option);
        ((EditText) rename.findViewById(R.id.name)).setText("Wake up");
        click(rename, R.id.btn_right);
        back(true);
        click(option, R.id.btn_right);
        assertTrue(toasted(R.string.timer_exist));

        tap(rows, 0);
        rename = forResult(option);
        ((EditText) rename.findViewById(R.id.name)).setText("Noon");
        click(rename, R.id.btn_right);
        back(true);
        click(option, R.id.btn_right);
        // With the name now valid, the next missing field, the scene, is the one reported.
        assertEquals(edit_ + text(R.string.timer_list_option_select_scene), ShadowToast.getTextOfLatestToast());

        tap(rows, 1);
        TimerSceneActivity scene = forResult(option);
        // With no scene chosen the scene screen refuses to close; once row 1 is picked it returns.
        click(scene, R.id.btn_right);
        assertTrue(toasted(R.string.pls_select_scene_type));
        assertFalse(scene.isFinishing());
        tap((ListView) scene.findViewById(R.id.time_scene_list), 1);
        click(scene, R.id.btn_right);
        back(true);
        click(option, R.id.btn_right);
        // The scene is set and the time is still missing, so the time row is reported.
        assertEquals(edit_ + text(R.string.timer_list_option_datetime), ShadowToast.getTextOfLatestToast());
        assertFalse(option.isFinishing());
        // Each refusal so far came from the app itself: no add request reached the host.
        assertFalse(home.hostSaw("TaddReq"));

        // the host, full, refuses the timer: the message names the name row and the form stays
        hostTimersUpTo(254);
        // The time screen is confirmed without turning a picker, and no weekday row is visited,
        // yet the form is still sent.
        tap(rows, 2);
        click(forResult(option), R.id.btn_right);
        back(true);
        click(option, R.id.btn_right);
        assertTrue(home.hostSaw("<- TaddReq"));
        // The failure reply comes back later, so the toast naming the name row is waited for.
        assertTrue(Phone.waitFor(() -> (edit_ + text(R.string.timer_list_option_name)).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(option.isFinishing());
    }

    @Test
    public void atMostThirtyTimers() throws Exception {
        // The host holds 30 timers before any timer screen opens.
        hostTimersUpTo(30);
        TimerListEdit edit = editList();
        assertEquals(30, ((ListView) edit.findViewById(R.id.timerlist_edit)).getAdapter().getCount());
        // At 30 the add button only shows a toast: no form is started, so the start queue stays
        // empty.
        click(edit, R.id.btn_right);
        assertTrue(toasted(R.string.timer_limit));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
