/*
 * Drives the user screens reached from Settings against the host, logged in through Home: adding a
 * user, changing one's own password, deleting, and the add form's refusals. Each test logs in,
 * opens Settings and then Manage users, and moves between screens with Phone.next and Phone.start.
 * It checks list rows, toasts, the request lines the host logged and the host's own user records.
 * Two tests log out at the end and log in again, to show the host now accepts the new name or
 * password.
 */
package com.britera.main;

import static com.britera.main.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.main.setting.ShSettings;
import com.britera.main.user.UserList;
import com.britera.main.user.UserListEdit;
import com.britera.main.user.UserListOption;

import host.HostStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings, "Manage users": the list, adding, changing a password and deleting. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    private Home home;

    @Before
    public void up() throws Exception {
        home = Home.up();
        home.saved();
    }

    @After
    public void down() throws Exception {
        home.down();
    }

    private static void tap(Activity a, int id) {
        ((Button) a.findViewById(id)).performClick();
        Phone.idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Locked on the host object, which the host holds while changing its lists, so the search sees
     * a finished change.
     */
    private HostStandIn.User hostUser(String name) {
        synchronized (home.host) {
            return home.host.users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
        }
    }

    /**
     * Set by users and read by logOut, so logOut works only after users has run in the same test.
     */
    private MainListActivity main;

    /** Logged in as user: Settings, "Manage users". */
    private UserList users(Login login, String user, String password) throws Exception {
        main = (MainListActivity) Home.logIn(login, user, password);
        // Row 5 of the main menu opens Settings, and row 0 there opens the user list; the results
        // are cast, so a changed menu order fails with a ClassCastException.
        ShSettings settings = (ShSettings) Home.open(main, R.id.lv_main, 5);
        return (UserList) Home.open(settings, R.id.settingslist, 0);
    }

    /** The names a user list shows, row by row. */
    private static List<String> rows(Activity a, int rowText) {
        ListView list = a.findViewById(R.id.userlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows that are off
            // screen or not yet laid out are read too.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(rowText)).getText().toString());
        }
        return names;
    }

    private static View deleteButton(Activity edit, int position) {
        ListView list = edit.findViewById(R.id.userlist);
        // Built fresh from the adapter like the rows above, so it works whether or not the row is
        // on screen.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.userlist_edit_item_arrow_delete);
    }

    /** The main menu's Logout. */
    private void logOut() throws Exception {
        tap(main, R.id.btn_right);
        // Waits up to three seconds for the main screen to finish, then checks that the host
        // logged the connection dropping.
        assertTrue(Phone.waitFor(main::isFinishing, 3000));
        assertTrue(home.hostSaw("disconnected"));
    }

    private static UserListEdit edit(UserList list) throws Exception {
        tap(list, R.id.btn_right);
        return (UserListEdit) Phone.next();
    }

    @Test
    public void adminAddsAUserWhoCanThenLogIn() throws Exception {
        Login login = Home.openLogin();
        UserList list = users(login, "admin", "123456");
        // The seed holds admin and guest.
        assertEquals(List.of("admin", "guest"), rows(list, R.id.userlist_item_tv));
        UserListEdit edit = edit(list);
        // On the edit screen the right button closes that screen and opens the add form.
        tap(edit, R.id.btn_right);
        assertTrue(edit.isFinishing());
        UserListOption add = (UserListOption) Phone.next();
        assertEquals(text(R.string.add_user), ((TextView) add.findViewById(R.id.tv_title_name)).getText().toString());
        type(add, R.id.user_name_edit, "guest2");
        type(add, R.id.user_psd_edit, "112233");
        type(add, R.id.user_psd_again_edit, "112233");
        Phone.shot(add, "users-add");
        tap(add, R.id.btn_right);
        // The form sends level 0 for the new user.
        assertTrue(home.hostSaw("<- UaddReq name=guest2 level=0"));
        assertTrue(Phone.waitFor(add::isFinishing, 5000));
        assertEquals(text(R.string.add_succ), ShadowToast.getTextOfLatestToast());
        // The host stores the password typed on the form.
        assertEquals("112233", hostUser("guest2").password);
        // the list, shown again, holds the new user
        UserList again = Phone.start(UserList.class, new Intent(Home.app(), UserList.class));
        assertEquals(List.of("admin", "guest", "guest2"), rows(again, R.id.userlist_item_tv));

        logOut();
        // guest2 can now log in and reaches the main menu.
        assertTrue(Home.logIn(Home.openLogin(), "guest2", "112233") instanceof MainListActivity);
    }

    @Test
    public void userChangesOwnPasswordAndLogsInWithIt() throws Exception {
        Login login = Home.openLogin();
        UserList list = users(login, "guest", "654321");
        // anyone but the administrator sees only themselves, and may not delete
        assertEquals(List.of("guest"), rows(list, R.id.userlist_item_tv));
        UserListEdit edit = edit(list);
        assertEquals(View.GONE, deleteButton(edit, 0).getVisibility());
        // For anyone but the administrator the add button does nothing: the screen stays and
        // nothing is started.
        tap(edit, R.id.btn_right);
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());

        Phone.tapRow(edit.findViewById(R.id.userlist), 0);
        UserListOption option = (UserListOption) Phone.next();
        // The first field, user_name_edit, takes the old password on this screen, as its label
        // shows.
        assertEquals(text(R.string.old_password),
                ((TextView) option.findViewById(R.id.settings_oldpassword_iv)).getText().toString());
        type(option, R.id.user_name_edit, "000000");
        type(option, R.id.user_psd_edit, "111222");
        type(option, R.id.user_psd_again_edit, "111222");
        tap(option, R.id.btn_right);
        // A wrong old password is refused with psd_wrong.
        assertEquals(text(R.string.psd_wrong), ShadowToast.getTextOfLatestToast());
        type(option, R.id.user_name_edit, "654321");
        Phone.shot(option, "users-password");
        tap(option, R.id.btn_right);
        // The edit keeps level 0, and the host then stores the new password 111222.
        assertTrue(home.hostSaw("<- UedtReq name=guest level=0"));
        assertTrue(Phone.waitFor(option::isFinishing, 5000));
        assertEquals(text(R.string.editSucc), ShadowToast.getTextOfLatestToast());
        assertEquals("111222", hostUser("guest").password);

        logOut();
        assertTrue(Home.logIn(Home.openLogin(), "guest", "111222") instanceof MainListActivity);
    }

    @Test
    public void adminDeletesAUserButNotTheAdministrator() throws Exception {
        Login login = Home.openLogin();
        UserListEdit edit = edit(users(login, "admin", "123456"));
        Phone.shot(edit, "users-edit");
        // Row 0, the administrator, has no delete arrow; row 1, guest, has one.
        assertEquals(View.GONE, deleteButton(edit, 0).getVisibility());
        View delete = deleteButton(edit, 1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertTrue(home.hostSaw("<- UdelReq name=guest"));
        // showedToast searches every toast shown, not just the latest, so another toast after it
        // does not hide it.
        assertTrue(Phone.waitFor(() -> ShadowToast.showedToast(text(R.string.delSucc)), 5000));
        // The edit list drops guest, and the host no longer has that user.
        assertEquals(List.of("admin"), rows(edit, R.id.userlist_edit_item_tv));
        assertNull(hostUser("guest"));
    }

    @Test
    public void addFormRefusesAnEmptyNameDifferentPasswordsATakenNameAndASeventhUser() throws Exception {
        Login login = Home.openLogin();
        UserList list = users(login, "admin", "123456");
        tap(edit(list), R.id.btn_right);
        UserListOption add = (UserListOption) Phone.next();
        type(add, R.id.user_psd_edit, "112233");
        type(add, R.id.user_psd_again_edit, "112233");
        tap(add, R.id.btn_right);
        // With no name given, the form is refused with user_check.
        assertEquals(text(R.string.user_check), ShadowToast.getTextOfLatestToast());
        type(add, R.id.user_name_edit, "Guest");
        type(add, R.id.user_psd_again_edit, "112234");
        tap(add, R.id.btn_right);
        // The repeat password differs, and psd_check wins even though the name would also be
        // refused, so the passwords are checked before the name.
        assertEquals(text(R.string.psd_check), ShadowToast.getTextOfLatestToast());
        type(add, R.id.user_psd_again_edit, "112233");
        tap(add, R.id.btn_right);
        // Guest is refused as taken though only admin and guest exist, so the name check ignores
        // letter case.
        assertEquals(text(R.string.userExist), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // None of the refusals sent an add request to the host.
        assertFalse(home.hostSaw("UaddReq"));

        // four more users make six: the add button then refuses
        for (String name : new String[] {"u3", "u4", "u5", "u6"}) {
            // Each extra user gets a fresh form started with the add form's intent.
            UserListOption another = Phone.start(UserListOption.class, add.getIntent());
            type(another, R.id.user_name_edit, name);
            type(another, R.id.user_psd_edit, "112233");
            type(another, R.id.user_psd_again_edit, "112233");
            tap(another, R.id.btn_right);
            assertTrue(Phone.waitFor(another::isFinishing, 5000));
        }
        // admin, guest and u3 to u6 make six accounts in the app's list.
        assertEquals(6, Home.service().mAccountList.size());
        UserListEdit edit = edit(Phone.start(UserList.class, new Intent(Home.app(), UserList.class)));
        tap(edit, R.id.btn_right);
        // With six accounts the add button shows userLimit and keeps the edit screen open.
        assertEquals(text(R.string.userLimit), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
