package com.britera.main;

import static com.britera.main.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britera.main.activity.device.BaiYeLianOnOffChActivity;
import com.britera.main.activity.device.BaiYeLianXingChActivity;
import com.britera.main.activity.device.ClothRackActivity;
import com.britera.main.activity.device.CommonLightActivity;
import com.britera.main.activity.device.CurrentXingChKaiHeActivity;
import com.britera.main.activity.device.CurtainKaiHeActivity;
import com.britera.main.activity.device.DeviceAirActivity;
import com.britera.main.activity.device.DeviceAvActivity;
import com.britera.main.activity.device.DeviceAwing;
import com.britera.main.activity.device.DeviceDvdActivity;
import com.britera.main.activity.device.DevicePushDriver;
import com.britera.main.activity.device.DeviceScreenActivity;
import com.britera.main.activity.device.DeviceTvActivity;
import com.britera.main.activity.device.JuanLianCurtainActivity;
import com.britera.main.activity.device.JuanLianOnOffActivity;
import com.britera.main.activity.device.OutletActivity;
import com.britera.main.activity.device.SeekBarActivity;
import com.britera.main.datas.IntentAndState;
import com.britera.main.ic.room.DeviceListActivity;
import com.britera.main.ic.room.NewDeviceActivity;
import com.britera.main.ic.room.RoomListActivity;
import com.britera.main.transf.DeviceTransfActivity;

import host.HostStandIn;

import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {
    private Home home;

    @Before
    public void up() throws Exception {
        home = Home.up();
    }

    @After
    public void down() throws Exception {
        home.down();
    }

    /** Main menu -> my home: the rooms. */
    private Activity rooms() throws Exception {
        Activity rooms = Home.open(home.mainMenu(), R.id.lv_main, 2);
        assertTrue(rooms instanceof RoomListActivity);
        return rooms;
    }

    /** A room's device list. */
    private static DeviceListActivity room(Activity rooms, int position) throws Exception {
        return (DeviceListActivity) Home.open(rooms, R.id.roomlist, position);
    }

    /** The row at position as the list draws it. */
    private static View row(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.roomlist);
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String rowText(Activity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The device list again, as the user sees it on coming back (its onResume). The room list
     * reuses one intent for every room it opens: come back only to the room opened last. */
    private static Activity back(Activity list) {
        return Phone.start(DeviceListActivity.class, list.getIntent());
    }

    private HostStandIn.Device device(String mac) {
        synchronized (home.host) {
            return home.host.devices.stream().filter(d -> d.macHex().equals(mac)).findFirst().get();
        }
    }

    private boolean statusBecomes(String mac, int status) throws InterruptedException {
        return Phone.waitFor(() -> {
            synchronized (home.host) {
                return device(mac).status == status;
            }
        }, 5000);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Phone.idle();
    }

    private static String status(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger drag on view from its middle by dx, dy pixels. */
    private static void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Phone.idle();
    }

    /** The user moves a seek bar to value and lifts the finger. */
    private static void slide(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onProgressChanged(bar, bar.getProgress(), true);
        l.onStopTrackingTouch(bar);
        Phone.idle();
    }

    @Test
    public void roomsAndTheirDevicesShowWithLiveStatus() throws Exception {
        Activity rooms = rooms();
        ListView list = (ListView) rooms.findViewById(R.id.roomlist);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Kitchen", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.roomlist_item_tv)).getText().toString());
        Phone.shot(rooms, "devices-rooms");

        Activity living = Home.open(rooms, R.id.roomlist, 0);
        Phone.shot(living, "devices-living-room");
        assertEquals("Living room", status(living, R.id.tv_title_name));
        // the key panel stays out of the list
        assertEquals(5, ((ListView) living.findViewById(R.id.roomlist)).getAdapter().getCount());
        assertEquals("Ceiling light", rowText(living, 0, R.id.roomlist_item_tv));
        assertEquals(text(R.string.state) + text(R.string.off), rowText(living, 0, R.id.roomlist_item_tv1));
        assertEquals(text(R.string.state) + "60%", rowText(living, 1, R.id.roomlist_item_tv1));

        // another phone switches the light on: the host's push reaches the open list
        Activity shown = back(living);
        try (Socket other = new Socket("127.0.0.1", home.port)) {
            other.getOutputStream().write(new byte[] {'D', 'e', 'x', 'e', 'R', 'e', 'q', 6, 0, 0, 0, 0x31, 1, 1, 0});
            assertTrue(Phone.waitFor(() -> rowText(shown, 0, R.id.roomlist_item_tv1)
                    .equals(text(R.string.state) + text(R.string.on)), 5000));
        }

        // the converter itself stays out; its channels are listed by their own type
        Activity kitchen = Home.open(rooms, R.id.roomlist, 2);
        Phone.shot(kitchen, "devices-kitchen");
        assertEquals(4, ((ListView) kitchen.findViewById(R.id.roomlist)).getAdapter().getCount());
        assertEquals("Clothes rack", rowText(kitchen, 1, R.id.roomlist_item_tv));
        assertEquals(text(R.string.state) + text(R.string.curtain_close_status),
                rowText(kitchen, 1, R.id.roomlist_item_tv1));
    }

    @Test
    public void lightAndSocketSwitchOnAndTheListShowsIt() throws Exception {
        Activity rooms = rooms();
        DeviceListActivity living = room(rooms, 0);
        Activity light = Home.open(living, R.id.roomlist, 0);
        assertTrue(light instanceof CommonLightActivity);
        click(light, R.id.ib_lights_icon);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x00 mac=31010100"));
        assertTrue(statusBecomes("31010100", 0));
        assertTrue(Phone.waitFor(() -> status(light, R.id.device_status).endsWith(text(R.string.on)), 5000));
        Phone.shot(light, "devices-light-on");
        assertEquals(text(R.string.state) + text(R.string.on), rowText(back(living), 0, R.id.roomlist_item_tv1));

        click(light, R.id.ib_lights_icon);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0xFF mac=31010100"));
        assertTrue(statusBecomes("31010100", 0xFF));

        Activity socket = Home.open(room(rooms, 2), R.id.roomlist, 0);
        assertTrue(socket instanceof OutletActivity);
        click(socket, R.id.ib_lights_icon);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x00 mac=21010400"));
        assertTrue(statusBecomes("21010400", 0));
    }

    @Test
    public void dimmerOpensAtItsLevelAndSetsANewOne() throws Exception {
        SeekBarActivity dimmer = (SeekBarActivity) Home.open(room(rooms(), 0), R.id.roomlist, 1);
        SeekBar bar = (SeekBar) dimmer.findViewById(R.id.seek_bar_light);
        assertEquals(60, bar.getProgress());
        assertEquals(text(R.string.device_status) + "60%", status(dimmer, R.id.device_status));
        slide(bar, 35);
        assertTrue(home.hostSaw("DexeReq type=1 cmd=0x23 mac=33010300"));
        assertTrue(statusBecomes("33010300", 35));
        assertTrue(Phone.waitFor(() -> status(dimmer, R.id.device_status).equals(text(R.string.device_status) + "35%"), 5000));
        Phone.shot(dimmer, "devices-dimmer");
    }

    @Test
    public void curtainAndBlindsOpenStopCloseAndMove() throws Exception {
        Activity rooms = rooms();
        DeviceListActivity living = room(rooms, 0);
        Activity curtain = Home.open(living, R.id.roomlist, 2);
        assertTrue(curtain instanceof CurrentXingChKaiHeActivity);
        click(curtain, R.id.device_current_open);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x00 mac=11010500"));
        click(curtain, R.id.device_current_stop);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0xFF mac=11010500"));
        click(curtain, R.id.device_current_close);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x80 mac=11010500"));
        assertTrue(statusBecomes("11010500", 0x80));
        Phone.shot(curtain, "devices-curtain");

        // venetian blind: the slats' angle and the drawn position
        Activity venetian = Home.open(living, R.id.roomlist, 3);
        assertTrue(venetian instanceof BaiYeLianXingChActivity);
        SeekBar angle = (SeekBar) venetian.findViewById(R.id.dev_curtain_seekbar);
        click(venetian, R.id.device_current_open);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x00 mac=08010700"));
        slide(angle, 135);
        assertTrue(home.hostSaw("DexeReq type=1 cmd=0x87 mac=08010700"));
        assertTrue(Phone.waitFor(() -> device("08010700").engle == 135, 5000));
        assertTrue(Phone.waitFor(() -> status(venetian, R.id.device_light_isStatus).endsWith("135°"), 5000));
        Phone.shot(venetian, "devices-venetian-blind");

        // roller blind: a finger drags it down to a position
        Activity roller = Home.open(room(rooms, 1), R.id.roomlist, 1);
        assertTrue(roller instanceof JuanLianCurtainActivity);
        View blind = roller.findViewById(R.id.blind_frameLayout);
        assertTrue(blind.getHeight() > 0);
        drag(blind, 0, 40);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x"));
        int position = Phone.waitFor(() -> device("03010600").status > 50 && device("03010600").status <= 100, 5000)
                ? device("03010600").status : -1;
        assertTrue("position " + position, position > 50);
        click(roller, R.id.device_current_stop);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0xFF mac=03010600"));
        Phone.shot(roller, "devices-roller-blind");
    }

    @Test
    public void awningScreenPushDriverAndClothesRackOnAConverter() throws Exception {
        Activity rooms = rooms();
        DeviceListActivity living = room(rooms, 0);
        Activity awning = Home.open(living, R.id.roomlist, 4);
        assertTrue(awning instanceof DeviceAwing);
        click(awning, R.id.device_current_open);
        click(awning, R.id.device_current_stop);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0xFF mac=23900802"));
        click(awning, R.id.device_current_close);
        assertTrue(statusBecomes("23900802", 0));
        assertEquals(text(R.string.state) + text(R.string.curtain_close_status), rowText(back(living), 4, R.id.roomlist_item_tv1));

        DeviceListActivity kitchen = room(rooms, 2);
        Activity screen = Home.open(kitchen, R.id.roomlist, 2);
        assertTrue(screen instanceof DeviceScreenActivity);
        click(screen, R.id.device_current_close);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x00 mac=23950803"));
        Activity opener = Home.open(kitchen, R.id.roomlist, 3);
        assertTrue(opener instanceof DevicePushDriver);
        click(opener, R.id.device_current_open);
        assertTrue(home.hostSaw("DexeReq type=0 cmd=0x00 mac=23930804"));
        assertTrue(Phone.waitFor(() -> status(opener, R.id.device_light_isStatus).endsWith(text(R.string.on)), 5000));
        Phone.shot(opener, "devices-push-driver");

        ClothRackActivity rack = (ClothRackActivity) Home.open(kitchen, R.id.roomlist, 1);
        ViewPager pages = (ViewPager) rack.findViewById(R.id.cloth_rach_vp);
        // a dry level is refused until the rack dries
        pages.setCurrentItem(1);
        Phone.idle();
        pages.findViewById(R.id.cloth_ruch_secondtime).performClick();
        assertEquals(text(R.string.notDrying), ShadowToast.getTextOfLatestToast());
        pages.setCurrentItem(0);
        int[] keys = {R.id.cloth_ruch_up, R.id.cloth_ruch_stop, R.id.cloth_ruch_down, R.id.cloth_ruch_shine,
            R.id.cloth_ruch_kill, R.id.cloth_ruch_kill, R.id.cloth_ruch_dry};
        for (int key : keys) {
            pages.findViewById(key).performClick();
        }
        Phone.shot(rack, "devices-clothes-rack");
        pages.setCurrentItem(1);
        Phone.idle();
        pages.findViewById(R.id.cloth_ruch_secondtime).performClick();
        for (String cmd : new String[] {"0x00", "0xFF", "0x80", "0x65", "0x66", "0x67", "0x68", "0x6A"}) {
            assertTrue(cmd, home.hostSaw("DexeReq type=0 cmd=" + cmd + " mac=23960801"));
        }
        assertTrue(statusBecomes("23960801", 0x6A));
        assertTrue(((TextView) pages.getChildAt(1).findViewById(R.id.device_status)).getText().toString()
                .endsWith(text(R.string.cloth_rach_twotime)));
    }

    @Test
    public void demoRemotesOpenForTheirDevices() throws Exception {
        home.host.stop();
        Activity main = Home.logIn(Home.openLogin(), "demo", "130130");
        Activity parlor = Home.open(Home.open(main, R.id.lv_main, 2), R.id.roomlist, 1);
        Class<?>[] remotes = {DeviceTvActivity.class, DeviceDvdActivity.class, DeviceAvActivity.class,
            DeviceAirActivity.class};
        for (int i = 0; i < remotes.length; i++) {
            Activity remote = Home.open(parlor, R.id.roomlist, i);
            assertSame(remotes[i], remote.getClass());
            Phone.shot(remote, "devices-demo-" + remotes[i].getSimpleName());
        }
        assertEquals("Tv", rowText(parlor, 0, R.id.roomlist_item_tv));
    }

    @Test
    public void eachDeviceTypeOpensItsControlScreen() {
        Activity ctx = Phone.start(Activity.class, new Intent());
        Object[][] table = {
            {"\u0031\u0001\u0001\u0000", CommonLightActivity.class},
            {"\u0033\u0001\u0003\u0000", SeekBarActivity.class},
            {"\u0021\u0001\u0004\u0000", OutletActivity.class},
            {"\u0011\u0001\u0005\u0000", CurrentXingChKaiHeActivity.class},
            {"\u0012\u0001\u0005\u0000", CurtainKaiHeActivity.class},
            {"\u0003\u0001\u0006\u0000", JuanLianCurtainActivity.class},
            {"\u0001\u0001\u0006\u0000", JuanLianOnOffActivity.class},
            {"\u0008\u0001\u0007\u0000", BaiYeLianXingChActivity.class},
            {"\u0023\u0083\u0008\u0002", BaiYeLianOnOffChActivity.class},
            {"\u0023\u0090\u0008\u0002", DeviceAwing.class},
            {"\u0023\u00b5\u0008\u0003", DeviceScreenActivity.class},
            {"\u0023\u0093\u0008\u0004", DevicePushDriver.class},
            {"\u0023\u0096\u0008\u0001", ClothRackActivity.class},
            {"\u0023\u0000\u0008\u0000", DeviceTransfActivity.class},
            {"\u0051\u0000\u0011\u0000", DeviceTvActivity.class},
            {"\u0052\u0000\u0012\u0000", DeviceDvdActivity.class},
            {"\u0053\u0000\u0013\u0000", DeviceAvActivity.class},
            {"\u0054\u0000\u0014\u0000", DeviceAirActivity.class},
            {"", NewDeviceActivity.class},
        };
        for (Object[] t : table) {
            Intent intent = IntentAndState.getIntent(ctx, (String) t[0], '\uffff', 1);
            assertEquals(((Class<?>) t[1]).getName(), intent.getComponent().getClassName());
        }
        assertEquals("\u0023\u0000\u0008\u0000",
                IntentAndState.getIntent(ctx, "\u0023\u0000\u0008\u0000", '\uffff', 3).getStringExtra("mac"));
    }
}
