package ffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the FFmpeg video compression library the app drives with an ffmpeg command line
 * ("-y -i <input> -vcodec libx264 -fs <N>M -vf scale=... <output>"). No FFmpeg build is served
 * for the JVM, so this stand-in does no transcoding: it hands the input on unchanged, copying the
 * "-i" file to the output path (the last argument), and reports return code 0, or 1 when the
 * input cannot be read. The callback is called before run/execute return.
 */
public final class FFmpegRunner {

    /** Told when the command has finished; 0 means success. */
    public interface Callback {
        void apply(int returnCode);
    }

    private FFmpegRunner() {
    }

    public static void run(String[] arguments, Callback callback) {
        execute(arguments, callback);
    }

    public static void execute(String[] arguments, Callback callback) {
        int returnCode = copy(arguments) ? 0 : 1;
        if (callback != null) {
            callback.apply(returnCode);
        }
    }

    private static boolean copy(String[] arguments) {
        if (arguments == null || arguments.length < 2) {
            return false;
        }
        String input = null;
        for (int i = 0; i < arguments.length - 1; i++) {
            if ("-i".equals(arguments[i])) {
                input = arguments[i + 1];
            }
        }
        String output = arguments[arguments.length - 1];
        if (input == null || input.length() == 0 || !new File(input).isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
