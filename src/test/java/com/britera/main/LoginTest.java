/*
 * Drives the login screen against the host that Home.up starts before each test and home.down
 * releases after it. Each test reaches the host one way, through the setting screen, discovery,
 * the cloud relay or saved credentials, or it checks what the app shows when a login fails, is a
 * demo login, or ends. Results are read from the host's log through hostSaw, from the bound
 * ShService's lists and state, from the toasts Robolectric records, and from the screens started.
 * Phone.waitFor runs the main looper while it polls, so posted callbacks reach the screens before
 * a check gives up.
 */
package com.britera.main;

import static com.britera.main.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.main.datas.ShConfig;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.RoomListActivity;
import com.britera.main.setting.SettingsIpEdit;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new one for each test; its host and port are what the app is pointed at.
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

    @Test
    public void settingScreenPointsTheAppAtTheHostAndLoginLoadsTheHome() throws Exception {
        Login login = Home.openLogin();
        // the first start looks for the host by discovery; nobody answers here
        Phone.waitFor(() -> !Home.app().config.host.isEmpty(), 5000);
        ((Button) login.findViewById(R.id.btnsetting)).performClick();
        // Robolectric records startActivityForResult as a request that keeps its intent, and this
        // reads that request.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Discards the same intent from the plain started-activity queue, so a later Phone.next
        // does not start the setting screen a second time.
        shadowOf(login).getNextStartedActivity();
        SettingsIpEdit setting = Phone.start(SettingsIpEdit.class, request.intent);
        ((CheckBox) setting.findViewById(R.id.setting_cb)).setChecked(false);
        ((EditText) setting.findViewById(R.id.setting_ip_name)).setText("127.0.0.1");
        ((EditText) setting.findViewById(R.id.setting_port_name)).setText(String.valueOf(home.port));
        ((Button) setting.findViewById(R.id.btn_right)).performClick();
        assertTrue(setting.isFinishing());
        // Delivers the setting screen's result code and intent to the login screen, as the system
        // would when it returns.
        shadowOf(login).receiveResult(request.intent, shadowOf(setting).getResultCode(),
                shadowOf(setting).getResultIntent());

        // Home.logIn gives the screen started after the login; the failure tests below expect
        // null.
        Activity main = Home.logIn(login, "admin", "123456");
        Phone.shot(main, "login-main-menu");
        assertTrue(main instanceof MainListActivity);
        // The host's log must contain each of these incoming requests; their order is not checked.
        assertTrue(home.hostSaw("<- UlogReq"));
        assertTrue(home.hostSaw("<- HverReq"));
        assertTrue(home.hostSaw("<- GetaReq"));
        ShService service = Home.service();
        // Each list the service filled must hold as many entries as the host does, for rooms,
        // scenes and users.
        assertEquals(home.host.rooms.size(), service.mRoomList.size());
        assertEquals(home.host.scenes.size(), service.myScreenzglist.size());
        assertEquals(home.host.users.size(), service.mAccountList.size());
        ListView menu = (ListView) main.findViewById(R.id.lv_main);
        // The menu has six rows, and row 2 is the my-home entry that the demo test opens.
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals(text(R.string.mainmenu_myhome), menu.getAdapter().getItem(2));
    }

    @Test
    public void wrongPasswordOrUnknownUserStaysOnLogin() throws Exception {
        home.saved();
        Login login = Home.openLogin();
        assertNull(Home.logIn(login, "admin", "000000"));
        assertTrue(ShadowToast.showedToast(text(R.string.psd_wrong)));
        // the app closes the connection; a new try may start once it is down
        Phone.waitFor(() -> ShService.m_icstate == 0, 5000);
        // Clears the recorded toasts, so the next check can only match a toast from the second
        // try.
        ShadowToast.reset();
        assertNull(Home.logIn(login, "nobody", "123456"));
        assertTrue(ShadowToast.showedToast(text(R.string.psd_wrong)));
        // The unknown name reached the host, so the refusal is the host's answer and not a check
        // made by the app.
        assertTrue(home.hostSaw("nobody"));
        assertTrue(!login.isFinishing());
        // after a refusal, a try that cannot connect still says so
        home.host.stop();
        Phone.waitFor(() -> ShService.m_icstate == 0, 5000);
        assertNull(Home.logIn(login, "admin", "123456"));
        // The connection_fails toast is polled for up to twenty seconds instead of being checked
        // at once.
        assertTrue(Phone.waitFor(() -> ShadowToast.showedToast(text(R.string.connection_fails)), 20000));
    }

    @Test
    public void autoTickedFindsTheHostByDiscovery() throws Exception {
        // The assertion message names the UDP port in case discovery could not start on it.
        assertTrue("UDP port 69", home.host.startDiscovery(69));
        Login login = Home.openLogin();
        // Discovery must fill in both the host address and the port the host listens on.
        assertTrue(Phone.waitFor(() -> "127.0.0.1".equals(Home.app().config.host), 5000));
        assertEquals(home.port, Home.app().config.port);
        // the Setting screen shows the discovered host ID as hex digits, and OK takes it
        ((Button) login.findViewById(R.id.btnsetting)).performClick();
        SettingsIpEdit setting = (SettingsIpEdit) Phone.next();
        // Compared exactly, so letter case matters.
        assertEquals("A1B2C3D4E5F6", ((EditText) setting.findViewById(R.id.setting_deviceid)).getText().toString());
        ((Button) setting.findViewById(R.id.btn_right)).performClick();
        assertTrue(setting.isFinishing());
        assertTrue(Home.logIn(login, "admin", "123456") instanceof MainListActivity);
    }

    @Test
    public void noHostAddressButAHostIdLogsInThroughTheCloudRelay() throws Exception {
        assertTrue("TCP port 9001", home.host.startRelay(ShService.mCloudPort));
        // Automatic lookup is turned off and a host ID is saved, and the login then goes through
        // the relay.
        ShConfig config = ShConfig.getShConfig(Home.app());
        config.autoIP = false;
        config.hostid = "A1B2C3D4E5F6";
        ShConfig.editShConfig(config, Home.app());
        assertTrue(Home.logIn(Home.openLogin(), "admin", "123456") instanceof MainListActivity);
        // isRouter is set on the relay path, and the host tags the request it got that way with
        // [relay].
        assertTrue(Home.service().isRouter);
        assertTrue(home.hostSaw("<- UlogReq user=admin [relay]"));
        assertEquals(home.host.rooms.size(), Home.service().mRoomList.size());
    }

    @Test
    public void savedUserLogsInByItself() throws Exception {
        // Saved credentials and both auto flags are written before the login screen opens, so the
        // screen finds them when it starts.
        home.saved();
        ShConfig config = ShConfig.getShConfig(Home.app());
        config.superuser = "admin";
        config.superpassword = "123456";
        config.saveuser = true;
        config.autologin = true;
        config.first = false;
        ShConfig.editShConfig(config, Home.app());
        Home.openLogin();
        // There is no tap: the test waits up to eight seconds for the app to start a screen on its
        // own. peek leaves the intent in place for Phone.next.
        Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000);
        assertTrue(Phone.next() instanceof MainListActivity);
    }

    @Test
    public void demoLoginBrowsesTheBuiltInHomeWithoutAHost() throws Exception {
        // With no host running, the demo login must succeed without a connection.
        home.host.stop();
        Activity main = Home.logIn(Home.openLogin(), "demo", "130130");
        assertTrue(main instanceof MainListActivity);
        // Row 2 opens the room list, and the demo home has six rooms.
        Activity rooms = Home.open(main, R.id.lv_main, 2);
        assertTrue(rooms instanceof RoomListActivity);
        ListView list = (ListView) rooms.findViewById(R.id.roomlist);
        assertEquals(6, list.getAdapter().getCount());
        Phone.shot(rooms, "demo-rooms");
        ((Button) main.findViewById(R.id.btn_right)).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutReturnsToLoginAndExitClosesAll() throws Exception {
        MainListActivity main = home.mainMenu();
        ((Button) main.findViewById(R.id.btn_right)).performClick();
        // The right button logs out: the menu finishes and the host records the dropped
        // connection.
        assertTrue(Phone.waitFor(main::isFinishing, 3000));
        assertTrue(home.hostSaw("disconnected"));

        MainListActivity again = (MainListActivity) Home.logIn(Home.openLogin(), "admin", "123456");
        // back asks first, and the menu stays until the answer
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!again.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(text(R.string.confirm_exit), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The menu finishes only after the positive answer.
        assertTrue(Phone.waitFor(again::isFinishing, 3000));
    }

    @Test
    public void loginErrorsShowTheirMessages() throws Exception {
        // connection fails: nothing listens on the saved port
        home.saved();
        // With the host stopped its port is free, so the login gets null and a connection_fails
        // toast.
        home.host.stop();
        Login login = Home.openLogin();
        assertNull(Home.logIn(login, "admin", "123456"));
        assertTrue(Phone.waitFor(() -> ShadowToast.showedToast(text(R.string.connection_fails)), 20000));

        // the host takes the connection but never answers: the login times out
        try (ServerSocket silent = new ServerSocket(0)) {
            ShConfig config = Home.app().config;
            // The port is set on the app's live config object and is not saved through
            // editShConfig.
            config.port = silent.getLocalPort();
            // The previous failed try must have closed its connection before a new login can
            // start.
            Phone.waitFor(() -> ShService.m_icstate == 0, 5000);
            ((Button) login.findViewById(R.id.btnlogin)).performClick();
            // accept blocks until the app connects, which shows that the login did reach the
            // silent socket.
            Socket accepted = silent.accept();
            // No reply is ever written, so the timeout toast must appear within fifteen seconds.
            assertTrue(Phone.waitFor(() -> ShadowToast.showedToast(text(R.string.connect_clod_success_fail)), 15000));
            accepted.close();
        }

        // no network at all
        ConnectivityManager cm = (ConnectivityManager) Home.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported disconnected and unavailable and the mobile entry is removed, so the
        // app finds no network at all.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Login offline = Home.openLogin();
        ((Button) offline.findViewById(R.id.btnlogin)).performClick();
        // Checked right after the click, without waiting.
        assertEquals(text(R.string.emptyWorkNet), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.login), ((TextView) offline.findViewById(R.id.tv_title_name)).getText().toString());
    }
}
