/*
 * Exercises the scene screens: running a scene, marking favourites, adding, renaming, deleting,
 * and adding, editing and removing a scene's device actions, plus the ten-scene limit. Each test
 * starts from the host that Home.up provides, whose scenes, devices, favourites, timers and log
 * are read, and sometimes changed, inside synchronized blocks on home.host. Every screen is
 * reached the way a user would get there, by row taps through Home.open and button taps through
 * click, and each newly started screen is taken with Phone.next. Requests the app sends are
 * checked as lines in the host's log, and the app's own copy is checked through the rows it shows
 * or the bound ShService.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.main.activity.device.BaiYeLianXingChActivity;
import com.britera.main.activity.device.CommonLightActivity;
import com.britera.main.activity.device.DeviceAwing;
import com.britera.main.ic.room.DeviceListForSceneActivity;
import com.britera.main.ic.room.RoomListActivity;
import com.britera.main.scene.SceneAddActivity;
import com.britera.main.scene.SceneDeviceAddActivity;
import com.britera.main.scene.SceneListActivity;
import com.britera.main.scene.SceneListEditActivity;
import com.britera.main.scene.SceneListSimpleActivity;
import com.britera.main.scene.ScenePhotoActivity;

import host.HostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    private Home home;

    @Before
    public void up() throws Exception {
        home = Home.up();
    }

    @After
    public void down() throws Exception {
        home.down();
    }

    /** The view with id in row position of the list, as the list shows it. */
    private static View rowView(ListView list, int position, int id) {
        // Builds a new row from the adapter with no view to reuse, so it shows the adapter's
        // current data, and clicks on its children run the listeners the adapter attached.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void startRunsTheSceneAndTheStarMarksItAFavourite() throws Exception {
        MainListActivity main = home.mainMenu();
        // Main menu row 1 opens the simple scene list, which holds the host's two scenes.
        Activity scenes = Home.open(main, R.id.lv_main, 1);
        assertTrue(scenes instanceof SceneListSimpleActivity);
        ListView list = (ListView) scenes.findViewById(R.id.scenelist);
        assertEquals(2, list.getAdapter().getCount());
        Phone.shot(scenes, "scenes-list");
        // "Good night" turns the ceiling light off; the stand-in seeds it off, so turn it on first
        synchronized (home.host) {
            home.host.device("Ceiling light").status = 0x00;
        }
        // The start button in row 1 runs the second scene, so the host gets SexeReq with id 2.
        rowView(list, 1, R.id.btnstart).performClick();
        assertTrue(ShadowToast.showedToast(text(R.string.scene_open)));
        assertTrue(home.hostSaw("<- SexeReq id=2"));
        // Polls the service's own device record, keyed by the byte string that mac builds, until
        // the host's change reaches the app.
        assertTrue(Phone.waitFor(() -> Home.service().get_device(mac("31010100")).zdstatus == 0xFF, 5000));
        // The host's state is read under its lock: the light and the curtain both changed.
        synchronized (home.host) {
            assertEquals(0xFF, home.host.device("Ceiling light").status);
            assertEquals(0x80, home.host.device("Curtain").status);
        }

        // the host holds "Good morning" as a favourite: its star is marked; a tap takes it back,
        // a second tap marks it again
        assertTrue(Phone.waitFor(() -> shadowOf(rowView(list, 0, R.id.scenelist_item_star).getBackground())
                .getCreatedFromResId() == R.drawable.dooya_star_fource, 5000));
        // A first tap on the marked star asks the host to delete the favourite of kind 1 for this
        // scene.
        rowView(list, 0, R.id.scenelist_item_star).performClick();
        assertTrue(home.hostSaw("<- FvDlReq kind=1 mac=01000000"));
        assertTrue(Phone.waitFor(() -> ShadowToast.showedToast(text(R.string.favDelSucc)), 5000));
        synchronized (home.host) {
            // No favourite of kind 1 may be left on the host.
            assertEquals(0, home.host.favourites.stream().filter(f -> f.kind == 1).count());
        }
        // A second tap adds it back with an add request for the same kind and mac.
        rowView(list, 0, R.id.scenelist_item_star).performClick();
        assertTrue(home.hostSaw("<- FvAdReq kind=1 mac=01000000"));
        assertTrue(Phone.waitFor(() -> ShadowToast.showedToast(text(R.string.favSucc)), 5000));
        assertEquals(R.drawable.dooya_star_fource, shadowOf(rowView(list, 0, R.id.scenelist_item_star).getBackground()).getCreatedFromResId());
        Phone.shot(scenes, "scenes-starred");
        synchronized (home.host) {
            // There is exactly one favourite of kind 1, and its first mac byte is 1, matching the
            // mac=01000000 in the request.
            assertEquals(1, home.host.favourites.stream().filter(f -> f.kind == 1 && f.mac[0] == 1).count());
        }
    }

    @Test
    public void addSceneWithNameAndPicture() throws Exception {
        MainListActivity main = home.mainMenu();
        SceneListActivity manage = sceneManage(main);
        Phone.shot(manage, "scenes-manage");
        // The right button on the manage list opens the edit list, and the right button there
        // opens the add screen.
        SceneListEditActivity edit = (SceneListEditActivity) click(manage, R.id.btn_right);
        Phone.shot(edit, "scenes-edit");
        SceneAddActivity add = (SceneAddActivity) click(edit, R.id.btn_right);
        assertEquals(text(R.string.scene_add), title(add));
        Phone.shot(add, "scenes-add");

        // refused without a picture, without a name, and with a name in use
        EditText name = (EditText) add.findViewById(R.id.ETscenename);
        // A name is present but no picture has been chosen yet, so the picture check is what
        // refuses.
        name.setText("Evening");
        ((Button) add.findViewById(R.id.btn_right)).performClick();
        assertEquals(text(R.string.pls_select_scene_type), ShadowToast.getTextOfLatestToast());
        pickPicture(add, 4);
        // Whitespace alone counts as no name.
        name.setText("  ");
        ((Button) add.findViewById(R.id.btn_right)).performClick();
        assertEquals(text(R.string.plea_input_name), ShadowToast.getTextOfLatestToast());
        // A name that an existing scene already uses is refused.
        name.setText("Good night");
        ((Button) add.findViewById(R.id.btn_right)).performClick();
        assertEquals(text(R.string.existScene), ShadowToast.getTextOfLatestToast());
        synchronized (home.host) {
            // The refusals sent nothing, so the host still has two scenes.
            assertEquals(2, home.host.scenes.size());
        }

        name.setText("Evening");
        Phone.shot(add, "scenes-add-filled");
        ((Button) add.findViewById(R.id.btn_right)).performClick();
        // attr in the request is 4, the tile position picked earlier.
        assertTrue(home.hostSaw("<- SaddReq id=0 attr=4 name=Evening"));
        assertTrue(Phone.waitFor(add::isFinishing, 5000));
        assertEquals(text(R.string.scene_add_succ), ShadowToast.getTextOfLatestToast());
        // After a scene is added the app opens its device list, which is empty for a new scene.
        SceneDeviceAddActivity devices = (SceneDeviceAddActivity) Phone.next();
        assertEquals(0, ((ListView) devices.findViewById(R.id.scenenew_list)).getAdapter().getCount());
        synchronized (home.host) {
            // The new scene comes third on the host, with the name and attr that were sent.
            assertEquals("Evening", home.host.scenes.get(2).name);
            assertEquals(4, home.host.scenes.get(2).attr);
        }

        // listed, also after logging in again
        assertEquals("Evening", rowText(sceneList(sceneManage(main)), 2, R.id.scenelist_item_tv_text));
        ((Button) main.findViewById(R.id.btn_right)).performClick();
        assertTrue(Phone.waitFor(main::isFinishing, 3000));
        // A fresh login reloads the scenes from the host, and the new one is still third of three.
        main = (MainListActivity) Home.logIn(Home.openLogin(), "admin", "123456");
        ListView again = sceneList(sceneManage(main));
        assertEquals(3, again.getAdapter().getCount());
        assertEquals("Evening", rowText(again, 2, R.id.scenelist_item_tv_text));
        Phone.shot((Activity) again.getContext(), "scenes-after-login");
    }

    @Test
    public void addDeviceThroughARoomWithItsActionAndDelay() throws Exception {
        // The first scene's device list holds three actions.
        SceneDeviceAddActivity devices = sceneDevices(home.mainMenu(), 0);
        ListView rows = (ListView) devices.findViewById(R.id.scenenew_list);
        assertEquals(3, rows.getAdapter().getCount());
        Phone.shot(devices, "scenes-devices");
        // The right button opens the room list, titled for adding a new device.
        RoomListActivity rooms = (RoomListActivity) click(devices, R.id.btn_right);
        assertEquals(text(R.string.new_device), title(rooms));
        DeviceListForSceneActivity inRoom = (DeviceListForSceneActivity) Home.open(rooms, R.id.roomlist, 1);
        ListView list = (ListView) inRoom.findViewById(R.id.roomlist);
        // Room row 1 holds two devices, with the bedside lamp first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bedside lamp", rowText(list, 0, R.id.roomlist_item_tv));
        Phone.shot(inRoom, "scenes-room-devices");
        // the roller blind is in the scene already: tapping it opens nothing
        Phone.tapRow(list, 1);
        // The marker view shows only in the row of a device that is already in the scene.
        assertEquals(View.GONE, rowView(list, 0, R.id.roomlist_item_tv1).getVisibility());
        assertEquals(View.VISIBLE, rowView(list, 1, R.id.roomlist_item_tv1).getVisibility());
        // Nothing was started by the tap.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        CommonLightActivity light = (CommonLightActivity) Home.open(inRoom, R.id.roomlist, 0);
        Button ok = (Button) light.findViewById(R.id.device_light_ok);
        // The OK button is visible when the light screen is opened to add the lamp to a scene.
        assertEquals(View.VISIBLE, ok.getVisibility());
        EditText delay = (EditText) light.findViewById(R.id.delaytime_edit);
        // A delay of 300 is refused with exceed_max_delay, and no request is sent.
        delay.setText("300");
        ok.performClick();
        assertEquals(text(R.string.exceed_max_delay), ShadowToast.getTextOfLatestToast());
        delay.setText("12");
        Phone.shot(light, "scenes-light-add");
        ok.performClick();
        assertTrue(light.isFinishing());
        // The first list position is the scene with id 1, so the request carries scene=1.
        assertTrue(home.hostSaw("<- SDadReq scene=1 mac=31010200 cmd=0x00 delay=12"));
        // Closing the light screen brings the device list back as a newly started screen.
        SceneDeviceAddActivity after = (SceneDeviceAddActivity) Phone.next();
        ListView now = (ListView) after.findViewById(R.id.scenenew_list);
        // The list grows to four once the host's answer arrives, and the lamp is added as the last
        // row.
        assertTrue(Phone.waitFor(() -> now.getAdapter().getCount() == 4, 5000));
        assertEquals("Bedside lamp", rowText(now, 3, R.id.scenenew_item_tv));
        Phone.shot(after, "scenes-device-added");
        synchronized (home.host) {
            assertEquals(4, home.host.scenes.get(0).actions.size());
            // The fourth action stored on the host carries the delay of 12.
            assertEquals(12, home.host.scenes.get(0).actions.get(3).delay);
        }
    }

    @Test
    public void anAwningAddedOpenIsSavedOpen() throws Exception {
        DeviceAwing awning = (DeviceAwing) livingRoomDeviceForFirstScene("Awning");
        // OK is pressed with the screen's settings unchanged; the host must log this command with
        // zero delay.
        awning.findViewById(R.id.device_current_ok).performClick();
        assertTrue(home.hostSaw("<- SDadReq scene=1 mac=23900802 cmd=0x80 delay=0"));
    }

    @Test
    public void aVenetianBlindAddedClosedIsSavedFullyCovered() throws Exception {
        BaiYeLianXingChActivity blind = (BaiYeLianXingChActivity) livingRoomDeviceForFirstScene("Venetian blind");
        blind.findViewById(R.id.device_current_ok).performClick();
        assertTrue(home.hostSaw("<- SDadReq scene=1 mac=08010700 cmd=0x64 delay=0"));
    }

    /** The first scene's add-device path to the living room's device named name: its screen. */
    private Activity livingRoomDeviceForFirstScene(String name) throws Exception {
        // Scans the living room's rows from 0 until one shows the given name, then opens that row.
        SceneDeviceAddActivity devices = sceneDevices(home.mainMenu(), 0);
        RoomListActivity rooms = (RoomListActivity) click(devices, R.id.btn_right);
        DeviceListForSceneActivity inRoom = (DeviceListForSceneActivity) Home.open(rooms, R.id.roomlist, 0);
        ListView list = (ListView) inRoom.findViewById(R.id.roomlist);
        int row = 0;
        while (!name.equals(rowText(list, row, R.id.roomlist_item_tv))) {
            row++;
        }
        return Home.open(inRoom, R.id.roomlist, row);
    }

    @Test
    public void theSceneListOpenedBeforeTheServiceIsBoundShowsNoRows() throws Exception {
        // Started directly, without logging in first.
        SceneListSimpleActivity scenes = Phone.start(SceneListSimpleActivity.class,
                new Intent(Home.app(), SceneListSimpleActivity.class));
        assertEquals(0, ((ListView) scenes.findViewById(R.id.scenelist)).getAdapter().getCount());
    }

    @Test
    public void editADevicesAction() throws Exception {
        // Position 1 is the scene with id 2, whose second action is the bedside lamp.
        SceneDeviceAddActivity devices = sceneDevices(home.mainMenu(), 1);
        ListView rows = (ListView) devices.findViewById(R.id.scenenew_list);
        assertEquals("Bedside lamp", rowText(rows, 1, R.id.scenenew_item_tv));
        String before = rowText(rows, 1, R.id.scenenew_item_tv_state);
        // The state text begins with the command word and off and ends with the delay of 10; the
        // failure message shows the whole text.
        assertTrue(before, before.startsWith(text(R.string.cmd) + ":" + text(R.string.off)) && before.endsWith("10"));
        CommonLightActivity light = (CommonLightActivity) Home.open(devices, R.id.scenenew_list, 1);
        EditText delay = (EditText) light.findViewById(R.id.delaytime_edit);
        // The delay field is filled in from the scene's stored action.
        assertEquals("10", delay.getText().toString());
        // off in the scene: the bulb shows off; a tap turns it on
        light.findViewById(R.id.ib_lights_icon).performClick();
        delay.setText("3");
        Phone.shot(light, "scenes-light-edit");
        light.findViewById(R.id.device_light_ok).performClick();
        assertTrue(light.isFinishing());
        // Saving sends an edit request for scene 2 with the new command and the delay of 3.
        assertTrue(home.hostSaw("<- SDedReq scene=2 mac=31010200 cmd=0x00 delay=3"));
        String on = text(R.string.cmd) + ":" + text(R.string.on);
        // Polls until the row shows on, then checks that the delay part is 3.
        assertTrue(Phone.waitFor(() -> rowText(rows, 1, R.id.scenenew_item_tv_state).startsWith(on), 5000));
        assertTrue(rowText(rows, 1, R.id.scenenew_item_tv_state).endsWith("3"));
        synchronized (home.host) {
            // The host keeps the edited command and delay for that action.
            assertEquals(0x00, home.host.scenes.get(1).actions.get(1).cmd);
            assertEquals(3, home.host.scenes.get(1).actions.get(1).delay);
        }
    }

    @Test
    public void removeADeviceFromTheScene() throws Exception {
        SceneDeviceAddActivity devices = sceneDevices(home.mainMenu(), 1);
        ListView rows = (ListView) devices.findViewById(R.id.scenenew_list);
        // Scene 2 holds five actions; the delete arrow on row 2 sends SDdeReq for that device's
        // mac.
        assertEquals(5, rows.getAdapter().getCount());
        rowView(rows, 2, R.id.scenenew_item_arrow_delete).performClick();
        assertTrue(home.hostSaw("<- SDdeReq scene=2 mac=33010300"));
        assertTrue(Phone.waitFor(() -> rows.getAdapter().getCount() == 4, 5000));
        // After removal the rows below move up, so the curtain now sits at row 2.
        assertEquals("Curtain", rowText(rows, 2, R.id.scenenew_item_tv));
        Phone.shot(devices, "scenes-device-removed");
        synchronized (home.host) {
            assertEquals(4, home.host.scenes.get(1).actions.size());
        }
    }

    @Test
    public void renameOrChangeThePicture() throws Exception {
        MainListActivity main = home.mainMenu();
        SceneListEditActivity edit = (SceneListEditActivity) click(sceneManage(main), R.id.btn_right);
        // Tapping an edit-list row opens the add screen in edit mode, titled for editing and
        // filled with the scene's name.
        SceneAddActivity add = (SceneAddActivity) Home.open(edit, R.id.scenelist_edit, 0);
        assertEquals(text(R.string.scene_edit), title(add));
        EditText name = (EditText) add.findViewById(R.id.ETscenename);
        assertEquals("Good morning", name.getText().toString());
        // An empty name is refused just as a blank one is on add.
        name.setText("");
        ((Button) add.findViewById(R.id.btn_right)).performClick();
        assertEquals(text(R.string.plea_input_name), ShadowToast.getTextOfLatestToast());
        name.setText("Morning");
        pickPicture(add, 1);
        ((Button) add.findViewById(R.id.btn_right)).performClick();
        // The rename sends SedtReq with attr 1, the tile that was picked.
        assertTrue(home.hostSaw("<- SedtReq id=1 attr=1 name=Morning"));
        assertTrue(Phone.waitFor(add::isFinishing, 5000));
        // After saving, the app again opens the scene's device list.
        assertTrue(Phone.next() instanceof SceneDeviceAddActivity);
        synchronized (home.host) {
            assertEquals("Morning", home.host.scenes.get(0).name);
            assertEquals(1, home.host.scenes.get(0).attr);
        }
        ListView list = sceneList(sceneManage(main));
        assertEquals("Morning", rowText(list, 0, R.id.scenelist_item_tv_text));
        // The list row's picture is drawn from the new attr.
        assertEquals(R.drawable.mode_home, shadowOf(rowView(list, 0, R.id.scenelist_item_iv).getBackground()).getCreatedFromResId());
    }

    @Test
    public void deleteAScene() throws Exception {
        // an empty scene on the host, run by a timer
        synchronized (home.host) {
            // Scene 3 has no actions, and timer 3 runs it.
            HostStandIn.Scene evening = new HostStandIn.Scene();
            evening.id = 3;
            evening.name = "Evening";
            home.host.scenes.add(evening);
            HostStandIn.Timer timer = new HostStandIn.Timer();
            timer.id = 3;
            timer.scene = 3;
            timer.name = "Dusk";
            home.host.timers.add(timer);
        }
        MainListActivity main = home.mainMenu();
        // After login the service holds three timers, so the host had two before this one.
        assertEquals(3, Home.service().myTimerlist.size());
        SceneListEditActivity edit = (SceneListEditActivity) click(sceneManage(main), R.id.btn_right);
        ListView list = (ListView) edit.findViewById(R.id.scenelist_edit);
        // a scene with device actions is kept
        rowView(list, 1, R.id.scenelist_edit_item_arrow_delete).performClick();
        assertEquals(text(R.string.scene_device_not_empty), ShadowToast.getTextOfLatestToast());
        // one without is gone, with the timer that ran it
        rowView(list, 2, R.id.scenelist_edit_item_arrow_delete).performClick();
        // Only scene 3 is deleted on the host.
        assertTrue(home.hostSaw("<- SdelReq id=3"));
        assertTrue(Phone.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals(text(R.string.scene_delete_succ), ShadowToast.getTextOfLatestToast());
        // The timer that ran scene 3 leaves the service's list as well.
        assertEquals(2, Home.service().myTimerlist.size());
        Phone.shot(edit, "scenes-deleted");
        synchronized (home.host) {
            assertEquals(2, home.host.scenes.size());
            assertEquals(2, home.host.timers.size());
            // The host log has no delete request for scene 2, so that refusal sent nothing.
            assertFalse(home.host.log.stream().anyMatch(line -> line.contains("SdelReq id=2")));
        }
    }

    @Test
    public void tenScenesAtMostAndOnlyDevicesThatActAreOffered() throws Exception {
        synchronized (home.host) {
            // Ids 3 to 10 add eight scenes to the host's two, ten in all.
            for (int id = 3; id <= 10; id++) {
                HostStandIn.Scene scene = new HostStandIn.Scene();
                scene.id = id;
                scene.name = "Scene " + id;
                home.host.scenes.add(scene);
            }
        }
        MainListActivity main = home.mainMenu();
        SceneListEditActivity edit = (SceneListEditActivity) click(sceneManage(main), R.id.btn_right);
        // click gives null because no add screen starts at ten scenes; the scence_limit toast
        // explains why.
        assertEquals(null, click(edit, R.id.btn_right));
        assertEquals(text(R.string.scence_limit), ShadowToast.getTextOfLatestToast());

        // key panels and a converter's main unit have no action of their own; a channel has
        SceneDeviceAddActivity devices = sceneDevices(main, 9);
        assertEquals(0, ((ListView) devices.findViewById(R.id.scenenew_list)).getAdapter().getCount());
        RoomListActivity rooms = (RoomListActivity) click(devices, R.id.btn_right);
        ListView living = (ListView) Home.open(rooms, R.id.roomlist, 0).findViewById(R.id.roomlist);
        for (int i = 0; i < living.getAdapter().getCount(); i++) {
            // No row in the living room list may be a key panel.
            assertFalse(rowText(living, i, R.id.roomlist_item_tv).startsWith("Key panel"));
        }
        assertEquals(5, living.getAdapter().getCount());
        // Room row 2 offers four devices, with the socket and the clothes rack first.
        ListView kitchen = (ListView) Home.open(rooms, R.id.roomlist, 2).findViewById(R.id.roomlist);
        assertEquals(4, kitchen.getAdapter().getCount());
        assertEquals("Socket", rowText(kitchen, 0, R.id.roomlist_item_tv));
        assertEquals("Clothes rack", rowText(kitchen, 1, R.id.roomlist_item_tv));
    }

    /** Main menu -> Settings -> scene manage -> the scene at position: its device actions. */
    private static SceneDeviceAddActivity sceneDevices(MainListActivity main, int position) throws Exception {
        // The manage list row at position opens that scene's device actions.
        return (SceneDeviceAddActivity) Home.open(sceneManage(main), R.id.scenelist, position);
    }

    /** Clicks the button and returns the screen it opens. */
    private static Activity click(Activity screen, int id) throws Exception {
        ((Button) screen.findViewById(id)).performClick();
        // Returns null when the click starts nothing.
        return Phone.next();
    }

    /** Main menu -> Settings -> scene manage. */
    private static SceneListActivity sceneManage(MainListActivity main) throws Exception {
        // Main menu row 5 opens the settings, and settings row 5 opens scene management.
        Activity settings = Home.open(main, R.id.lv_main, 5);
        return (SceneListActivity) Home.open(settings, R.id.settingslist, 5);
    }

    private static ListView sceneList(Activity screen) {
        return (ListView) screen.findViewById(R.id.scenelist);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_title_name)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) rowView(list, position, id)).getText().toString();
    }

    /** Taps the picture, picks tile position in ScenePhotoActivity and hands the result back. */
    private static void pickPicture(Activity add, int position) throws Exception {
        add.findViewById(R.id.imgPhoto).performClick();
        // The picture screen is started for a result; the plain started-activity entry is
        // discarded so that Phone.next never starts it.
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).getNextStartedActivity();
        ScenePhotoActivity photo = Phone.start(ScenePhotoActivity.class, request.intent);
        Phone.shot(photo, "scenes-photo");
        GridView grid = (GridView) photo.findViewById(R.id.scenephoto_gridView);
        // The grid is measured and laid out at 480 by 1600 before getView is asked for a tile.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        // The position is also passed as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(photo.isFinishing());
        // The picture screen's result is handed back to the add screen.
        shadowOf(add).receiveResult(request.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    /**
     * Each pair of hex digits becomes one char with that code, so "0AFF" gives two chars, 0x0A and
     * 0xFF; with an odd length, substring throws on the last pair.
     */
    private static String mac(String hex) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            b.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return b.toString();
    }
}
