package com.britera.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShConfig;
import com.britera.main.datas.ShService;

import host.HostStandIn;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

/**
 * A home for the tests: the phone on Wi-Fi, the host stand-in on a free port of this machine, and
 * the app's steps a user takes to reach the main menu.
 */
final class Home {
    final HostStandIn host;
    final int port;

    private Home(HostStandIn host, int port) {
        this.host = host;
        this.port = port;
    }

    /** The phone, and the host stand-in with its seed data. */
    static Home up() throws Exception {
        Phone.boot();
        HostStandIn host = new HostStandIn(new File("stubs/host/seed.txt"));
        return new Home(host, host.start(0));
    }

    static ShApplication app() {
        return (ShApplication) RuntimeEnvironment.getApplication();
    }

    /** A string of the app's resources. */
    static String text(int id) {
        return app().getString(id);
    }

    static ShService service() {
        return app().getShService();
    }

    /** The host's address as the Setting screen saved it before: this machine, no discovery. */
    void saved() {
        ShConfig config = ShConfig.getShConfig(app());
        config.autoIP = false;
        config.host = "127.0.0.1";
        config.port = port;
        ShConfig.editShConfig(config, app());
    }

    /** The login screen with the service bound. */
    static Login openLogin() throws Exception {
        Login login = Phone.start(Login.class, new Intent(app(), Login.class));
        Phone.waitFor(() -> service() != null, 3000);
        return login;
    }

    /** Types the user and password and presses Login; the screen it leads to, or null. */
    static Activity logIn(Login login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.user_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        ((Button) login.findViewById(R.id.btnlogin)).performClick();
        Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000);
        return Phone.next();
    }

    /** Logged in to the stand-in as admin: the main menu. */
    MainListActivity mainMenu() throws Exception {
        saved();
        MainListActivity main = (MainListActivity) logIn(openLogin(), "admin", "123456");
        assertNotNull(main);
        return main;
    }

    /** Taps row position of the list and returns the screen it opens. */
    static Activity open(Activity from, int listId, int position) throws Exception {
        Phone.tapRow((ListView) from.findViewById(listId), position);
        return Phone.next();
    }

    /** True once the host has logged a line holding text. */
    boolean hostSaw(String text) throws InterruptedException {
        return Phone.waitFor(() -> {
            synchronized (host) {
                return host.log.stream().anyMatch(line -> line.contains(text));
            }
        }, 5000);
    }

    /** Stops the stand-in and the service's threads, so nothing reaches the next test. */
    void down() throws InterruptedException {
        ShService service = service();
        if (service != null) {
            service.set_activity_handler(null);
            service.finishHeartHeat();
            service.cancelMyLoginRequestTimer();
            service.closeSocket();
        }
        ShService.m_icstate = 0;
        host.stop();
        Phone.drainTasks();
    }
}
