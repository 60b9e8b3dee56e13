/*
 * Base class for the Robolectric tests. Before each test it deletes the saved user record and
 * starts the CMS replacement, and after each test it stops the replacement. Helpers write the
 * record, post points to the CMS as if they came from elsewhere, open activities through
 * Start.open and follow the activity a screen started last. Others click views by their numeric
 * tag and poll the main looper until a condition holds.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cms.CmsServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part for every test: the app's record, the CMS replacement, starting screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {
    /**
     * Each test gets its own server; tests stop it early to make requests fail.
     */
    CmsServer cms;

    @Before
    public void startHost() throws IOException {
        // Deleting the record first means a test starts with no user unless it calls saveRecord.
        record().delete();
        cms = CmsServer.start();
    }

    @After
    public void stopHost() {
        cms.stop();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The app's record, in its files folder as the system gives it. */
    static File record() {
        // getExternalFilesDir(null) is the app-specific external folder; AppTest shows App reads
        // and writes this file.
        return new File(app().getExternalFilesDir(null), "mysdfile.txt");
    }

    static void saveRecord(String record) throws IOException {
        // FileWriter truncates, so the file holds exactly the given text, and an empty string
        // leaves it empty.
        try (FileWriter out = new FileWriter(record())) {
            out.write(record);
        }
    }

    /** A card played on the CMS, as another device of the user would have done. */
    static void play(int user, int card) throws IOException {
        // The body carries the user id, the card id, a time field and 10 points.
        HttpURLConnection post = (HttpURLConnection) new URL("http://rally-service.example/cms/services/insertPoints.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("id_usuario=" + user + "&id_targeta=" + card + "&fechOrHour=x&puntos=10").getBytes());
        // Reading the whole answer makes the post finish before the test opens a screen that loads
        // these points.
        post.getInputStream().readAllBytes();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(new Intent(app(), screen));
    }

    static <T extends Activity> T open(Intent intent) {
        try {
            return Start.open(intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that from started last, opened. */
    static <T extends Activity> T next(Activity from) {
        // If nothing was started this is null and open throws.
        return open(shadowOf(from).getNextStartedActivity());
    }

    static void click(View within, int tag) {
        // Tags are compared as strings, so tag 3 matches a view whose tag is "3"; a missing tag
        // throws a NullPointerException.
        within.findViewWithTag(String.valueOf(tag)).performClick();
    }

    /** Runs the main looper until done, while the app's requests are answered. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep, about 10 s. The sleep gives the request threads
        // time to answer between idles.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer in 10 s");
        }
    }
}
