/*
 * Robolectric tests of the voicemail tab for user 1001, driven through AppHarness. Each test seeds
 * or changes voicemails on h.server before calling start(), which stores the session and launches
 * the main screen. The test then opens the tab through the static TabFragment.tabLayout and works
 * on the VoicemailFragment.instance it leaves behind. It clicks rows and buttons, polls with
 * h.until, and checks the adapters, the server's folders and its recorded requests. Calls must run
 * in this order: seed, then start(), then openTab(), then pickFolder or openDetails, because both
 * of those need the activity that start() sets.
 */
package jobs.voicemail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.calls.VoicemailFragment;
import app.listeners.LinphoneManager;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsFragment;
import testsupport.AppHarness;
import testsupport.Sessions;

/** Voicemail tab of a returning user (1001, whose folders the backend stand-in seeds). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoicemailTest {
    /**
     * Created fresh in setUp and stopped in tearDown; its server holds the voicemail folders the
     * tests seed and read back.
     */
    private AppHarness h;
    /**
     * Null until start() runs, so pickFolder and openDetails only work after it.
     */
    private LinphoneActivity activity;

    @Before
    public void setUp() {
        h = AppHarness.start();
        // Granted before any test launches the app, for the audio routing that the playback test
        // checks.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The host's media framework reads every recording of the stand-in as 12 s long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    @After
    public void tearDown() {
        // Ends the app's process, clears the app's statics and stops the server, so no tab,
        // fragment or paging offset carries into the next test.
        h.stop();
    }

    private void start() {
        // Stored before launch so launchMain takes the returning user's path; voicemails added
        // after this call are not in the tab's first load.
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        // Throws AssertionError if the main screen does not open within 15 s.
        activity = h.launchMain();
    }

    private VoicemailFragment openTab() {
        TabFragment.tabLayout.getTabAt(TabFragment.voicemailPage).select();
        h.settle();
        // A static that the fragment sets for itself; settle() waits for the app to go quiet, so
        // it is set by now.
        return VoicemailFragment.instance;
    }

    /** The user picks a folder in the toolbar's drop-down. */
    private void pickFolder(int position) {
        // Positions follow the tests' use: 0 is new, 1 is saved and 2 is trash.
        CustomSpinner spinner = activity.findViewById(2131362971);
        spinner.performClick();
        spinner.setSelection(position);
        h.settle();
    }

    /**
     * Lets tests check rows by the text they show rather than by adapter contents.
     */
    private List<String> shown(VoicemailFragment f) {
        return Screens.texts(f.listView);
    }

    @Test
    public void tabShowsThreeFoldersWithBadgeAndContactNames() throws Exception {
        // A new voicemail from a known number with another caller-id name: the contact's name shows.
        h.server.state().addVoicemail("1001", "WIRELESS CALLER", "1003", "Lunch on Friday?", 7);
        start();
        com.google.android.material.tabs.TabLayout.Tab tab = TabFragment.tabLayout.getTabAt(TabFragment.voicemailPage);
        assertTrue(h.until(() -> tab.getBadge() != null, 5000));
        // The two new voicemails 1001 already has, plus this one, make 3.
        assertEquals(3, tab.getBadge().getNumber());

        VoicemailFragment f = openTab();
        assertTrue(h.until(() -> f.newAdapter.getItemCount() == 3, 5000));
        List<String> rows = shown(f);
        assertTrue(rows.toString(), rows.contains("Carol Chen") && rows.contains("Lunch on Friday?"));
        // The contact's name replaces the caller-id name sent with the voicemail.
        assertFalse(rows.contains("WIRELESS CALLER"));
        assertTrue(rows.contains("Hi Alice, it's Bob. Call me back about the order."));
        // Drawing needs the NATIVE graphics mode set on the class.
        AppHarness.screenshot(activity, new java.io.File(System.getProperty("java.io.tmpdir"), "screens-D/vm-new.png"));

        pickFolder(1);
        assertTrue(shown(f).contains("The meeting moved to Thursday."));
        pickFolder(2);
        assertTrue(shown(f).contains("This is a message about your car's warranty."));
        // The trash folder holds none of the new folder's rows.
        assertFalse(shown(f).contains("Lunch on Friday?"));
    }

    @Test
    public void pagingKeepsOneOffsetPerFolderAndRestartsOnRefresh() {
        // Each pass adds one new and one saved voicemail, so new holds 2 + 23 = 25 and saved holds
        // 1 + 23 = 24.
        for (int i = 0; i < 23; i++) {
            h.server.state().addVoicemail("1001", "Caller " + i, "15550001" + (100 + i), "new " + i, 3);
            // addVoicemail returns the stored record, whose "index" names it for the move into
            // vmail/save.
            String saved = h.server.state().addVoicemail("1001", "Saver " + i, "15550002" + (100 + i), "saved " + i, 3).get("index").getAsString();
            h.server.state().moveVoicemail("1001", saved, "vmail/save");
        }
        start();
        VoicemailFragment f = openTab();
        // Only the first page of 20 loads before the list is scrolled.
        assertTrue(h.until(() -> f.newAdapter.getItemCount() == 20, 5000));
        // Scrolls far past the end to reach the last row, which asks for the next page.
        f.listView.scrollBy(0, 100000);
        assertTrue(h.until(() -> f.newAdapter.getItemCount() == 25, 5000));
        // The second page starts at offset 20 and brings the 5 remaining rows.
        assertEquals("20", lastRead("vmail/new").get("start"));

        // Saved continues from its own first page, whatever new has loaded.
        pickFolder(1);
        f.listView.scrollBy(0, 100000);
        // Saved pages on its own: 20 + 4 = 24, starting at 20 and not at new's offset.
        assertTrue(h.until(() -> f.savedAdapter.getItemCount() == 24, 5000));
        assertEquals("20", lastRead("vmail/save").get("start"));

        // A pull-to-refresh reads new from 0 again, and its next page from 20.
        pickFolder(0);
        // Calls the refresh callback directly instead of swiping.
        new app.calls.RefreshCallback(f).onRefresh();
        h.settle();
        assertEquals("0", lastRead("vmail/new").get("start"));
        f.listView.scrollBy(0, 100000);
        h.settle();
        assertEquals("20", lastRead("vmail/new").get("start"));
        // Still 25 and not 45, so a refresh replaces the rows instead of appending them.
        assertEquals(25, f.newAdapter.getItemCount());
    }

    @Test
    public void rowPlaysWithFocusProgressAndRoutingAndStopsWhenLeft() throws Exception {
        // Needed before launch for the headset step of the speaker button.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        start();
        VoicemailFragment f = openTab();
        assertTrue(h.until(() -> f.newAdapter.getItemCount() == 2, 5000));
        View row = f.listView.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // Playback starts on the click, but the player is created asynchronously, so the test
        // polls.
        assertTrue(h.until(() -> f.mediaPlayer != null && f.mediaPlayer.isPlaying(), 5000));
        AudioManager audio = (AudioManager) AppHarness.app().getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        // Playback starts on the speaker.
        assertTrue(audio.isSpeakerphoneOn());

        // Moves the main looper's clock 3 s on, so the player's position and the seek bar advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(h.until(() -> f.seekBar.getProgress() >= 3000, 3000));
        // The maximum comes from the 12000 ms length set in setUp.
        assertEquals(12000, f.seekBar.getMax());

        // The speaker button: earpiece, then the headset once one is connected, then the speaker.
        View speaker = row.findViewById(R.id.vm_speaker_button);
        speaker.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter on and a headset connected, the next press of the button adds the
        // headset to the cycle.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        speaker.performClick();
        assertTrue(audio.isBluetoothScoOn());
        speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());

        // Leaving the tab stops playback and gives the focus back.
        TabFragment.tabLayout.getTabAt(TabFragment.callHistoryPage).select();
        h.settle();
        // Leaving the tab releases the player and clears the field.
        assertNull(f.mediaPlayer);
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void detailsForwardSaveDeleteAndCallBack() {
        start();
        VoicemailFragment f = openTab();
        assertTrue(h.until(() -> f.newAdapter.getItemCount() == 2, 5000));

        // Bob's voicemail: forward it to Carol (picked in the contact list), then save it.
        VoicemailDetailsFragment details = openDetails(f, 0);
        details.requireView().findViewById(R.id.forwardAction).performClick();
        h.settle();
        // The newest dialog is the contact picker that the forward action opened.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView contacts = picker.findViewById(R.id.contactListView);
        clickRow(contacts, "Carol Chen");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Forwarding copies the voicemail, transcription included, into 1003's new folder.
        assertTrue(h.until(() -> h.server.state().voicemails("1003", "vmail/new").size() == 1, 5000));
        assertEquals("Hi Alice, it's Bob. Call me back about the order.",
                h.server.state().voicemails("1003", "vmail/new").get(0).get("transcription").getAsString());

        details.requireView().findViewById(R.id.saveAction).performClick();
        // The one saved voicemail already there, plus Bob's, make 2.
        assertTrue(h.until(() -> h.server.state().voicemails("1001", "vmail/save").size() == 2, 5000));
        // Opened again after the details screen, and the current instance is read anew.
        VoicemailFragment list = openTab();
        assertTrue(h.until(() -> list.newAdapter.getItemCount() == 1 && list.savedAdapter.getItemCount() == 2, 5000));

        // Pat's voicemail goes to the trash after the confirmation; the saved folder keeps its two.
        details = openDetails(list, 0);
        details.requireView().findViewById(R.id.deleteAction).performClick();
        h.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The one voicemail already in the trash, plus Pat's, make 2.
        assertTrue(h.until(() -> h.server.state().voicemails("1001", "trash").size() == 2, 5000));
        VoicemailFragment after = openTab();
        assertTrue(h.until(() -> after.newAdapter.getItemCount() == 0 && after.trashAdapter.getItemCount() == 2, 5000));
        assertEquals(2, after.savedAdapter.getItemCount());

        // Call back from a saved voicemail's details.
        pickFolder(1);
        // Row 0 of the saved folder, which calls 1002 back.
        details = openDetails(after, 0);
        details.requireView().findViewById(R.id.callAction).performClick();
        h.settle();
        Call call = LinphoneManager.getCore().getCurrentCall();
        assertNotNull(call);
        assertEquals("1002", call.getRemoteAddress().getUsername());
    }

    @Test
    public void deletingFromTheTrashRowRemovesOnlyThatVoicemail() {
        start();
        VoicemailFragment f = openTab();
        pickFolder(2);
        // The trash folder holds one seeded voicemail.
        assertTrue(h.until(() -> f.trashAdapter.getItemCount() == 1, 5000));
        View row = f.listView.findViewHolderForAdapterPosition(0).itemView;
        // The click opens the row's player, which holds the delete button.
        row.performClick();
        h.settle();
        row.findViewById(R.id.delete_voice_message).performClick();
        assertTrue(h.until(() -> f.trashAdapter.getItemCount() == 0, 5000));
        assertTrue(h.server.state().voicemails("1001", "trash").isEmpty());
        // The other folders keep what was seeded: 2 new and 1 saved.
        assertEquals(2, f.newAdapter.getItemCount());
        assertEquals(1, f.savedAdapter.getItemCount());
    }

    /** Opens a row's player, then its details screen. */
    private VoicemailDetailsFragment openDetails(VoicemailFragment f, int position) {
        // Returns null when the row is not laid out, so the position must be on screen.
        View row = f.listView.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        h.settle();
        row.findViewById(R.id.reply_call).performClick();
        h.settle();
        // The details screen is the first child of the primary navigation fragment.
        Fragment shown = activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getFragments().get(0);
        assertTrue(String.valueOf(shown), shown instanceof VoicemailDetailsFragment);
        return (VoicemailDetailsFragment) shown;
    }

    private void clickRow(RecyclerView list, String text) {
        // Gives the list a 480-pixel width and lays it out, so its rows exist as children to
        // search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                h.settle();
                return;
            }
        }
        // Lists the texts that were found, to show why the row was missed.
        fail(text + " not in " + Screens.texts(list));
    }

    /**
     * Scans every recorded request and keeps the last audio read of the folder; returns null if
     * none, so callers' get() would throw.
     */
    private Map<String, String> lastRead(String folder) {
        Map<String, String> last = null;
        for (Map<String, String> r : h.server.requests()) {
            if ("audio".equals(r.get("object")) && "read".equals(r.get("action")) && folder.equals(r.get("type"))) {
                last = r;
            }
        }
        return last;
    }
}
