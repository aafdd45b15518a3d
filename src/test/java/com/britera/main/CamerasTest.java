/*
 * Drives the camera screens under Robolectric, with a fresh Home before each test and its teardown
 * after. Each test reaches the camera list from the main menu; the tests check the saved cloud
 * token, open, delete and add cameras, and send an alarm broadcast that must post exactly one
 * notification, which opens the live view.
 */
package com.britera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.main.datas.ShConfig;
import com.britera.main.secure.CameraAddSelectActivity;
import com.britera.main.secure.CameraListActivity;
import com.britera.main.secure.CameraListEditActivity;
import com.britera.main.secure.RealPlayActivity;
import com.videogo.openapi.EzvizAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
    private Home home;

    @Before
    public void up() throws Exception {
        home = Home.up();
    }

    @After
    public void down() throws Exception {
        home.down();
    }

    private static int rows(Activity screen) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.secure_list);
        // The adapter may be set only after the cloud answers, so the row count waits for it
        // first.
        Phone.waitFor(() -> list.getAdapter() != null, 3000);
        return list.getAdapter().getCount();
    }

    /** main menu, secure: the camera cloud's sign-in, then its camera list. */
    private CameraListActivity cameraList() throws Exception {
        // Row 4 of the main menu leads through the cloud sign-in; the screen that ends up open
        // must already be the camera list.
        Activity screen = Home.open(home.mainMenu(), R.id.lv_main, 4);
        assertTrue(screen instanceof CameraListActivity);
        return (CameraListActivity) screen;
    }

    @Test
    public void signInShowsTheCamerasAndOneOpensItsLiveView() throws Exception {
        CameraListActivity list = cameraList();
        // After sign-in, the token saved in ShConfig must equal the one the API now holds.
        assertEquals(EzvizAPI.getInstance().getAccessToken(), ShConfig.getToken(Home.app()));
        int cameras = rows(list);
        assertTrue(cameras >= 1);
        Phone.shot(list, "cameras");
        // The first camera's name is read before row 0 is opened, because RealPlayActivity titles
        // itself from the CameraInfo it is given.
        String first = ((com.videogo.openapi.bean.resp.CameraInfo)
                ((ListView) list.findViewById(R.id.secure_list)).getAdapter().getItem(0)).getCameraName();
        Activity live = Home.open(list, R.id.secure_list, 0);
        assertTrue(live instanceof RealPlayActivity);
        assertEquals(first, ((TextView) live.findViewById(R.id.tv_title_name)).getText().toString());
        Phone.shot(live, "camera-live");
    }

    @Test
    public void editDeletesOneAndAddsOne() throws Exception {
        CameraListActivity list = cameraList();
        ((Button) list.findViewById(R.id.btn_right)).performClick();
        Activity edit = Phone.next();
        assertTrue(edit instanceof CameraListEditActivity);
        int before = rows(edit);
        ListView rows = (ListView) edit.findViewById(R.id.secure_list);
        // A fresh row from getView, with a null convertView, lets its delete button be clicked
        // without laying out the list.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        ((Button) row.findViewById(R.id.secure_item_btn)).performClick();
        // Deletion finishes later, so the count must fall by exactly one within the wait.
        assertTrue(Phone.waitFor(() -> rows.getAdapter().getCount() == before - 1, 3000));
        assertEquals(Home.app().getString(R.string.delSucc), ShadowToast.getTextOfLatestToast());

        ((Button) edit.findViewById(R.id.btn_right)).performClick();
        Activity add = Phone.next();
        assertTrue(add instanceof CameraAddSelectActivity);
        Phone.shot(add, "camera-add");
        // Phone.idle lets queued work run before the latest toast is read.
        add.findViewById(R.id.secure_input_add).performClick();
        Phone.idle();
        assertEquals(Home.app().getString(R.string.add_succ), ShadowToast.getTextOfLatestToast());
        // by its QR code, and by setting up its Wi-Fi
        for (int way : new int[] {R.id.secure_scan_add, R.id.secure_find_add}) {
            // Cleared so that a toast left over from the previous add cannot pass this step's
            // check.
            ShadowToast.reset();
            add.findViewById(way).performClick();
            Activity step = Phone.next();
            Phone.shot(step, "camera-add-" + step.getClass().getSimpleName());
            step.findViewById(R.id.btnReset).performClick();
            Phone.idle();
            assertTrue(step.isFinishing());
            assertEquals(Home.app().getString(R.string.add_succ), ShadowToast.getTextOfLatestToast());
        }
        // A new edit screen reloads the list: one camera deleted and three added leaves before +
        // 2, so 3 cameras at first should end as 5.
        Activity again = Phone.start(CameraListEditActivity.class, new Intent(Home.app(), CameraListEditActivity.class));
        assertTrue(Phone.waitFor(() -> {
            ListView l = (ListView) again.findViewById(R.id.secure_list);
            return l.getAdapter() != null && l.getAdapter().getCount() == before + 2;
        }, 3000));
    }

    @Test
    public void pushedAlarmPostsANotificationThatOpensTheLiveView() throws Exception {
        cameraList();
        String camera = EzvizAPI.getInstance()
                .getCameraInfoList(new com.videogo.openapi.bean.req.GetCameraInfoList()).get(0).getDeviceId();
        NotificationManager nm = (NotificationManager) Home.app().getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).size();
        // The alarm id changes with each run, so this alarm is always new to the app.
        Intent push = new Intent("com.videogo.androidpn.NOTIFICATION_RECEIVED_ACTION")
                .setPackage(Home.app().getPackageName())
                .putExtra("NOTIFICATION_DEVICE_ID", camera)
                .putExtra("NOTIFICATION_ALARM_ID", "alarm-" + System.nanoTime())
                .putExtra("NOTIFICATION_MESSAGE", "Motion at the door");
        Home.app().sendBroadcast(push);
        // The broadcast is handled later, so the test waits for one more notification than the
        // baseline.
        assertTrue(Phone.waitFor(() -> shadowOf(nm).size() == before + 1, 3000));
        Notification posted = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        assertEquals("Motion at the door", shadowOf(posted).getContentText());
        // Tapping the notification must start RealPlayActivity with the CameraInfo extra that
        // screen reads.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(RealPlayActivity.class.getName(), opens.getComponent().getClassName());
        assertNotNull(opens.getSerializableExtra("com.videogo.EXTRA_CAMERA_INFO"));

        // the same alarm again, and an alarm of no known camera: nothing more is posted
        Home.app().sendBroadcast(push);
        // new Intent(push) copies the action, package and extras, so only the device id differs.
        Home.app().sendBroadcast(new Intent(push).putExtra("NOTIFICATION_DEVICE_ID", "unknown"));
        // Nothing signals that no notification came, so a short sleep and an idle pass come before
        // the count is checked.
        Thread.sleep(300);
        Phone.idle();
        assertEquals(before + 1, shadowOf(nm).size());
    }
}
