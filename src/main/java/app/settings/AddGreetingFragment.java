/*
 * Records a voicemail greeting on a background thread and then uploads it. Pressing record starts
 * a thread that keeps reading microphone samples into memory while the volatile flag stays true.
 * Stopping clears the flag, waits for that thread to write the WAV file, and enables upload only
 * if the file holds samples beyond its header. Upload first ends any recording, then submits the
 * task to the shared worker.
 */
package app.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.chat.TaskRunnable;
import app.session.CallListCache;

/**
 * Records a new voicemail greeting (8 kHz mono 16-bit PCM) into
 * {@code <dataDir>/greetings/greeting.wav} and uploads it with an optional script text through the
 * greeting upload task (TaskRunnable 7). The dialog closes and the greetings reload when the
 * upload is done.
 */
public class AddGreetingFragment extends DialogFragment implements View.OnClickListener {
    /**
     * With 16-bit mono samples, one second of audio is 8000 × 2 = 16000 bytes, which is also the
     * byte rate written in the WAV header.
     */
    public static final int SAMPLE_RATE = 8000;

    public Button recordButton;
    public Button uploadButton;
    public TextView statusText;
    public EditText scriptText;
    /**
     * Set on the UI thread and polled by the record thread's loop, so it is volatile; clearing it
     * is the only way that loop ends.
     */
    private volatile boolean recording;
    private Thread recordThread;

    /** The file the recorder writes and the upload task sends. */
    public static File greetingFile(android.content.Context context) {
        // Every call gives the same path, so each recording overwrites the previous greeting.
        File folder = new File(context.getApplicationInfo().dataDir, "greetings");
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        return new File(folder, "greeting.wav");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_add_greeting, container, false);
        recordButton = root.findViewById(R.id.record_greeting_button);
        uploadButton = root.findViewById(R.id.upload_greeting_button);
        statusText = root.findViewById(R.id.record_status_text);
        scriptText = root.findViewById(R.id.greeting_script_text);
        recordButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        root.findViewById(R.id.cancel_greeting_button).setOnClickListener(this);
        // A file of 44 bytes or less is only the WAV header, or is absent with length 0, so upload
        // stays off until at least one sample exists.
        uploadButton.setEnabled(greetingFile(requireContext()).length() > 44);
        return root;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.record_greeting_button) {
            if (recording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (id == R.id.upload_greeting_button) {
            upload();
        } else {
            // Any other id is the cancel button: a running recording is ended before the dialog
            // closes, and allowing state loss lets the dismissal work even after the state was
            // saved.
            stopRecording();
            dismissAllowingStateLoss();
        }
    }

    public void startRecording() {
        // Without the microphone permission it only asks for it and returns; nothing here resumes
        // recording, so the user presses record again after granting it.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 41);
            statusText.setText(R.string.greeting_need_microphone);
            return;
        }
        final File file = greetingFile(requireContext());
        recording = true;
        recordButton.setText(R.string.greeting_stop_recording);
        uploadButton.setEnabled(false);
        statusText.setText(R.string.greeting_recording);
        recordThread = new Thread(() -> record(file));
        recordThread.start();
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            if (recordThread != null) {
                // Waits up to two seconds for the thread to leave its loop and write the file, so
                // the length check below normally sees the new recording; past that timeout it may
                // still see the earlier file.
                recordThread.join(2000L);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recordThread = null;
        if (isAdded()) {
            recordButton.setText(R.string.greeting_record);
            boolean recorded = greetingFile(requireContext()).length() > 44;
            uploadButton.setEnabled(recorded);
            statusText.setText(recorded ? R.string.greeting_recorded : R.string.greeting_not_recorded);
        }
    }

    /** Records until stopped, then writes the samples as a WAV file. */
    private void record(File file) {
        // At least 1600 bytes per read, which is 800 samples or 0.1 s of audio.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) {
                    pcm.write(buffer, 0, read);
                }
            }
            recorder.stop();
        } catch (SecurityException | IllegalStateException e) {
            Log.e("AddGreetingFragment", "recording failed: " + e.getMessage());
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
        try {
            // Runs after release even when recording failed; with no samples it writes a 44-byte
            // header-only file, which keeps upload disabled.
            writeWav(file, pcm.toByteArray());
        } catch (IOException e) {
            Log.e("AddGreetingFragment", "saving the recording failed: " + e.getMessage());
        }
    }

    /** Writes 16-bit mono PCM at 8 kHz with its 44-byte RIFF/WAVE header. */
    public static void writeWav(File file, byte[] pcm) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // For one second of audio (16000 PCM bytes), the RIFF size is 36 + 16000 = 16036, and the
        // header holds format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000, block align 2 and 16
        // bits; the file is 16044 bytes.
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + pcm.length)
                .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    /** Sends the recording on the shared worker; the script is sent only when typed. */
    public void upload() {
        // The file must be complete before the worker reads it.
        stopRecording();
        uploadButton.setEnabled(false);
        statusText.setText(R.string.greeting_uploading);
        String script = scriptText.getText().toString().trim();
        // The task gets a host wrapping this fragment; when the upload is done, it reaches
        // onUploadFinished through that host.
        LinphoneActivity.t0.submit(new TaskRunnable(new GreetingFragmentHost(this), 7, script));
    }

    /** The upload task has finished (FragmentUiTask 1). */
    public void onUploadFinished() {
        CallListCache.getInstance().refresh();
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the record loop without waiting for it; the thread still writes whatever it
        // captured.
        recording = false;
        super.onDestroyView();
    }
}
