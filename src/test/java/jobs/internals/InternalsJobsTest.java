/*
 * Robolectric tests that store a returning user, launch the main activity and then drive it by
 * clicking views, settling the harness after each step and polling conditions with time limits.
 * One test passes a push message straight to the messaging service and then searches the files
 * under the app's files directory for the logged text and the user tag. The other test works
 * through the call-history tab, a call's details and the add-to-existing-contact flow. It checks
 * that the number-type popup hides the types the contact already uses and passes the picked type
 * and number to the editor. Rows are found by the texts inside them, collected recursively.
 */
package jobs.internals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calls.CallHistoryFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppHarness;
import testsupport.Sessions;

/** The crash-log facade and the call-history contact picker (ui.HostDelegate). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class InternalsJobsTest {
    private AppHarness h;
    private LinphoneActivity main;

    @Before
    public void setUp() {
        h = AppHarness.start();
        // The user is stored before launchMain so that the activity starts with it, and the
        // crash-log test expects this same address in user-data.
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        main = h.launchMain();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** What the push service logs and the user it tags are kept in the app's crash log. */
    @Test
    public void crashLogKeepsWhatThePushServiceLogs() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The service is called directly rather than through a real push, so only its logging path
        // runs.
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").addData("alert", "token_refresh").build());
        h.settle();

        // Both checks are polled because the logs may be written after settle returns, and read
        // returns an empty string until the file exists.
        assertTrue(h.until(() -> read("userlog").contains("onMessageReceived - token_refresh"), 5000));
        assertTrue(h.until(() -> read("user-data").contains("1001@demo.example@"), 5000));
    }

    /**
     * Adding a caller's number to an existing contact offers only the number types the
     * contact has free; the one picked opens the contact editor for it.
     */
    @Test
    public void contactPickerOffersTheFreeNumberTypes() {
        // The first child of the tab layout holds the tab views, and the one at callHistoryPage is
        // clicked to open call history.
        tap(((ViewGroup) TabFragment.tabLayout.getChildAt(0)).getChildAt(TabFragment.callHistoryPage));
        RecyclerView history = CallHistoryFragment.instance.callList;
        assertTrue(h.until(() -> hasRow(history, "Unknown Caller"), 10000));
        tap(rowWith(history, "Unknown Caller"));
        CallHistoryDetailsFragment details = (CallHistoryDetailsFragment) main.getCurrentFragment();
        // The number is saved before leaving the details screen so it can be compared with the
        // editor's argument at the end.
        String number = CallHistoryDetailsFragment.callRecord.number;
        tap(rowWith(main.findViewById(R.id.contact_details_list), main.getString(R.string.add_to_exist_contact)));

        // Quinn Vendor has a work and a mobile number: only home is offered.
        RecyclerView contacts = details.sheet.findViewById(R.id.contact_list);
        assertTrue(h.until(() -> hasRow(contacts, "Quinn Vendor"), 10000));
        tap(rowWith(contacts, "Quinn Vendor"));
        assertNotNull(details.popupSheet);
        assertTrue(details.popupSheet.isShowing());
        assertEquals(View.GONE, details.popupSheet.findViewById(R.id.linearWork).getVisibility());
        assertEquals(View.GONE, details.popupSheet.findViewById(R.id.linearMobile).getVisibility());
        tap(details.popupSheet.findViewById(R.id.linearHome));

        // Picking a number type closes the popup before the editor is shown.
        assertFalse(details.popupSheet.isShowing());
        AddContactFragment editor = (AddContactFragment) main.getCurrentFragment();
        assertEquals(2, editor.requireArguments().getInt("number_type"));
        assertEquals(number, editor.requireArguments().getString("number"));
    }

    private void tap(View view) {
        // A view that findViewById did not find fails here with a clear assertion rather than a
        // NullPointerException.
        assertNotNull(view);
        view.performClick();
        h.settle();
    }

    /**
     * Returns false instead of throwing, so it can be polled until the rows are bound. Only direct
     * children count, and a RecyclerView holds only its laid-out rows.
     */
    private static boolean hasRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The list row (direct child) whose texts include the given text. */
    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test at once, so callers wait with hasRow first.
        throw new AssertionError("no row with " + text);
    }

    /**
     * Collects the texts of all TextViews beneath the view, depth-first. Callers match whole
     * strings, so a row holding "Unknown Caller" and a time gives two entries, and "Unknown" alone
     * matches neither.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The text of the crash log's file of that name (all sessions). */
    private static String read(String name) {
        StringBuilder out = new StringBuilder();
        List<File> pending = new ArrayList<>();
        pending.add(AppHarness.app().getFilesDir());
        while (!pending.isEmpty()) {
            // Taking from the front visits the tree breadth-first, so files with the same name in
            // several sessions are joined in that order.
            File file = pending.remove(0);
            // listFiles returns null for anything that is not a readable directory, so such
            // entries are treated as files and checked by name.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    pending.add(child);
                }
            } else if (file.getName().equals(name)) {
                try {
                    out.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return out.toString();
    }
}
