/*
 * Drives the main screen's Network tab through Robolectric against a real smbd process. Class
 * setup builds a temp folder with two shares and three files, picks a free port, writes smb.conf,
 * registers the test user with pdbedit, starts smbd and polls until the port accepts a connection.
 * Class teardown stops smbd and deletes the folder. Each test first seeds state: saved shares
 * through SugarRecord, Wi-Fi through the shadow ConnectivityManager, and a bound PlaybackService.
 * It then opens the tab with openNetworkTab and acts through the tap, click and fill helpers,
 * using waitFor wherever the screen changes only after work on other threads.
 */
package com.obroria.playerxtreme.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;
import com.orm.SugarRecord;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The main screen's Network tab. SMB runs against Samba's smbd on 127.0.0.1 (a port of its own,
 * SMB1 for jcifs 1.3.17), with a guest share and one that only the test's user may open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NetworkTabTest {
    static {
        // jcifs asks NetBIOS names by broadcast; here only this machine is asked.
        if (System.getProperty("jcifs.netbios.baddr") == null)
            System.setProperty("jcifs.netbios.baddr", "127.0.0.1");
    }

    /**
     * USER is the account running the JVM; it is both the Samba user pdbedit adds and the only
     * valid user of the private share, and PASSWORD is fed to pdbedit and typed into the login
     * dialog.
     */
    private static final String USER = System.getProperty("user.name"), PASSWORD = "s3cret";
    /**
     * Root of smbd's shares, config, state and logs; set in startSamba and walked for deletion in
     * stopSamba.
     */
    private static File samba;
    private static Process smbd;
    private static int port;

    /**
     * Gives each test a fresh folder; newFolder("storage") fails if that folder already exists, so
     * openNetworkTab can be called only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startSamba() throws Exception {
        samba = Files.createTempDirectory("smbd").toFile();
        // mkdirs creates guest, guest/Season and private in one call each, so the guest share has
        // one subfolder.
        new File(samba, "guest/Season").mkdirs();
        new File(samba, "private").mkdirs();
        // Each of the three files gets the same eight bytes; only their names and places are
        // checked by the tests.
        for (String f : new String[]{"guest/clip.mp4", "guest/Season/episode.mp4", "private/secret.mp4"})
            Files.write(new File(samba, f).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Port 0 lets the OS choose a free port; the socket closes at the end of the try block so
        // smbd can bind that same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // smbd as a plain process: its own config, state and password file under the temp folder.
        new File(samba, "state/ncalrpc").mkdirs();
        // NT1 as the minimum protocol keeps SMB1 available, and lo with bind interfaces only keeps
        // smbd on loopback. "map to guest = bad user" lets unknown users into the guest share. $S
        // and $D are placeholders: with samba at /tmp/smbdX, "lock directory = $S" becomes
        // "/tmp/smbdX/state" and "path = $D/guest" becomes "/tmp/smbdX/guest".
        String conf = ("[global]\nserver min protocol = NT1\nntlm auth = yes\ninterfaces = lo\nbind interfaces only = yes\n"
                + "smb ports = " + port + "\ndisable netbios = yes\nserver role = standalone server\nmap to guest = bad user\n"
                + "load printers = no\nprintcap name = /dev/null\ndisable spoolss = yes\nlock directory = $S\nstate directory = $S\n"
                + "cache directory = $S\nprivate dir = $S\npid directory = $S\nncalrpc dir = $S/ncalrpc\nlog file = $S/log\n"
                + "passdb backend = tdbsam:$S/passdb.tdb\n[guest]\npath = $D/guest\nguest ok = yes\nread only = yes\n"
                + "[private]\npath = $D/private\nvalid users = " + USER + "\nread only = yes\n")
                .replace("$S", samba + "/state").replace("$D", samba.getPath());
        File smbConf = new File(samba, "smb.conf");
        Files.write(smbConf.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        // -a adds USER to the tdbsam file named in the config, and -t reads the password from
        // stdin, which is why it is written twice, once as the new password and once as its
        // retype.
        Process pdbedit = new ProcessBuilder("pdbedit", "-s", smbConf.getPath(), "-a", "-t", "-u", USER)
                .redirectErrorStream(true).redirectOutput(new File(samba, "pdbedit.log")).start();
        // Closing the stream ends pdbedit's input, so waitFor below cannot hang on a prompt that
        // gets no answer.
        try (OutputStream in = pdbedit.getOutputStream()) {
            in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // A nonzero exit, or a missing pdbedit binary at start(), fails the whole class before any
        // test runs.
        assertEquals("pdbedit (Samba must be installed)", 0, pdbedit.waitFor());
        // --foreground keeps smbd attached to this Process handle, so isAlive and destroy act on
        // the server itself, and its output goes to smbd.log.
        smbd = new ProcessBuilder("smbd", "--foreground", "--debug-stdout", "-s", smbConf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(samba, "smbd.log")).start();
        // Retries every 100 ms for up to 15 s; the first successful connect breaks out. Each
        // failed try asserts that smbd is still alive and the deadline has not passed, so a
        // crashed smbd fails at once instead of after the full wait.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(100)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                assertTrue("smbd on port " + port + " (it runs as root)", smbd.isAlive() && System.currentTimeMillis() < end);
            }
        }
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        // smbd is null when setup failed before starting it. Any processes smbd has spawned are
        // destroyed first, then smbd itself, and waitFor makes sure it has exited before its files
        // are removed.
        if (smbd != null) {
            smbd.descendants().forEach(ProcessHandle::destroy);
            smbd.destroy();
            smbd.waitFor();
        }
        // Reverse path order puts children before parents; ".../guest/Season/episode.mp4" sorts
        // after ".../guest/Season", so reversed it is deleted first and the directory is empty
        // when its own delete runs.
        Files.walk(samba.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> -a.compareTo(b)).forEach(File::delete);
    }

    @Test
    public void listShowsFixedRowsSavedSharesAndWifiRow() throws Exception {
        // With Wi-Fi off, the saved share appears under Saved Shares followed by a row for its
        // host. The Wi-Fi row is added after start, so the test waits for it before checking the
        // first nine rows.
        saveShare("Films", "smb://127.0.0.1:" + port + "/guest");
        Activity main = openNetworkTab(false);
        waitFor("Wi-Fi row", () -> rows(main).contains("Wifi Disabled"));
        assertEquals(Arrays.asList("Add Files", "Via USB", "From PC/NAS", "Via URL", "Saved Shares", "Films", "- 127.0.0.1",
                "SMB", "Discovered"), rows(main).subList(0, 9));

        // Switching Wi-Fi on fires onAvailable on the app's registered callbacks, and the Wi-Fi
        // Disabled row must then disappear.
        wifi(true);
        waitFor("Wi-Fi row gone", () -> !rows(main).contains("Wifi Disabled"));

        // "All videos" in the drawer replaces the home screen: the tab no longer listens to the network.
        ((ListView) main.findViewById(R.id.lv_navigation)).performItemClick(null, 2, 0);
        // Position 2 of the navigation list is the drawer item the comment above names.
        AppHost.idle();
        // No NetworkCallback may remain registered with the shadow ConnectivityManager once the
        // tab is gone.
        assertTrue(shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void discoveryEndsWithTheServersItFinds() throws Exception {
        // Nothing is saved here, so the expected list has no Saved Shares header. Joining each
        // thread named MediaBrowser, for up to 20 s each, lets discovery end before the rows are
        // read.
        Activity main = openNetworkTab(true);
        // No NetBIOS master browser answers on this machine: the answer is no server.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("MediaBrowser"))
                t.join(20000);
        assertEquals(Arrays.asList("Add Files", "Via USB", "From PC/NAS", "Via URL", "Discovered", "<unknown ssid>"), rows(main));
    }

    @Test
    public void addEditAndDeleteAServer() throws Exception {
        Activity main = openNetworkTab(true);
        // The first dialog is only cancelled; the add button below must open the same Add server
        // dialog again.
        tap(main.findViewById(R.id.rv_Network_shared), "From PC/NAS");
        assertEquals("Add server", text(R.id.tv_server_dialog_title));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_server_cancel));
        click(main.findViewById(R.id.iv_add));
        fill(R.id.et_server_address, "127.0.0.1:" + port + "/guest");
        fill(R.id.et_server_name, "Films");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_server_save));
        assertTrue(rows(main).containsAll(Arrays.asList("Saved Shares", "Films")));
        assertEquals("smb://127.0.0.1:" + port + "/guest", SugarRecord.first(NetworkFav.class).getServerURI());

        click(info(main, "Films"));
        // The edit dialog shows the address with the scheme removed again.
        assertEquals("127.0.0.1:" + port + "/guest", text(R.id.et_server_address));
        fill(R.id.et_server_name, "Movies");
        // A domain and its semicolon typed as the user name, with no user after it.
        fill(R.id.et_server_user, "WORKGROUP;");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_server_save));
        assertTrue(rows(main).contains("Movies"));
        assertFalse(rows(main).contains("Films"));
        // Editing updates the one stored share in place; it does not add a second one.
        assertEquals("Movies", SugarRecord.first(NetworkFav.class).getServerName());

        click(info(main, "Movies"));
        // "WORKGROUP;" was split at the semicolon: the part before it became the domain and the
        // empty rest became the user name.
        assertEquals("WORKGROUP", text(R.id.et_server_domain));
        assertEquals("", text(R.id.et_server_user));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_server_delete));
        assertFalse(rows(main).contains("Movies"));
        // Deleting the last saved share removes the Saved Shares header as well, and the table
        // ends empty.
        assertFalse(rows(main).contains("Saved Shares"));
        assertEquals(0, SugarRecord.count(NetworkFav.class));
    }

    @Test
    public void browseAGuestShareAndPlayAFile() throws Exception {
        saveShare("Films", "smb://127.0.0.1:" + port + "/guest");
        // Registered before the tab opens, so any bind to PlaybackService during the test receives
        // this instance.
        PlaybackService service = provideService();
        Activity main = openNetworkTab(true);
        tap(main.findViewById(R.id.rv_Network_shared), "Films");
        View browser = main.findViewById(R.id.network_content);
        waitFor("share listed", () -> AppHost.visibleTexts(browser).containsAll(Arrays.asList("Season", "clip.mp4")));
        tap(browser, "Season");
        waitFor("folder listed", () -> AppHost.visibleTexts(browser).contains("episode.mp4"));
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.ll_navigation_bar)).containsAll(Arrays.asList("Films", "Season")));
        // Tapping the share's name in the breadcrumb bar returns to the share root; back press
        // below must do the same from the subfolder.
        tap(main.findViewById(R.id.ll_navigation_bar), "Films");
        waitFor("breadcrumb back to the share", () -> AppHost.visibleTexts(browser).contains("clip.mp4"));
        tap(browser, "Season");
        waitFor("folder listed again", () -> AppHost.visibleTexts(browser).contains("episode.mp4"));
        main.onBackPressed();
        waitFor("back to the share", () -> AppHost.visibleTexts(browser).contains("clip.mp4"));

        tap(browser, "clip.mp4");
        waitFor("player started", () -> started(main));
        // The player gets the full smb URI of the file: the share URI plus "/clip.mp4".
        assertEquals("smb://127.0.0.1:" + port + "/guest/clip.mp4", service.getCurrentMediaLocation());
    }

    @Test
    public void protectedShareRefusesAWrongPasswordAndListsWithTheRightOne() throws Exception {
        saveShare("Private", "smb://127.0.0.1:" + port + "/private");
        Activity main = openNetworkTab(true);
        tap(main.findViewById(R.id.rv_Network_shared), "Private");
        View browser = main.findViewById(R.id.network_content);
        // Each login call waits for the login dialog, so the second call only passes if a new
        // dialog appears after the wrong password.
        login(browser, "wrong");
        // Asked again: the wrong password was refused.
        login(browser, PASSWORD);
        waitFor("protected share listed", () -> AppHost.visibleTexts(browser).contains("secret.mp4"));
        // The login that listed is remembered with the saved share.
        NetworkFav saved = SugarRecord.first(NetworkFav.class);
        // After the right password, the user name and password are written back into the saved
        // NetworkFav.
        assertEquals(USER, saved.getServerUserName());
        assertEquals(PASSWORD, saved.getServerPassword());
    }

    @Test
    public void streamAUrlAndItsHistory() throws Exception {
        // The player stand-in opens no http connection, so no server needs to answer.
        String url = "http://127.0.0.1:8080/clip.mp4";
        PlaybackService service = provideService();
        Activity main = openNetworkTab(true);
        // The history is empty here, so the URL is typed and played from the input field.
        tap(main.findViewById(R.id.rv_Network_shared), "Via URL");
        ((TextView) main.findViewById(R.id.et_stream_url)).setText(url);
        click(main.findViewById(R.id.btn_stream_play));
        waitFor("player started", () -> started(main));
        assertEquals(url, service.getCurrentMediaLocation());

        main.onBackPressed();
        tap(main.findViewById(R.id.rv_Network_shared), "Via URL");
        View history = main.findViewById(R.id.rv_stream_history);
        // Reopening Via URL shows the played URL as the only history entry; tapping it starts the
        // player again.
        assertEquals(Arrays.asList(url), AppHost.visibleTexts(history));
        tap(history, url);
        waitFor("history entry plays", () -> started(main));

        click(history.findViewById(R.id.mrl_item_delete));
        // Deleting hides the entry at once, and tapping Cancel in the window brings it back.
        assertEquals(0, AppHost.visibleTexts(history).size());
        tap(main.getWindow().getDecorView(), "Cancel");
        assertEquals(Arrays.asList(url), AppHost.visibleTexts(history));
        click(history.findViewById(R.id.mrl_item_delete));
        // The second delete is followed by five seconds of main-looper time, after which reopening
        // the screen shows no history.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        main.onBackPressed();
        tap(main.findViewById(R.id.rv_Network_shared), "Via URL");
        assertEquals(0, AppHost.visibleTexts(main.findViewById(R.id.rv_stream_history)).size());
    }

    private static void login(View browser, String password) throws Exception {
        // The latest dialog must be showing and contain the login field, which tells this dialog
        // apart from any other dialog.
        waitFor("login dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.login) != null);
        // Until a login succeeds, the protected file must not be listed.
        assertFalse(AppHost.visibleTexts(browser).contains("secret.mp4"));
        fill(R.id.login, USER);
        fill(R.id.password, password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.action));
        // The answer has arrived once the dialog is closed or a newer dialog has replaced it, as
        // happens when a wrong password is asked again.
        waitFor("login answered", () -> ShadowDialog.getLatestDialog() != dialog || !dialog.isShowing());
    }

    private Activity openNetworkTab(boolean wifiOn) throws Exception {
        // Network state is set before the activity starts, so the app sees it from its first
        // check.
        wifi(wifiOn);
        Activity main = AppHost.startGranted(tmp.newFolder("storage").getPath());
        click(main.findViewById(R.id.btn_network));
        return main;
    }

    /** Wi-Fi on (the only network) or no network at all, as the device reports it to the app. */
    private static void wifi(boolean on) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // The same network id 1 is used for every call, so onLost refers to the network an earlier
        // onAvailable reported.
        Network network = ShadowNetwork.newInstance(1);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // Start from no networks; only when on is the Wi-Fi network added and made the active one,
        // otherwise the active info is null.
        cm.clearAllNetworks();
        if (on)
            cm.addNetwork(network, info);
        cm.setActiveNetworkInfo(on ? info : null);
        // The callbacks are copied first, so a callback that registers or unregisters while
        // handling the event does not change the list being looped over.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(cm.getNetworkCallbacks()))
            if (on)
                callback.onAvailable(network);
            else
                callback.onLost(network);
        AppHost.idle();
    }

    /**
     * Writes a NetworkFav straight into the Sugar table, as the add dialog would, with its host
     * taken from the parsed URI and marked as a favourite.
     */
    private static void saveShare(String name, String uri) {
        NetworkFav fav = new NetworkFav();
        fav.setServerName(name);
        fav.setServerURI(uri);
        fav.setServerIpAddress(android.net.Uri.parse(uri));
        fav.setFavorite(true);
        fav.save();
    }

    /** The binder the system hands to MediaUtils when it binds the playback service. */
    private static PlaybackService provideService() {
        Application app = RuntimeEnvironment.getApplication();
        // A created service whose own onBind binder is handed back for any bindService to this
        // component, so tests can read getCurrentMediaLocation from the same object the app
        // drives.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
        return service;
    }

    private static boolean started(Activity main) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks a
        // newer start, and an empty queue returns false.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(VideoPlayerActivity.class.getName());
    }

    private static List<String> rows(Activity main) {
        AppHost.idle();
        // Reads the texts visible in the Network list at the moment of the call.
        return AppHost.visibleTexts(main.findViewById(R.id.rv_Network_shared));
    }

    private static View info(Activity main, String name) {
        ViewGroup list = main.findViewById(R.id.rv_Network_shared);
        // Finds the first row whose visible texts contain the name and returns that row's info
        // icon; no match fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(name))
                return list.getChildAt(i).findViewById(R.id.iv_info);
        throw new AssertionError("no row " + name);
    }

    /**
     * fill and text both work on the most recent dialog, so the dialog has to be open before they
     * are called.
     */
    private static void fill(int id, String value) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(value);
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void tap(View root, String text) {
        click(AppHost.findText(root, text));
    }

    private static void click(View v) {
        // Climbs from the found view to the nearest ancestor with a click listener. For example, a
        // label inside a row is clicked through the row that handles the click. With no such
        // ancestor, v becomes null and the assert fails.
        while (v != null && !v.hasOnClickListeners())
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing to tap", v);
        v.performClick();
        AppHost.idle();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round drains 50 ms of main-looper time, checks the 15 s deadline, and sleeps 50 ms
        // so other threads can post their results. A condition that is already true returns
        // without any of this.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            AppHost.idle();
        }
    }
}

