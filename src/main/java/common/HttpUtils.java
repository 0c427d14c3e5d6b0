/*
 * Helpers for an HTTP stack. They cover one step of a timeout queue that waits for or removes the
 * earliest node, index range validation, and parsers that turn protocol names and status lines
 * into okhttp types. UNINITIALIZED is a shared sentinel that the lazy value classes compare
 * against to tell an unset value from any real one, null included.
 */
package common;

import okhttp3.Protocol;

import okhttp3.internal.http.StatusLine;

import kotlin.text.StringsKt;

import timeouts.TimeoutNode;

import logging.Logger2;

import java.io.IOException;
import java.net.ProtocolException;

public final class HttpUtils {
    public static final HttpUtils UNINITIALIZED = new HttpUtils();

    /**
     * Must be called while holding the TimeoutNode.class monitor, because Object.wait throws
     * IllegalMonitorStateException otherwise. It returns null when the caller should look again.
     * It returns the head sentinel when the queue stayed empty for the whole idle timeout.
     * Otherwise it returns the unlinked first node once that node's deadline has passed.
     */
    public static TimeoutNode awaitNextNode() throws InterruptedException {
        TimeoutNode head = TimeoutNode.head;
        Logger2.checkNotNull(head);
        TimeoutNode node = head.next;
        if (node == null) {
            long startNanos = System.nanoTime();
            TimeoutNode.class.wait(TimeoutNode.idleTimeoutMillis);
            TimeoutNode currentHead = TimeoutNode.head;
            Logger2.checkNotNull(currentHead);
            // Waking early, or finding a node added meanwhile, yields null instead of the idle
            // signal.
            if (currentHead.next == null && System.nanoTime() - startNanos >= TimeoutNode.idleTimeoutNanos) {
                return TimeoutNode.head;
            }
            return null;
        }
        long nanoTime = System.nanoTime();
        // Only the first node's deadline is checked, and later nodes are reached only after it is
        // removed.
        long remaining = node.timeoutAt - nanoTime;

        if (remaining > 0) {
            long nanosPerMilli = 1000000;

            long millis = remaining / nanosPerMilli;
            // The remaining nanoseconds are split for wait(millis, nanos). For example, 2,500,000
            // ns waits 2 ms plus 500,000 ns.
            TimeoutNode.class.wait(millis, (int) (remaining - (nanosPerMilli * millis)));
            return null;
        }

        TimeoutNode headNode = TimeoutNode.head;
        Logger2.checkNotNull(headNode);
        // The node is unlinked and its next reference cleared, so the caller gets it detached from
        // the queue.
        headNode.next = node.next;
        node.next = null;

        return node;
    }

    /**
     * Accepts 0 <= fromIndex <= toIndex <= size, where equal indices form an empty range. For
     * example, (2, 5, 4) throws IndexOutOfBoundsException and (3, 2, 4) throws
     * IllegalArgumentException.
     */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            StringBuilder sb = new StringBuilder();
            sb.append("fromIndex: ").append(fromIndex).append(", toIndex: ").append(toIndex).append(", size: ").append(size);
            throw new IndexOutOfBoundsException(sb.toString());
        } else if (fromIndex > toIndex) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("fromIndex: ").append(fromIndex).append(" > toIndex: ").append(toIndex);
            throw new IllegalArgumentException(sb2.toString());
        }
    }

    /**
     * Matches exact lower-case identifiers only, so "HTTP/1.1" is rejected with an IOException
     * like any unknown name.
     */
    public static Protocol parseProtocol(String str) throws IOException {
        Protocol protocol;
        if (Logger2.areEqual(str, "http/1.0")) {
            protocol = Protocol.HTTP_1_0;
        } else if (Logger2.areEqual(str, "http/1.1")) {
            protocol = Protocol.HTTP_1_1;
        } else if (Logger2.areEqual(str, "h2_prior_knowledge")) {
            protocol = Protocol.H2_PRIOR_KNOWLEDGE;
        } else if (Logger2.areEqual(str, "h2")) {
            protocol = Protocol.HTTP_2;
        } else if (Logger2.areEqual(str, "spdy/3.1")) {
            protocol = Protocol.SPDY_3;
        } else if (Logger2.areEqual(str, "quic")) {
            protocol = Protocol.QUIC;
        } else {
            throw new IOException("Unexpected protocol: ".concat(str));
        }
        return protocol;
    }

    public static StatusLine parseStatusLine(String str) throws ProtocolException {
        Protocol protocol;
        int codeStart;
        String message;
        Logger2.checkParameter(str, "statusLine");
        if (StringsKt.startsWith(str, "HTTP/1.", false)) {
            int length = str.length();
            int versionEnd = 9;
            // After the "HTTP/1." prefix, index 7 holds the minor version and index 8 must be the
            // space before the code. For "HTTP/1.1 200 OK", the digit '1' selects HTTP/1.1 and the
            // code starts at 9.
            if (length < 9 || str.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(str));
            }
            char charAt = str.charAt(7);
            int minorVersion = charAt - '0';
            if (minorVersion != 0) {
                if (minorVersion == 1) {
                    protocol = Protocol.HTTP_1_1;
                } else {
                    throw new ProtocolException("Unexpected status line: ".concat(str));
                }
            } else {
                protocol = Protocol.HTTP_1_0;
            }
            codeStart = versionEnd;
        } else if (StringsKt.startsWith(str, "ICY ", false)) {
            protocol = Protocol.HTTP_1_0;
            // ICY replies such as "ICY 200 OK" are treated as HTTP/1.0, with the code starting
            // right after the four-character prefix.
            codeStart = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
        int codeEnd = codeStart + 3;
        if (str.length() < codeEnd) {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
        try {
            String substring = str.substring(codeStart, codeEnd);
            Logger2.checkValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            int parseInt = Integer.parseInt(substring);
            // A line ending right after the three digits yields an empty message, as in "HTTP/1.0
            // 404". Otherwise a space must follow the code and the message is the rest, for
            // example "OK" in "HTTP/1.1 200 OK".
            if (str.length() <= codeEnd) {
                message = "";
            } else if (str.charAt(codeEnd) == ' ') {
                String substring2 = str.substring(codeStart + 4);
                Logger2.checkValue(substring2, "(this as java.lang.String).substring(startIndex)");
                message = substring2;
            } else {
                throw new ProtocolException("Unexpected status line: ".concat(str));
            }
            return new StatusLine(protocol, parseInt, message);
        } catch (NumberFormatException unused) {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
    }
}
