/*
 * Drives the settings screens under Robolectric against a local test host, checking both what the
 * app shows and what the host logged or now holds. Each test gets a fresh Home from up and tears
 * it down in down, logs in, opens Settings from the main menu and acts on one screen. What the app
 * shows is read from toasts, pickers, dialogs and which screens are finishing. What the host did
 * is read through hostSaw or under the host's lock. Several flows end back at Login, checked by
 * backAtLogin, and some then log in again to prove the way back in works.
 */
package com.britera.main;

import static com.britera.main.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.britera.main.datas.ShConfig;
import com.britera.main.datas.ShService;
import com.britera.main.helps.HelpListActivity;
import com.britera.main.setting.SettingsIpEdit;
import com.britera.main.setting.SettingsTimerSet;
import com.britera.main.setting.ShSettings;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Settings: the host's address and clock, and help (versions, factory reset, host update). */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {
    /**
     * Rebuilt before every test, so each test starts from the host's seed data on a fresh port.
     */
    private Home home;

    @Before
    public void up() throws Exception {
        home = Home.up();
    }

    @After
    public void down() throws Exception {
        home.down();
    }

    private static String shown(Activity a, int id) {
        // The cast means id must name a TextView or a subclass of it, such as an EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        ((Button) a.findViewById(id)).performClick();
        // A click can post work to the main looper, so idling after it lets toasts, dialogs and
        // finish calls land before the test asserts.
        Phone.idle();
    }

    /** Main menu row "setting". */
    private ShSettings settings(MainListActivity main) throws Exception {
        // Row 5 of the main menu; the cast fails if that row ever opens a different screen.
        return (ShSettings) Home.open(main, R.id.lv_main, 5);
    }

    /** Scrolls the picker to value as a finger would, so its listener hears of it. */
    private static void scroll(NumberPicker picker, int value) {
        // setValue does not notify the picker's OnValueChangeListener, but setValueInternal with
        // notify true does, so dependent pickers such as the day range recompute. The call is
        // reflective and depends on that framework method's name and parameters.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Settings row "IP address": the IP screen it asks for, for a result. */
    private static ShadowActivity.IntentForResult ipRequest(ShSettings settings) {
        Phone.tapRow(settings.findViewById(R.id.settingslist), 1);
        // Robolectric records the for-result start but does not run it, so the test starts
        // SettingsIpEdit itself with this intent and later hands the result back with
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // Taking the same start off the plain started-activities queue keeps a later lookup of the
        // next started screen from returning this IP screen.
        shadowOf(settings).getNextStartedActivity();
        return request;
    }

    /** The app is back at Login: the screens given are closed, Login is not. */
    private static void backAtLogin(Login login, Activity... closed) {
        for (Activity a : closed) {
            // The class name is the failure message, so a failing check names the screen that
            // stayed open.
            assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void ipScreenRefusesABadAddressAndSendsNtipReqThenTheAppReturnsToLogin() throws Exception {
        // Saving the address before Login opens makes the login reach the test host instead of
        // running discovery.
        home.saved();
        Login login = Home.openLogin();
        MainListActivity main = (MainListActivity) Home.logIn(login, "admin", "123456");
        ShSettings settings = settings(main);
        ShadowActivity.IntentForResult request = ipRequest(settings);
        SettingsIpEdit ip = Phone.start(SettingsIpEdit.class, request.intent);
        assertEquals("127.0.0.1", shown(ip, R.id.setting_ip_name));
        assertEquals(String.valueOf(home.port), shown(ip, R.id.setting_port_name));

        ((EditText) ip.findViewById(R.id.setting_ip_name)).setText("300.1.2.3");
        ((EditText) ip.findViewById(R.id.setting_gate_name)).setText("10.0.0.138");
        // An IP with an octet above 255 and a valid gateway must be refused with errorIP, and the
        // screen must stay open.
        tap(ip, R.id.btn_right);
        assertEquals(text(R.string.errorIP), ShadowToast.getTextOfLatestToast());
        assertFalse(ip.isFinishing());
        // the gateway must be an address too
        ((EditText) ip.findViewById(R.id.setting_ip_name)).setText("127.0.0.1");
        ((EditText) ip.findViewById(R.id.setting_gate_name)).setText("10.0.0");
        // Clearing toasts keeps the next assertion from passing on the earlier errorIP toast.
        ShadowToast.reset();
        tap(ip, R.id.btn_right);
        assertEquals(text(R.string.errorIP), ShadowToast.getTextOfLatestToast());
        assertFalse(ip.isFinishing());

        ((EditText) ip.findViewById(R.id.setting_gate_name)).setText("10.0.0.138");
        Phone.shot(ip, "settings-ip");
        // Both fields are valid now, so the screen finishes with a result.
        tap(ip, R.id.btn_right);
        assertTrue(ip.isFinishing());
        // Passing the result back by hand is what makes the settings screen act on it and send
        // NtipReq.
        shadowOf(settings).receiveResult(request.intent, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
        // The "<- " prefix marks a line the host received; the request carries the IP, the gateway
        // and the port the host listens on.
        assertTrue(home.hostSaw("<- NtipReq ip=127.0.0.1 gate=10.0.0.138 port=" + home.port));
        assertTrue(Phone.waitFor(main::isFinishing, 5000));
        backAtLogin(login, settings, main);
        // The new gateway, host and port are read back from the stored ShConfig, not from the
        // screens.
        ShConfig saved = ShConfig.getShConfig(Home.app());
        assertEquals("10.0.0.138", saved.gate);
        assertEquals("127.0.0.1", saved.host);
        assertEquals(home.port, saved.port);
        // the host drops the link as it takes the new address; then the way back in is open
        assertTrue(Phone.waitFor(() -> ShService.m_icstate == 0, 5000));
        assertTrue(Home.logIn(login, "admin", "123456") instanceof MainListActivity);
    }

    @Test
    public void unchangedAddressSendsNothing() throws Exception {
        MainListActivity main = home.mainMenu();
        // The gateway is set in the app's config so the IP screen shows it; saving without edits
        // then sends back the same IP, gateway and port.
        Home.app().config.gate = "10.0.0.1";
        ShSettings settings = settings(main);
        ShadowActivity.IntentForResult request = ipRequest(settings);
        SettingsIpEdit ip = Phone.start(SettingsIpEdit.class, request.intent);
        assertEquals("10.0.0.1", shown(ip, R.id.setting_gate_name));
        tap(ip, R.id.btn_right);
        assertTrue(ip.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
        // hostSaw returns false only after its full five-second wait, so this check always costs
        // that time.
        assertFalse(home.hostSaw("NtipReq"));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void hostTimeShowsTheHostsClockAndSetsIt() throws Exception {
        // Moving the host's clock far from the phone's means the pickers can show this year only
        // if they were filled from the host's reply.
        ReflectionHelpers.setField(home.host, "clockOffset",
                Duration.between(LocalDateTime.now(), LocalDateTime.of(2031, 7, 4, 10, 5, 20)));
        ShSettings settings = settings(home.mainMenu());
        SettingsTimerSet time = (SettingsTimerSet) Home.open(settings, R.id.settingslist, 2);
        // Opening the time screen asks the host for its clock.
        assertTrue(home.hostSaw("<- TgetReq"));
        NumberPicker year = time.findViewById(R.id.npYear);
        NumberPicker month = time.findViewById(R.id.npMonth);
        NumberPicker day = time.findViewById(R.id.npDay);
        NumberPicker hour = time.findViewById(R.id.npHour);
        NumberPicker minute = time.findViewById(R.id.npMinute);
        // The reply arrives on the service's thread, so the year is polled; the other pickers are
        // checked once the year has landed.
        assertTrue(Phone.waitFor(() -> year.getValue() == 2031, 5000));
        assertEquals(List.of(7, 4, 10, 5),
                List.of(month.getValue(), day.getValue(), hour.getValue(), minute.getValue()));

        // the days follow the month: February 2024 has 29, February 2026 28, March 31
        scroll(year, 2024);
        scroll(month, 2);
        assertEquals(29, day.getMaxValue());
        // Only the year changes here, with the month still at February, so the year's listener
        // must recompute the day limit too.
        scroll(year, 2026);
        assertEquals(28, day.getMaxValue());
        scroll(month, 3);
        assertEquals(31, day.getMaxValue());
        // 15 fits inside March's 31 days, so the day picker takes it unclamped.
        scroll(day, 15);
        scroll(hour, 8);
        scroll(minute, 30);
        Phone.shot(time, "settings-host-time");
        // Saving sends TsetReq with the picked date and time, seconds shown as zero.
        tap(time, R.id.btn_right);
        assertTrue(time.isFinishing());
        assertTrue(home.hostSaw("<- TsetReq 2026-03-15 08:30:00"));
        LocalDateTime host = home.host.clock();
        // Seconds and nanoseconds are dropped because the host's clock keeps running after it is
        // set.
        assertEquals(LocalDateTime.of(2026, 3, 15, 8, 30), host.withSecond(0).withNano(0));
    }

    @Test
    public void withNoHostTheTimeScreenStartsFromThePhonesClock() throws Exception {
        // With the host stopped, only the demo account can log in, and the time request gets no
        // answer.
        home.host.stop();
        MainListActivity main = (MainListActivity) Home.logIn(Home.openLogin(), "demo", "130130");
        SettingsTimerSet time = (SettingsTimerSet) Home.open(settings(main), R.id.settingslist, 2);
        LocalDateTime now = LocalDateTime.now();
        // With no reply, the pickers keep the phone's date; the time fields are left out since
        // minutes may move while the test runs.
        assertEquals(List.of(now.getYear(), now.getMonthValue(), now.getDayOfMonth()),
                List.of(((NumberPicker) time.findViewById(R.id.npYear)).getValue(),
                        ((NumberPicker) time.findViewById(R.id.npMonth)).getValue(),
                        ((NumberPicker) time.findViewById(R.id.npDay)).getValue()));
    }

    @Test
    public void helpShowsVersionsAndFactoryResetReturnsToLogin() throws Exception {
        home.saved();
        Login login = Home.openLogin();
        MainListActivity main = (MainListActivity) Home.logIn(login, "admin", "123456");
        ShSettings settings = settings(main);
        // Row 7 of the settings list opens help.
        HelpListActivity help = (HelpListActivity) Home.open(settings, R.id.settingslist, 7);
        Phone.shot(help, "settings-help");
        assertEquals(Home.service().appVersion, shown(help, R.id.setting_help_name).trim());
        // Checking for a non-empty version keeps the equality above from passing on two empty
        // strings.
        assertFalse(Home.service().appVersion.isEmpty());
        assertEquals(String.valueOf(home.host.version), shown(help, R.id.host_version_content).trim());

        // The host's threads read these lists too, so the change is made under its lock; removing
        // a room and the guest user lets the test see the reset restore the seed.
        synchronized (home.host) {
            home.host.rooms.remove(0);
            home.host.users.removeIf(u -> u.name.equals("guest"));
        }
        tap(help, R.id.factory);
        // Tapping factory reset only raises a confirmation dialog; its positive button sends the
        // request.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(text(R.string.settings_consumption), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(home.hostSaw("<- DoFTReq"));
        // showedToast looks through every toast shown, so a later toast cannot hide this one.
        assertTrue(ShadowToast.showedToast(text(R.string.settings_consumption_succ)));
        backAtLogin(login, help, settings, main);
        synchronized (home.host) {
            // After the reset the host is back to its seed data: three rooms and the guest user
            // again.
            assertEquals(3, home.host.rooms.size());
            assertTrue(home.host.users.stream().anyMatch(u -> u.name.equals("guest")));
        }
    }

    @Test
    public void inDemoFactoryResetReturnsToLogin() throws Exception {
        // No saved address here: the demo login works without the host, and a reset in demo still
        // returns to Login.
        Login login = Home.openLogin();
        MainListActivity main = (MainListActivity) Home.logIn(login, "demo", "130130");
        ShSettings settings = settings(main);
        HelpListActivity help = (HelpListActivity) Home.open(settings, R.id.settingslist, 7);
        tap(help, R.id.factory);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        backAtLogin(login, help, settings, main);
    }

    @Test
    public void updateHostSendsHverReqOneAndReturnsToLogin() throws Exception {
        home.saved();
        Login login = Home.openLogin();
        MainListActivity main = (MainListActivity) Home.logIn(login, "admin", "123456");
        ShSettings settings = settings(main);
        HelpListActivity help = (HelpListActivity) Home.open(settings, R.id.settingslist, 7);
        tap(help, R.id.update_host);
        // As with factory reset, the host update waits for the user to confirm in a dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(text(R.string.settings_update_host_confirm), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The host logs the update request as received before the app returns to Login.
        assertTrue(home.hostSaw("<- HverReq update the host"));
        assertTrue(ShadowToast.showedToast(text(R.string.settings_update_host)));
        backAtLogin(login, help, settings, main);
        // the way back in is open
        assertTrue(Home.logIn(login, "admin", "123456") instanceof MainListActivity);
    }
}
