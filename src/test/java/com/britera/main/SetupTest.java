package com.britera.main;

import static com.britera.main.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.britera.main.activity.device.ClothRackActivity;
import com.britera.main.activity.device.NewAddDeviceActivity;
import com.britera.main.ic.room.DefaultDeviceActivity;
import com.britera.main.ic.room.DefaultRoomActivity;
import com.britera.main.ic.room.DeviceListEditActivity;
import com.britera.main.ic.room.NewDeviceActivity;
import com.britera.main.ic.room.NewRoomActivity;
import com.britera.main.ic.room.RoomListActivity;
import com.britera.main.ic.room.RoomListEditActivity;
import com.britera.main.setting.SettingDManageRoomList;
import com.britera.main.setting.ShSettings;
import com.britera.main.tag.TagActivity;
import com.britera.main.tag.TagEditActivity;
import com.britera.main.tag.TagListActivity;
import com.britera.main.timer.TimerSceneActivity;
import com.britera.main.transf.DeviceTransfActivity;
import com.britera.main.transf.NewDeviceSingleActivity;

import host.HostStandIn;

import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting up the home from the Settings menu: rooms, devices, converter channels, key-panel tags. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private Home home;
    /**
     * Written by forResult and read by answer. Only one request is held, so each forResult must be
     * answered before the next one starts.
     */
    private ShadowActivity.IntentForResult asked;

    /**
     * Runs before each test so that no rooms, devices or log lines carry over between tests.
     */
    @Before
    public void up() throws Exception {
        home = Home.up();
    }

    /**
     * Pairs with up() so each test's Home is released even when an assertion fails.
     */
    @After
    public void down() throws Exception {
        home.down();
    }

    /**
     * Walks one room through add, rename and delete, checking each step both on screen and in the
     * host log.
     */
    @Test
    public void roomsAreAddedRenamedAndDeleted() throws Exception {
        ShSettings settings = settings();
        Phone.shot(settings, "setup-settings");
        // Settings row 3 is the room editor. The three rows asserted next are the rooms the host
        // starts with.
        RoomListEditActivity rooms = (RoomListEditActivity) Home.open(settings, R.id.settingslist, 3);
        ListView list = list(rooms, R.id.roomlist);
        assertEquals(3, list.getAdapter().getCount());

        ((Button) rooms.findViewById(R.id.btn_right)).performClick();
        // The right title button on the room list started the add form, and Phone.next hands that
        // form back.
        NewRoomActivity add = (NewRoomActivity) Phone.next();
        add.findViewById(R.id.choose_device).performClick();
        // The type picker is started for a result, so it must be answered back into the form below
        // before the save.
        DefaultRoomActivity types = forResult(add, DefaultRoomActivity.class);
        Phone.shot(types, "setup-room-types");
        // Row 3 of the picker is the type the host later records: the request carries type=3 and
        // the stored room's type is 3.
        Phone.tapRow(list(types, R.id.roomlist), 3);
        answer(add, types);
        ((EditText) add.findViewById(R.id.new_room_name)).setText("Study");
        Phone.shot(add, "setup-room-new");
        ((Button) add.findViewById(R.id.btn_right)).performClick();
        // A new room is sent with id=0 because the host has not yet given it an id. The id it does
        // assign is read from the stored room and is expected in the later edit and delete
        // requests.
        assertTrue(home.hostSaw("<- RaddReq type=3 id=0 name=Study"));
        // The form closes only once the host has answered, so the test polls for up to 5000 ms
        // instead of checking at once.
        assertTrue(Phone.waitFor(add::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast(text(R.string.create_room_success)));
        HostStandIn.Room study = room("Study");
        assertEquals(3, study.type);
        // Resuming the list reloads it: three rows become four, and the new room is the last row
        // at position 3.
        back(rooms);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Study", rowText(list, 3, R.id.room_name));
        Phone.shot(rooms, "setup-rooms");

        // Tapping an existing row opens the same form as the add button, this time filled with
        // that room's name.
        Phone.tapRow(list, 3);
        NewRoomActivity edit = (NewRoomActivity) Phone.next();
        assertEquals("Study", ((EditText) edit.findViewById(R.id.new_room_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.new_room_name)).setText("Library");
        ((Button) edit.findViewById(R.id.btn_right)).performClick();
        assertTrue(home.hostSaw("<- RedtReq type=3 id=" + study.id + " name=Library"));
        assertTrue(Phone.waitFor(edit::isFinishing, 5000));
        back(rooms);
        assertEquals("Library", rowText(list, 3, R.id.room_name));

        // The delete button lives inside the row view, so it is clicked on a freshly built view
        // and not through the list.
        rowButton(list, 3, R.id.delete);
        assertTrue(home.hostSaw("<- RdelReq id=" + study.id));
        // The row disappears only after the host's reply, so the count is polled back down to 3.
        assertTrue(Phone.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        assertTrue(ShadowToast.showedToast(text(R.string.room_delete)));
        assertNull(room("Library"));
    }

    /**
     * Adds rooms 4 to 20 to the three rooms already seeded, which makes 20 rooms: the 21st is
     * refused, and so is deleting a room that still holds devices.
     */
    @Test
    public void roomRulesRefuseARoomWithDevicesTheTwentyFirstRoomAndBadForms() throws Exception {
        synchronized (home.host) {
            for (int id = 4; id <= 20; id++) {
                HostStandIn.Room r = new HostStandIn.Room();
                r.id = id;
                r.type = 6;
                r.name = "Room " + id;
                home.host.rooms.add(r);
            }
        }
        RoomListEditActivity rooms = (RoomListEditActivity) Home.open(settings(), R.id.settingslist, 3);
        ListView list = list(rooms, R.id.roomlist);
        // The first room still has devices, so its delete is refused with a toast. The Living room
        // check below shows it survives.
        rowButton(list, 0, R.id.delete);
        assertEquals(text(R.string.room_device_not_empty), ShadowToast.getTextOfLatestToast());
        ((Button) rooms.findViewById(R.id.btn_right)).performClick();
        assertEquals(text(R.string.room_limit), ShadowToast.getTextOfLatestToast());
        // At 20 rooms the add button only shows the limit toast, and no form is started.
        assertNull(Phone.next());

        // Row 19 is "Room 20", a seeded room with no devices, so its delete goes through and
        // leaves 19 rows.
        rowButton(list, 19, R.id.delete);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getCount() == 19, 5000));
        assertNull(room("Room 20"));
        assertNotNull(room("Living room"));
        ((Button) rooms.findViewById(R.id.btn_right)).performClick();
        NewRoomActivity add = (NewRoomActivity) Phone.next();
        EditText name = (EditText) add.findViewById(R.id.new_room_name);
        Button save = (Button) add.findViewById(R.id.btn_right);
        name.setText("Den");
        // Checks come in a fixed order. Saving without a type gives select_room even though a name
        // is filled in; once a type is set, a taken name gives roomNameExist, and a name of only
        // spaces gives input_room_name.
        save.performClick();
        assertEquals(text(R.string.select_room), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.choose_device).performClick();
        DefaultRoomActivity types = forResult(add, DefaultRoomActivity.class);
        Phone.tapRow(list(types, R.id.roomlist), 2);
        answer(add, types);
        name.setText("Kitchen");
        save.performClick();
        assertEquals(text(R.string.roomNameExist), ShadowToast.getTextOfLatestToast());
        name.setText("   ");
        save.performClick();
        assertEquals(text(R.string.input_room_name), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // None of the refused saves reached the host.
        assertFalse(sent("RaddReq"));
    }

    @Test
    public void anEmptyRoomListsTheAddRowAndTheDeviceFormRefusesBadNames() throws Exception {
        synchronized (home.host) {
            // Drops every device whose first MAC byte is 0x23, then adds an empty room "Study" as
            // the fourth room.
            home.host.devices.removeIf(d -> d.mac[0] == 0x23);
            HostStandIn.Room study = new HostStandIn.Room();
            study.id = 4;
            study.type = 3;
            study.name = "Study";
            home.host.rooms.add(study);
        }
        // Settings row 4 lists rooms for device editing. Row 3 in it is Study, the fourth room.
        SettingDManageRoomList rooms = (SettingDManageRoomList) Home.open(settings(), R.id.settingslist, 4);
        DeviceListEditActivity study = (DeviceListEditActivity) Home.open(rooms, R.id.roomlist, 3);
        ListView list = list(study, R.id.roomlist);
        // An empty room shows only the add row. That row hides its delete button, and a long press
        // on it is not consumed and starts nothing.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(text(R.string.eight_six_add), rowText(list, 0, R.id.room_name));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete).getVisibility());
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertNull(Phone.next());

        Phone.tapRow(list, 0);
        NewDeviceActivity pair = (NewDeviceActivity) Phone.next();
        Button save = (Button) pair.findViewById(R.id.btn_right);
        // An empty device name is refused first. "Socket" is then refused as a name the seeded
        // devices already use.
        save.performClick();
        assertEquals(text(R.string.emptyDevice), ShadowToast.getTextOfLatestToast());
        ((EditText) pair.findViewById(R.id.new_device_name)).setText("Socket");
        save.performClick();
        assertEquals(text(R.string.deviceNameExist), ShadowToast.getTextOfLatestToast());
        assertFalse(pair.isFinishing());
        assertFalse(sent("DaddReq"));
    }

    /**
     * Adds a device to a room, renames it and moves it to another room in one edit, then deletes
     * it from the new room.
     */
    @Test
    public void devicesAreAddedRenamedMovedAndDeleted() throws Exception {
        SettingDManageRoomList rooms = (SettingDManageRoomList) Home.open(settings(), R.id.settingslist, 4);
        Phone.shot(rooms, "setup-device-rooms");
        DeviceListEditActivity devices = (DeviceListEditActivity) Home.open(rooms, R.id.roomlist, 1);
        ListView list = list(devices, R.id.roomlist);
        Phone.shot(devices, "setup-devices");
        // The add row is found by its label, not its position, because it sits after however many
        // devices the room holds.
        int add = row(list, text(R.string.eight_six_add));
        Phone.tapRow(list, add);
        NewDeviceActivity pair = (NewDeviceActivity) Phone.next();
        ((EditText) pair.findViewById(R.id.new_device_name)).setText("Reading lamp");
        Phone.shot(pair, "setup-device-new");
        ((Button) pair.findViewById(R.id.btn_right)).performClick();
        // The second room in the list is sent as room=2, and the third as room=3 further down: row
        // position plus one gives the room id in this seeded data.
        assertTrue(home.hostSaw("<- DaddReq room=2 name=Reading lamp"));
        assertTrue(Phone.waitFor(pair::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast(text(R.string.code_success)));
        // The MAC the host assigned to the new device is kept, because the edit and delete
        // requests are matched by it.
        String mac = home.host.device("Reading lamp").macHex();
        back(devices);
        int lamp = row(list, "Reading lamp");
        assertTrue(lamp >= 0);

        // A long press, not a tap, opens the device form in edit mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, lamp, lamp);
        NewDeviceActivity edit = (NewDeviceActivity) Phone.next();
        ((EditText) edit.findViewById(R.id.new_device_name)).setText("Desk lamp");
        edit.findViewById(R.id.choose_device).performClick();
        // Here the room picker needs its own right button pressed to confirm the row; only then
        // does it finish with a result for answer.
        RoomListActivity pick = forResult(edit, RoomListActivity.class);
        Phone.tapRow(list(pick, R.id.roomlist), 2);
        ((Button) pick.findViewById(R.id.btn_right)).performClick();
        answer(edit, pick);
        assertEquals("Kitchen", ((TextView) edit.findViewById(R.id.type_text)).getText().toString());
        Phone.shot(edit, "setup-device-edit");
        ((Button) edit.findViewById(R.id.btn_right)).performClick();
        assertTrue(home.hostSaw("<- DedtReq room=3 mac=" + mac + " name=Desk lamp"));
        assertTrue(Phone.waitFor(edit::isFinishing, 5000));
        assertEquals(3, home.host.device("Desk lamp").room);
        back(devices);
        // Once the device is moved, it no longer shows in the first room's list.
        assertEquals(-1, row(list, "Desk lamp"));

        DeviceListEditActivity kitchen = (DeviceListEditActivity) Home.open(rooms, R.id.roomlist, 2);
        ListView kitchenList = list(kitchen, R.id.roomlist);
        rowButton(kitchenList, row(kitchenList, "Desk lamp"), R.id.delete);
        assertTrue(home.hostSaw("<- DdelReq mac=" + mac));
        assertTrue(Phone.waitFor(() -> row(kitchenList, "Desk lamp") < 0, 5000));
        assertTrue(ShadowToast.showedToast(text(R.string.deviceDelSuc)));
        assertNull(home.host.device("Desk lamp"));
    }

    @Test
    public void theCopyChannelRowFollowsItsDefaultChannelBehindAKeyPanel() throws Exception {
        synchronized (home.host) {
            home.host.hostName = "7#";
            // A boolean key sorts false before true, so devices whose first MAC byte is 0x44 move
            // to the front; the sort is stable, so the others keep their order. Those devices are
            // then put in room 3 with roomType 2.
            home.host.devices.sort(Comparator.comparing(d -> d.mac[0] != 0x44));
            for (HostStandIn.Device d : home.host.devices) {
                if (d.mac[0] == 0x44) {
                    d.room = 3;
                    d.roomType = 2;
                }
            }
        }
        SettingDManageRoomList rooms = (SettingDManageRoomList) Home.open(settings(), R.id.settingslist, 4);
        DeviceListEditActivity kitchen = (DeviceListEditActivity) Home.open(rooms, R.id.roomlist, 2);
        ListView devices = list(kitchen, R.id.roomlist);
        // The copy-channel row must come directly after the default-channel row, whatever the
        // device order.
        assertEquals(row(devices, text(R.string.default_t)) + 1, row(devices, text(R.string.copy_t)));
    }

    /**
     * Fills an empty converter channel: pick a type and a name, try the open, close and stop
     * commands, learn, then save after a yes in a confirm dialog.
     */
    @Test
    public void aConverterChannelIsLearnedAndSaved() throws Exception {
        SettingDManageRoomList rooms = (SettingDManageRoomList) Home.open(settings(), R.id.settingslist, 4);
        DeviceListEditActivity kitchen = (DeviceListEditActivity) Home.open(rooms, R.id.roomlist, 2);
        ListView devices = list(kitchen, R.id.roomlist);
        Phone.tapRow(devices, row(devices, text(R.string.default_t)));
        DeviceTransfActivity converter = (DeviceTransfActivity) Phone.next();
        ListView channels = list(converter, R.id.channel_list);
        // The converter lists 32 channels. The first two are bound in the seeded data; channel 7
        // is not.
        assertEquals(32, channels.getAdapter().getCount());
        assertEquals("Clothes rack", rowText(channels, 0, R.id.desc_text02));
        assertEquals("Awning", rowText(channels, 1, R.id.desc_text02));
        assertEquals(text(R.string.noSetting), rowText(channels, 7, R.id.desc_text02));
        Phone.shot(converter, "setup-channels");

        Phone.tapRow(channels, 7);
        NewDeviceSingleActivity single = (NewDeviceSingleActivity) Phone.next();
        single.findViewById(R.id.choose_device).performClick();
        DefaultDeviceActivity types = forResult(single, DefaultDeviceActivity.class);
        // The device-type picker offers 23 types; the first one is chosen.
        assertEquals(23, list(types, R.id.roomlist).getAdapter().getCount());
        Phone.shot(types, "setup-channel-types");
        Phone.tapRow(list(types, R.id.roomlist), 0);
        answer(single, types);
        ((EditText) single.findViewById(R.id.new_device_name)).setText("Study blind");
        Phone.shot(single, "setup-channel-new");
        ((Button) single.findViewById(R.id.btn_right)).performClick();
        NewAddDeviceActivity learn = (NewAddDeviceActivity) Phone.next();
        learn.findViewById(R.id.device_current_open).performClick();
        learn.findViewById(R.id.device_current_off).performClick();
        learn.findViewById(R.id.device_current_stop).performClick();
        // Each button sends one DexeReq with the new channel's MAC: open sends cmd 0x00, off sends
        // 0x80 and stop sends 0xFF.
        assertTrue(home.hostSaw("<- DexeReq type=0 cmd=0x00 mac=23800808"));
        assertTrue(home.hostSaw("cmd=0x80 mac=23800808"));
        assertTrue(home.hostSaw("cmd=0xFF mac=23800808"));
        // Learning sends Dad2Req. The save that follows asks for confirmation, and only the yes
        // sends Dad3Req with save=1.
        learn.findViewById(R.id.device_current_learn).performClick();
        assertTrue(home.hostSaw("<- Dad2Req room=3 mac=23800808 name=Study blind"));
        assertTrue(Phone.waitFor(() -> ShadowToast.showedToast(text(R.string.code_success)), 5000));
        Phone.shot(learn, "setup-channel-learn");
        learn.findViewById(R.id.device_current_save).performClick();
        yes();
        assertTrue(home.hostSaw("<- Dad3Req room=3 mac=23800808 name=Study blind save=1"));
        assertTrue(Phone.waitFor(learn::isFinishing, 5000));
        assertNotNull(home.host.device("Study blind"));
        // After the save, the channel list is started again, and its row 7 now shows the new name.
        DeviceTransfActivity again = (DeviceTransfActivity) Phone.next();
        ListView after = list(again, R.id.channel_list);
        assertEquals("Study blind", rowText(after, 7, R.id.desc_text02));

        // A tap on a bound channel opens that device's control screen, while a long press opens
        // the rename form.
        Phone.tapRow(after, 0);
        assertTrue(Phone.next() instanceof ClothRackActivity);
        after.getOnItemLongClickListener().onItemLongClick(after, null, 1, 1);
        NewDeviceActivity edit = (NewDeviceActivity) Phone.next();
        ((EditText) edit.findViewById(R.id.new_device_name)).setText("Sun awning");
        ((Button) edit.findViewById(R.id.btn_right)).performClick();
        assertTrue(home.hostSaw("<- DedtReq room=1 mac=23900802 name=Sun awning"));
        assertTrue(Phone.waitFor(edit::isFinishing, 5000));
        back(again);
        assertEquals("Sun awning", rowText(after, 1, R.id.desc_text02));
    }

    /**
     * Binds a scene to the panel's empty key, rebinds the key that already has a scene, then
     * deletes the new binding.
     */
    @Test
    public void aPanelKeyIsBoundReboundAndDeleted() throws Exception {
        TagListActivity panels = (TagListActivity) Home.open(settings(), R.id.settingslist, 6);
        ListView list = list(panels, R.id.roomlist);
        // Settings row 6 lists key panels; the seeded host has one, and its two keys come next:
        // the first bound, the second unset.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Key panel", rowText(list, 0, R.id.roomlist_item_tv));
        Phone.shot(panels, "setup-tags");
        TagActivity keys = (TagActivity) Home.open(panels, R.id.roomlist, 0);
        ListView rows = list(keys, R.id.channel_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Good morning", rowText(rows, 0, R.id.desc_text02));
        assertEquals(text(R.string.noSetting), rowText(rows, 1, R.id.desc_text02));
        Phone.shot(keys, "setup-tag-keys");

        Phone.tapRow(rows, 1);
        TagEditActivity bind = (TagEditActivity) Phone.next();
        bind.findViewById(R.id.new_add_device_img).performClick();
        // The scene picker also needs its right button pressed before it finishes with the chosen
        // scene row.
        TimerSceneActivity scenes = forResult(bind, TimerSceneActivity.class);
        Phone.tapRow(list(scenes, R.id.time_scene_list), 1);
        ((Button) scenes.findViewById(R.id.btn_right)).performClick();
        answer(bind, scenes);
        assertEquals("Good night", ((TextView) bind.findViewById(R.id.tv_title_name)).getText().toString());
        Phone.shot(bind, "setup-tag-bind");
        bind.findViewById(R.id.device_current_learn).performClick();
        // Binding an unset key takes Dad2Req, then a yes, then Dad3Req, the same pair a new
        // converter channel uses.
        assertTrue(home.hostSaw("<- Dad2Req room=1 mac=44020902"));
        yes();
        assertTrue(home.hostSaw("<- Dad3Req room=1 mac=44020902"));
        assertTrue(Phone.waitFor(bind::isFinishing, 5000));
        assertNotNull(hostDevice("44020902"));
        back(keys);
        assertEquals("Good night", rowText(rows, 1, R.id.desc_text02));

        Phone.tapRow(rows, 0);
        TagEditActivity rebind = (TagEditActivity) Phone.next();
        rebind.findViewById(R.id.new_add_device_img).performClick();
        scenes = forResult(rebind, TimerSceneActivity.class);
        Phone.tapRow(list(scenes, R.id.time_scene_list), 1);
        ((Button) scenes.findViewById(R.id.btn_right)).performClick();
        answer(rebind, scenes);
        rebind.findViewById(R.id.device_current_learn).performClick();
        // Rebinding a bound key sends a single DSedReq with no dialog. Scene row 1 is sent as
        // scene=2.
        assertTrue(home.hostSaw("<- DSedReq mac=44020901 scene=2"));
        assertTrue(Phone.waitFor(rebind::isFinishing, 5000));
        assertNotNull(hostDevice("44020901"));
        back(keys);
        assertEquals("Good night", rowText(rows, 0, R.id.desc_text02));

        // Deleting the key's binding removes its device from the host, and the row goes back to
        // the noSetting label.
        rowButton(rows, 1, R.id.tag_item_delete);
        assertTrue(home.hostSaw("<- DdelReq mac=44020902"));
        assertTrue(Phone.waitFor(() -> text(R.string.noSetting).equals(rowText(rows, 1, R.id.desc_text02)), 5000));
        assertNull(hostDevice("44020902"));
    }

    /**
     * Covers three refused saves: a channel with no type, a channel saved before learning, and a
     * key bound again to a scene it cannot take.
     */
    @Test
    public void channelAndKeyFormsRefuseWhatCannotBeSaved() throws Exception {
        ShSettings settings = settings();
        SettingDManageRoomList rooms = (SettingDManageRoomList) Home.open(settings, R.id.settingslist, 4);
        DeviceListEditActivity kitchen = (DeviceListEditActivity) Home.open(rooms, R.id.roomlist, 2);
        ListView devices = list(kitchen, R.id.roomlist);
        int converter = row(devices, text(R.string.default_t));
        // The converter row hides its delete button, unlike an ordinary device row.
        assertEquals(View.GONE, devices.getAdapter().getView(converter, null, devices).findViewById(R.id.delete).getVisibility());
        Phone.tapRow(devices, converter);
        DeviceTransfActivity channels = (DeviceTransfActivity) Phone.next();
        Phone.tapRow(list(channels, R.id.channel_list), 7);
        NewDeviceSingleActivity single = (NewDeviceSingleActivity) Phone.next();
        ((EditText) single.findViewById(R.id.new_device_name)).setText("Study blind");
        ((Button) single.findViewById(R.id.btn_right)).performClick();
        // Saving a channel with a name but no type shows selectDevice and does not start the learn
        // screen.
        assertEquals(text(R.string.selectDevice), ShadowToast.getTextOfLatestToast());
        assertNull(Phone.next());
        single.findViewById(R.id.choose_device).performClick();
        DefaultDeviceActivity types = forResult(single, DefaultDeviceActivity.class);
        Phone.tapRow(list(types, R.id.roomlist), 16);
        answer(single, types);
        ((Button) single.findViewById(R.id.btn_right)).performClick();
        NewAddDeviceActivity learn = (NewAddDeviceActivity) Phone.next();
        // an awning's open and close are the other way round
        learn.findViewById(R.id.device_current_open).performClick();
        assertTrue(home.hostSaw("cmd=0x80 mac=23900808"));
        // Saving before learning is refused with noSave, and neither request of the learn-and-save
        // pair is sent.
        learn.findViewById(R.id.device_current_save).performClick();
        assertEquals(text(R.string.noSave), ShadowToast.getTextOfLatestToast());
        assertFalse(sent("Dad2Req") || sent("Dad3Req"));

        // Goes back to Settings row 6 and opens the first key, the one already bound.
        TagActivity keys = (TagActivity) Home.open(Home.open(settings, R.id.settingslist, 6), R.id.roomlist, 0);
        Phone.tapRow(list(keys, R.id.channel_list), 0);
        TagEditActivity bound = (TagEditActivity) Phone.next();
        bound.findViewById(R.id.new_add_device_img).performClick();
        TimerSceneActivity scenes = forResult(bound, TimerSceneActivity.class);
        Phone.tapRow(list(scenes, R.id.time_scene_list), 0);
        ((Button) scenes.findViewById(R.id.btn_right)).performClick();
        answer(bound, scenes);
        bound.findViewById(R.id.device_current_learn).performClick();
        // Choosing scene row 0 for this key is refused with tag_exit; the form stays open and
        // nothing is sent.
        assertEquals(text(R.string.tag_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(bound.isFinishing());
        assertFalse(sent("DSedReq"));
    }

    /** Main menu, row "setting". */
    private ShSettings settings() throws Exception {
        // The cast fails the test straight away if that row opens some other screen.
        return (ShSettings) Home.open(home.mainMenu(), R.id.lv_main, 5);
    }

    /**
     * Returns the first room whose name matches exactly, or null. It locks on the host like the
     * tests that change its lists.
     */
    private HostStandIn.Room room(String name) {
        synchronized (home.host) {
            return home.host.rooms.stream().filter(r -> r.name.equals(name)).findFirst().orElse(null);
        }
    }

    /** True when the host has logged a line holding text already. */
    private boolean sent(String text) {
        // Any logged line containing the text counts, so a short text matches every longer request
        // name that contains it.
        synchronized (home.host) {
            return home.host.log.stream().anyMatch(line -> line.contains(text));
        }
    }

    /**
     * Compares the hex form of each MAC, such as "44020902", and returns null when no device
     * matches.
     */
    private HostStandIn.Device hostDevice(String mac) {
        synchronized (home.host) {
            return home.host.devices.stream().filter(d -> d.macHex().equals(mac)).findFirst().orElse(null);
        }
    }


    /** Answers yes to the app's "save this device?" question. */
    private static void yes() throws InterruptedException {
        // Polls up to 5000 ms for the newest dialog to be an AlertDialog asking sureSave. The
        // instanceof test also rules out null before the cast, and only then is the positive
        // button clicked.
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && text(R.string.sureSave).equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()), 5000));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Takes the parent's latest start-for-result request, checks it names the expected screen
     * class, and starts that screen with the same intent.
     */
    private <T extends Activity> T forResult(Activity parent, Class<T> type) {
        asked = shadowOf(parent).getNextStartedActivityForResult();
        // The same start is also recorded as an ordinary start. Reading it here removes it, so a
        // later read of started screens does not return it a second time.
        shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        return Phone.start(type, asked.intent);
    }

    /**
     * The child must already be finishing, which means it has set its result. Its result code and
     * data go back to the parent under the stored request, and the parent is then resumed.
     */
    private void answer(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        back(parent);
    }

    /** The screen below comes to the front again. */
    private static void back(Activity below) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        Phone.idle();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Builds a fresh row view with no view to reuse, so the text read always comes from the
     * adapter's current data.
     */
    private static String rowText(ListView list, int pos, int id) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    /** The position of the row whose name reads text, or -1. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.room_name);
            if (name != null && text.equals(name.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The listeners set up in getView belong to this fresh view, so clicking it reaches the same
     * handler a tap would. Idling afterwards lets queued work run.
     */
    private static void rowButton(ListView list, int pos, int id) {
        list.getAdapter().getView(pos, null, list).findViewById(id).performClick();
        Phone.idle();
    }
}
