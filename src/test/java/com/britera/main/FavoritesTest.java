package com.britera.main;

import static com.britera.main.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.main.activity.device.CommonLightActivity;
import com.britera.main.favorite.FavoriteList;
import com.britera.main.favorite.FavoriteListEdit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {
    private Home home;

    @Before
    public void up() throws Exception {
        home = Home.up();
    }

    @After
    public void down() throws Exception {
        home.down();
    }

    private static View row(Activity screen, int listId, int position) {
        ListView lv = (ListView) screen.findViewById(listId);
        return lv.getAdapter().getView(position, null, lv);
    }

    private static int rows(Activity screen, int listId) {
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    private static String name(Activity favourites, int position) {
        return ((TextView) row(favourites, R.id.scenelist, position).findViewById(R.id.favorite_list_item_tv))
                .getText().toString();
    }

    /** The star of a device row: true when it is drawn as a favourite. */
    private static boolean starred(Activity devices, int position) {
        ImageView star = (ImageView) row(devices, R.id.roomlist, position).findViewById(R.id.scenelist_item_star);
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.dooya_star_fource;
    }

    private boolean hostHasFavourite(String mac) {
        synchronized (home.host) {
            return home.host.favourites.stream().anyMatch(f -> String.format("%02X%02X%02X%02X", f.mac[0], f.mac[1], f.mac[2], f.mac[3]).equals(mac));
        }
    }

    @Test
    public void starAndUnstarADeviceInItsRoom() throws Exception {
        MainListActivity main = home.mainMenu();
        Activity living = Home.open(Home.open(main, R.id.lv_main, 2), R.id.roomlist, 0);
        // the host's list arrives after the screen opens: the seeded favourite is starred
        assertTrue(Phone.waitFor(() -> starred(living, 0), 5000));
        assertFalse(starred(living, 1));

        row(living, R.id.roomlist, 1).findViewById(R.id.scenelist_item_star).performClick();
        assertTrue(home.hostSaw("FvAdReq kind=0 mac=33010300"));
        assertTrue(Phone.waitFor(() -> starred(living, 1), 5000));
        assertEquals(text(R.string.favSucc), ShadowToast.getTextOfLatestToast());
        assertTrue(hostHasFavourite("33010300"));
        Phone.shot(living, "favorites-starred");

        Activity favourites = Home.open(main, R.id.lv_main, 0);
        assertEquals(3, rows(favourites, R.id.scenelist));
        assertEquals("Dimmer", name(favourites, 2));

        // unstar it again, on the room's list
        Activity again = Phone.start(living.getClass(), living.getIntent());
        Phone.waitFor(() -> starred(again, 1), 5000);
        row(again, R.id.roomlist, 1).findViewById(R.id.rl_bg).performClick();
        assertTrue(home.hostSaw("FvDlReq kind=0 mac=33010300"));
        assertTrue(Phone.waitFor(() -> !starred(again, 1), 5000));
        assertEquals(text(R.string.favDelSucc), ShadowToast.getTextOfLatestToast());
        assertFalse(hostHasFavourite("33010300"));
    }

    @Test
    public void favouritesListOpensADeviceAndRunsAScene() throws Exception {
        MainListActivity main = home.mainMenu();
        Activity favourites = Home.open(main, R.id.lv_main, 0);
        assertTrue(favourites instanceof FavoriteList);
        // straight after login the list fills when the host's favourites arrive
        assertTrue(Phone.waitFor(() -> rows(favourites, R.id.scenelist) == 2, 5000));
        assertEquals("Ceiling light", name(favourites, 0));
        assertEquals("Good morning", name(favourites, 1));
        assertEquals(View.GONE, row(favourites, R.id.scenelist, 0).findViewById(R.id.btn_start_begin).getVisibility());
        Phone.shot(favourites, "favorites-list");

        Activity light = Home.open(favourites, R.id.scenelist, 0);
        assertTrue(light instanceof CommonLightActivity);
        assertEquals("Ceiling light", ((TextView) light.findViewById(R.id.tv_title_name)).getText().toString());

        Activity list = Phone.start(FavoriteList.class, new Intent(Home.app(), FavoriteList.class));
        Phone.waitFor(() -> rows(list, R.id.scenelist) == 2, 5000);
        row(list, R.id.scenelist, 1).findViewById(R.id.btn_start_begin).performClick();
        assertEquals(text(R.string.scene_open), ShadowToast.getTextOfLatestToast());
        assertTrue(home.hostSaw("SexeReq id=1"));
        // the scene's actions reach the devices and the app hears of it
        assertTrue(home.hostSaw("DupdRsp n=3"));
        assertTrue(Phone.waitFor(() -> Home.service().get_device("\u0031\u0001\u0001\u0000").zdstatus == 0, 5000));
    }

    @Test
    public void editDeletesAFavourite() throws Exception {
        Activity favourites = Home.open(home.mainMenu(), R.id.lv_main, 0);
        Phone.waitFor(() -> rows(favourites, R.id.scenelist) == 2, 5000);
        favourites.findViewById(R.id.btn_right).performClick();
        Activity edit = Phone.next();
        assertTrue(edit instanceof FavoriteListEdit);
        assertEquals(2, rows(edit, R.id.timerlist_edit));
        Phone.shot(edit, "favorites-edit");

        row(edit, R.id.timerlist_edit, 0).findViewById(R.id.favorite_list_btn).performClick();
        assertTrue(home.hostSaw("FvDlReq kind=0 mac=31010100"));
        assertTrue(Phone.waitFor(() -> rows(edit, R.id.timerlist_edit) == 1, 5000));
        assertEquals(text(R.string.favDelSucc), ShadowToast.getTextOfLatestToast());
        assertFalse(hostHasFavourite("31010100"));
        assertEquals("Good morning", ((TextView) row(edit, R.id.timerlist_edit, 0)
                .findViewById(R.id.favorite_list_tv)).getText().toString());

        Activity back = Phone.start(FavoriteList.class, new Intent(Home.app(), FavoriteList.class));
        assertTrue(Phone.waitFor(() -> rows(back, R.id.scenelist) == 1, 5000));
    }
}
