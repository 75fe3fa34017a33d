/*
 * Robolectric tests that drive PreviewActivity through its lifecycle and check what a user sees:
 * the wallpaper behind three pager pages, the page dots, the lock-screen clock, app tiles read
 * from stored JSON, Play Store dialogs, the Set As chooser and the two download tasks. Each test
 * builds the activity with a generated 600×400 PNG in its extras, then polls the main looper until
 * the progress bar is gone before it inspects views. Helpers serve pictures from a loopback
 * HttpServer, store app lists in the default shared preferences, find pages by the views they
 * contain, and record the bitmap the pager draws through a Canvas subclass.
 */
package com.Quanotra.Citywallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * TemporaryFolder gives each test a fresh directory for its generated pictures and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The picture passed in every extra, written again before each test.
     */
    private File large;
    /**
     * Set by serve and stopped after any test that started one.
     */
    private HttpServer server;

    @Before
    public void makeWallpaper() throws IOException {
        large = picture("city.png", 600, 400);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void openingLoadsTheWallpaperBehindThreePages() throws Exception {
        ActivityController<PreviewActivity> controller = build();
        // Right after create the wallpaper is still loading, which shows as a visible progress
        // bar.
        PreviewActivity activity = controller.create().get();
        assertEquals(View.VISIBLE, activity.pb.getVisibility());

        controller.start().resume().visible();
        // Loading finishes asynchronously, and the bar turning GONE is the signal that the pager
        // has its adapter and background.
        waitFor(() -> activity.pb.getVisibility() == View.GONE);
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        // draw keeps the first full-size bitmap, which is the pager's background; its 600×400 size
        // matches the generated file.
        Recorder drawn = draw(activity.viewPager);
        assertEquals(600, drawn.picture.getWidth());
        assertEquals(400, drawn.picture.getHeight());
        // hideImage is a static path that the activity is expected to have created as a directory.
        assertTrue(new File(PreviewActivity.hideImage).isDirectory());
    }

    @Test
    public void swipingFillsThatPagesDotAndMovesThePictureAlong() throws Exception {
        PreviewActivity activity = open();
        // source.left is where in the picture the visible slice starts, so it grows as the pager
        // scrolls right.
        int atPage0 = draw(activity.viewPager).source.left;

        // Passing false jumps straight to the page, so the scroll position is final when the pager
        // is drawn.
        activity.viewPager.setCurrentItem(1, false);
        // Only the current page's dot uses the filled drawable.
        assertDots(activity, R.drawable.iv_open_dot, R.drawable.iv_fill_dot, R.drawable.iv_open_dot);
        int atPage1 = draw(activity.viewPager).source.left;

        activity.viewPager.setCurrentItem(2, false);
        assertDots(activity, R.drawable.iv_open_dot, R.drawable.iv_open_dot, R.drawable.iv_fill_dot);
        int atPage2 = draw(activity.viewPager).source.left;

        assertTrue(atPage2 > atPage0);
        // The shift follows the scroll position, and the last page shows the picture's right edge.
        assertEquals((atPage0 + atPage2) / 2.0, atPage1, 1);
        // On the last page the slice's right edge should reach the picture's 600-pixel width; the
        // tolerance of 1 absorbs the int casts used when the slice edges are computed.
        assertEquals(600, draw(activity.viewPager).source.right, 1);
    }

    @Test
    public void lockScreenClockFollowsTicksUntilBack() throws Exception {
        // TIME_12_24 is the setting DateFormat.is24HourFormat reads, so "12" should make the clock
        // use h:mm.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // setup runs create, start, resume and visible in one call.
        ActivityController<PreviewActivity> controller = build().setup();
        PreviewActivity activity = controller.get();
        waitFor(() -> activity.pb.getVisibility() == View.GONE);
        // Going to the last page and back builds page 0 again; only its newest receiver stays.
        activity.viewPager.setCurrentItem(2, false);
        activity.viewPager.setCurrentItem(0, false);
        // The shadow application lists every receiver still registered for TIME_TICK.
        assertEquals(1, timeReceivers());
        // The lock-screen page is the one holding the clock view.
        View lockScreen = page(activity, R.id.tvtime);
        TextView time = lockScreen.findViewById(R.id.tvtime);
        TextView date = lockScreen.findViewById(R.id.tvDate);
        // assertNow also accepts the minute after, in case the clock rolls over during the check.
        assertNow("h:mm", time);
        assertNow("EEEE, d MMMM", date);
        // The temperature text is expected verbatim, symbols included.
        assertEquals("25 ℉C", text(lockScreen, R.id.tvtemp));

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The placeholders prove that the next values come from the tick and not from the earlier
        // write.
        time.setText("--");
        date.setText("--");
        // After this tick the clock should follow the new 24-hour setting.
        tick();
        assertNow("HH:mm", time);
        assertNow("EEEE, d MMMM", date);

        // Going back is expected to unregister the clock receiver.
        activity.onBackPressed();
        assertEquals(0, timeReceivers());
        time.setText("--");
        tick();
        // With no receiver left, the tick leaves the placeholder alone.
        assertEquals("--", time.getText().toString());
        // Runs the rest of the lifecycle so the activity is torn down.
        controller.pause().stop().destroy();
    }

    @Test
    public void initReadsWhetherTheActiveNetworkIsConnected() {
        // The shadow manager decides what getActiveNetworkInfo returns, and each case builds a new
        // activity because isInternetPresent is set during create.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(build().create().get().isInternetPresent);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(build().create().get().isInternetPresent);

        // No active network at all must also read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(build().create().get().isInternetPresent);
    }

    @Test
    public void tilesShowTheStoredAppsAndTheBannerOneOfPageOnesFirstThree() throws Exception {
        // Five fixed and six random apps are more than the four tiles, so the test expects the
        // tiles to show a choice from them.
        storeApps("fixdata", 5);
        List<String> random = storeApps("randomdata", 6);
        PreviewActivity activity = open();
        activity.viewPager.setCurrentItem(1, false);

        // The dock shows the first four fixed apps in the order they were stored.
        assertArrayEquals(new String[]{"fixdata0", "fixdata1", "fixdata2", "fixdata3"}, tileNames(dock(activity)));
        // The Set removes duplicates, so a size of 4 shows that each page holds four different
        // random apps.
        for (View page : new View[]{page(activity, R.id.tvtime), page(activity, R.id.lout_bannerad), page(activity, 0)}) {
            Set<String> names = new HashSet<>(Arrays.asList(tileNames(page)));
            assertEquals(4, names.size());
            assertTrue(random.containsAll(names));
        }
        View banner = page(activity, R.id.lout_bannerad);
        String[] bannerPage = tileNames(banner);
        // The banner's app name must match one of that page's first three tiles, never the fourth.
        assertTrue(Arrays.asList(bannerPage[0], bannerPage[1], bannerPage[2])
                .contains(text(banner, R.id.tvAppname)));
        assertEquals("Do not miss something cool", text(banner, R.id.tvDescription));
    }

    @Test
    public void tilesKeepTheirDefaultsWithFourOrNoStoredApps() throws Exception {
        // 0 leaves both preferences unset, and 4 stores exactly as many apps as there are tiles;
        // both cases are expected to leave every tile with empty text.
        for (int stored : new int[]{0, 4}) {
            if (stored > 0) {
                storeApps("fixdata", stored);
                storeApps("randomdata", stored);
            }
            PreviewActivity activity = open();
            activity.viewPager.setCurrentItem(1, false);
            for (View screen : new View[]{dock(activity), page(activity, R.id.tvtime), page(activity, R.id.lout_bannerad), page(activity, 0)}) {
                assertArrayEquals(new String[]{"", "", "", ""}, tileNames(screen));
                // Clicking an empty tile must not ask anything; the dialog check after the banner
                // click covers every click.
                screen.findViewById(R.id.lout_1).performClick();
            }
            View banner = page(activity, R.id.lout_bannerad);
            assertEquals("Install", text(banner, R.id.tvInstall));
            banner.findViewById(R.id.lout_bannerad).performClick();
            // No click in either case may have shown a dialog.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void tileAsksFirstAndOpensThePlayStoreOnlyOnYes() throws Exception {
        storeApps("fixdata", 5);
        storeApps("randomdata", 5);
        PreviewActivity activity = open();

        // lout_2 is the dock's second tile, which shows fixdata1.
        activity.lout_2.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the confirm_dialogue string, then the app name and a fixed suffix.
        assertEquals(activity.getString(R.string.confirm_dialogue) + " fixdata1 from Play Store?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // answer clicks the button and idles the looper so that the click handler and the
        // dismissal run.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Answering no must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        View banner = page(activity, R.id.lout_bannerad);
        // The banner's app is picked at random, so the expected store link is built from the name
        // it shows.
        String shown = text(banner, R.id.tvAppname);
        banner.findViewById(R.id.lout_bannerad).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // storeApps made each package com.app. plus the app name, so the link's id follows from
        // the name shown.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.app." + shown), store.getData());

        View lockScreen = page(activity, R.id.tvtime);
        lockScreen.findViewById(R.id.lout_4).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // lout_4 is the lock-screen page's fourth tile, and its link id must be that tile's
        // package.
        assertEquals("com.app." + tileNames(lockScreen)[3], shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void setAsOffersTheLargePictureToAChooser() throws Exception {
        PreviewActivity activity = open();
        // ivDone is the Set As button.
        activity.ivDone.performClick();
        // Without a download, the chooser is offered the large picture at its own path.
        assertSetAs(activity, large);
    }

    @Test
    public void imageDownloadPutsTheServedPictureBehindThePagesOrNothing() throws Exception {
        PreviewActivity activity = open();
        Object adapter = activity.viewPager.getAdapter();
        // ImageDownload is an inner class, so it is created against this activity.
        PreviewActivity.ImageDownload download = activity.new ImageDownload();
        // execute runs the download on a background thread, and the progress bar is expected to
        // show at once.
        download.execute(serve(picture("served.png", 500, 300)));
        assertEquals(View.VISIBLE, activity.pb.getVisibility());
        finish(download);
        assertEquals(500, draw(activity.viewPager).picture.getWidth());
        // A good download is expected to install a new adapter with the 500-pixel picture.
        assertNotSame(adapter, activity.viewPager.getAdapter());
        assertEquals(View.GONE, activity.pb.getVisibility());

        download = activity.new ImageDownload();
        // Nothing listens at this address, so the connection fails; the pager must keep the old
        // picture and still hide the progress bar.
        download.execute(unreachable());
        finish(download);
        assertEquals(500, draw(activity.viewPager).picture.getWidth());
        assertEquals(View.GONE, activity.pb.getVisibility());
    }

    @Test
    public void imageDownloadWithProgressDialogSavesThePictureAndOffersIt() throws Exception {
        PreviewActivity activity = open();
        File served = picture("served.png", 500, 300);
        PreviewActivity.ImageDownloadWithProgressDialog download = activity.new ImageDownloadWithProgressDialog();
        // The progress dialog should be showing as soon as the task starts.
        download.execute(serve(served));
        assertTrue(activity.pDialog.isShowing());
        finish(download);

        // The download is expected to be saved byte for byte under hideImage, with the served
        // file's name.
        assertArrayEquals(Files.readAllBytes(served.toPath()),
                Files.readAllBytes(new File(PreviewActivity.hideImage, "served.png").toPath()));
        assertEquals(100, activity.pDialog.getProgress());
        assertFalse(activity.pDialog.isShowing());
        // A media scanner broadcast is expected for the saved file.
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())));
        // Set As is then offered for the large picture's name under hideImage, not for the served
        // file.
        assertSetAs(activity, new File(PreviewActivity.hideImage, large.getName()));

        download = activity.new ImageDownloadWithProgressDialog();
        download.execute(unreachable());
        finish(download);
        // A failed download must still close the dialog.
        assertFalse(activity.pDialog.isShowing());
    }

    private ActivityController<PreviewActivity> build() {
        // The same file goes into all three extras, so whichever one the activity reads, it finds
        // the generated picture.
        return Robolectric.buildActivity(PreviewActivity.class,
                new Intent(context, PreviewActivity.class).putExtra("image", large.getPath())
                        .putExtra("large", large.getPath()).putExtra("bigpath", large.getPath()));
    }

    /** Opens the preview and waits until the wallpaper is loaded. */
    private PreviewActivity open() throws InterruptedException {
        PreviewActivity activity = build().setup().get();
        waitFor(() -> activity.pb.getVisibility() == View.GONE);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 tries of 10 ms each gives about ten seconds before the test fails.
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 1000);
            // Idling runs queued main-thread work, such as the results that background tasks post
            // back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private File picture(String name, int width, int height) throws IOException {
        File file = new File(folder.getRoot(), name);
        // A new TYPE_INT_RGB image is all black; the tests use only its size and bytes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Serves the file on this machine and returns its address. */
    private String serve(File file) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/img/", exchange -> {
            byte[] body = Files.readAllBytes(file.toPath());
            // The length is sent up front, so the whole body is written before the exchange is
            // closed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The path ends in the file's name, which the saving task is expected to reuse.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img/" + file.getName();
    }

    /** An address on this machine where nothing listens. */
    private static String unreachable() throws IOException {
        // The socket takes a free port and is closed on return, so nothing listens there when the
        // download connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/img/none.png";
        }
    }

    private List<String> storeApps(String key, int count) {
        StringBuilder json = new StringBuilder();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = key + i;
            // Builds a JSON array by hand: the first object opens it with "[" and later ones add a
            // comma. For example, count 2 with key fixdata gives fixdata0 and fixdata1 with
            // packages com.app.fixdata0 and com.app.fixdata1, and every image points at the large
            // picture.
            json.append(i == 0 ? "[" : ",").append("{\"appname\":\"").append(names[i]).append("\",\"image\":\"")
                    .append(large.getPath()).append("\",\"packagename\":\"com.app.").append(names[i]).append("\"}");
        }
        // commit writes synchronously, so the activity built next reads the list.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, json + "]").commit();
        return Arrays.asList(names);
    }

    /** The page holding the view with this id; 0 gives the page with neither clock nor banner. */
    private static View page(PreviewActivity activity, int id) {
        ViewGroup pager = activity.viewPager;
        // Only pages currently attached to the pager are searched, so tests that look at all three
        // pages first move to the middle one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is plain when it has neither the clock nor the banner.
            boolean plain = page.findViewById(R.id.tvtime) == null && page.findViewById(R.id.lout_bannerad) == null;
            // With id 0 the plain test applies; otherwise the first page containing the id is
            // returned.
            if (id == 0 ? plain : page.findViewById(id) != null) {
                return page;
            }
        }
        throw new AssertionError("no such page");
    }

    private static View dock(PreviewActivity activity) {
        // The dock is the parent layout that holds the activity's first tile.
        return (View) activity.lout_1.getParent();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the click handling and any activity it starts settle before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String[] tileNames(View screen) {
        String[] names = new String[4];
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int i = 0; i < ids.length; i++) {
            names[i] = text(screen, ids[i]);
        }
        return names;
    }

    private static void assertDots(PreviewActivity activity, int... drawables) {
        ImageView[] dots = {activity.iv11, activity.iv22, activity.iv33};
        for (int i = 0; i < dots.length; i++) {
            // The drawable shadow records which resource the background was made from.
            assertEquals(drawables[i], shadowOf(dots[i].getBackground()).getCreatedFromResId());
        }
    }

    private int timeReceivers() {
        // Counts the receivers, across the whole application, whose filters match TIME_TICK.
        return shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size();
    }

    private void tick() {
        // Broadcasts are delivered on the main looper, so idling it runs onReceive now.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view shows now in this pattern, read just before or just after. */
    private static void assertNow(String pattern, TextView view) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        String before = format.format(new Date());
        String shown = view.getText().toString();
        // A match with either reading passes.
        assertTrue(shown, shown.equals(before) || shown.equals(format.format(new Date())));
    }

    private static void assertSetAs(Activity activity, File file) {
        // The next activity started for a result should be the chooser.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 200 is the request code expected from the activity's Set As call.
        assertEquals(200, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Set As", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the ATTACH_DATA intent in EXTRA_INTENT.
        Intent attach = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(file), attach.getData());
        // The type is expected to be exactly image/jpg, even for the PNG used here.
        assertEquals("image/jpg", attach.getType());
    }

    /** Draws the view and keeps the picture drawn across all of it, as the pager's background. */
    private static Recorder draw(View view) {
        Recorder recorder = new Recorder(view);
        // view.draw runs the pager's whole drawing, children included, but the recorder keeps only
        // the bitmap call it wants.
        view.draw(recorder);
        return recorder;
    }

    /**
     * A Canvas that captures the first bitmap drawn over the view's exact size.
     */
    private static class Recorder extends Canvas {
        private final View view;
        Bitmap picture;
        Rect source;

        Recorder(View view) {
            this.view = view;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // Only the first full-size draw counts, so pictures drawn later by tiles or pages do
            // not replace the background.
            if (picture == null && dst.width() == view.getWidth() && dst.height() == view.getHeight()) {
                picture = bitmap;
                // src is copied because the drawer may reuse the same Rect, as ParallaxViewPager
                // reuses its source field.
                source = new Rect(src);
            }
        }
    }
}
