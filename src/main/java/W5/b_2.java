package W5;

import java.io.Serializable;

/**
 * Receives one encoded realtime packet: a String (text frame) or a byte[] (binary frame).
 */
public interface b_2 {
    void a(Serializable packet);
}
