// Stand-in for the backend server (not app code): makes the audio the voicemail system would
// serve for a voicemail or greeting (8 kHz mono 16-bit WAV), since the seed holds no recordings.
package stubs.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Wav {
    private Wav() {
    }

    /** A WAV of the given length holding a quiet tone of the given frequency. */
    static byte[] tone(int seconds, int frequency) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 3000));
        }
        return b.array();
    }
}
