package app.rollout;

import android.graphics.Rect;

import app.queue.Node;
import app.queue.Queue;
import app.queue.Waiter;
import app.switches.SwitchListener;

import kotlin.text.StringsKt;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.internal.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CacheSupport implements SwitchListener {

    /**
     * 刷新
     */
    public void flush(){
        // The empty block only takes and releases this instance's monitor, so a caller waits while
        // another thread holds a lock on this object.
        synchronized (this){

        } 
    }

    //--------------------------------------------------------

    /**
     * 事件
     */
    @Override
    public void onEvent(String event) {

    }

    /**
     * 重置 开关
     */
    @Override
    public void onReset() {

    }

    /**
     * 警告 文本
     */
    @Override
    public void onWarning(String text) {

    }

    /**
     * 转换开关
     */
    @Override
    public void onToggle(boolean enable) {
        
    }

    public abstract Rect getBounds();

    public abstract void linkNodes(Waiter updateNode,Waiter otherOldNode);

    public abstract void setOwner(Waiter fairNode,Thread currentThread);

    public abstract boolean casState(Queue queue, Object waiter, Object state);

    public abstract boolean casTail(Queue queue,Waiter currentTail, Waiter update);

    public abstract boolean casNode(Queue queue, Node next, Node node);

    public static final ExecutorService createThreadPool(boolean b) {
        // one thread fewer than the processors, kept between 2 and 4
        java.util.concurrent.ThreadFactory threadFactory = new app.thread.ThreadFactory(b);
        // For example 8 processors give min(7, 4) = 4 threads, while 2 processors give min(1, 4) =
        // 1, raised to the floor of 2.
        ExecutorService threadEventPool = Executors.newFixedThreadPool(Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), threadFactory);
        return threadEventPool;
    }

        public static CacheControl parseCacheControl(Headers headers) {
        boolean noCache = false;
        boolean noStore = false;
        int maxAgeSeconds = -1;
        int sMaxAgeSeconds = -1;
        boolean isPrivate = false;
        boolean isPublic = false;
        boolean mustRevalidate = false;
        int maxStaleSeconds = -1;
        int minFreshSeconds = -1;
        boolean onlyIfCached = false;
        boolean noTransform = false;
        boolean immutable = false;

        boolean isCacheResponseHeader = true;

        //缓存控制
        String headerValue = null;

        for (int i = 0, size = headers.size(); i < size; i++) {
            String headerField =headers.name(i);
            String headerValueItem = headers.value(i);
            if (StringsKt.equals(headerField,"Cache-Control", true)) {                
                if (headerValue != null) {
                    isCacheResponseHeader = false;
                }
                headerValue = headerValueItem;
            } else if (StringsKt.equals(headerField,"Pragma", true)) {
                isCacheResponseHeader = false;
            } else {
                continue;
            }
            // Each pass of this loop consumes one directive plus its optional parameter, leaving
            // pos on the next ',' or ';' or past the end.
            int pos = 0;
            int limit = headerValueItem.length();
            while (pos < limit) {
                int tokenstart = pos;

                int limit2 = headerValueItem.length();
                int i2 = tokenstart;
                // Finds where the directive name ends: the first '=', ',' or ';', or the end of
                // the text.
                while (true) {
                    if (i2 >= limit2) {
                        i2 = headerValueItem.length();
                        break;
                    }
                    if (StringsKt.contains("=,;", headerValueItem.charAt(i2), false)) {
                        break;
                    }
                    i2++;
                }
                pos = i2;

                // Tracing "max-age=60, no-cache": the first pass reads "max-age" and stops at '=';
                // the unquoted branch takes "60" and stops at the comma; the next pass reads an
                // empty directive and steps over the comma; the last reads "no-cache" to the end.
                String directive = StringsKt.trim((CharSequence) headerValueItem.substring(tokenstart, pos)).toString();
                String parameter;
                // A stop character that is neither ',' nor ';' can only be '=', so a parameter
                // follows.
                if (pos < headerValueItem.length() && 
                    headerValueItem.charAt(pos) != ',' && 
                    headerValueItem.charAt(pos) != ';') {
                    pos++; // Consume '='.
                    byte[] bytes = Util.EMPTY_BYTE_ARRAY;
                    int start = pos;
                    int limit3 = headerValueItem.length();
                    
                    // Skips spaces and tabs after '=' so "max-age= 60" still yields "60".
                    while (true){
                        if ( start >= limit3 )
                        {
                            start = headerValueItem.length();
                            break;
                        }
                        char toTrim = headerValueItem.charAt(start);
                        if ((toTrim == ' ') || (toTrim == '\t'))
                        {
                            start++;
                        }else{
                            break;
                        }
                    }
                    pos = start;
                    if (pos < headerValueItem.length() && headerValueItem.charAt(pos) == '"') {
                        // Quoted string.
                        pos++; // Consume '"' open quote.
                        int closeQuote = StringsKt.indexOf(headerValueItem,'"',pos,false);
                        if (closeQuote < 0) {
                            // Unterminated quote: the value runs to the end of the text.
                            closeQuote = headerValueItem.length();
                        }
                        parameter = headerValueItem.substring(pos, closeQuote);
                        // After an unterminated quote closeQuote equals the length, so pos lands
                        // one past it and the outer loop stops.
                        pos = closeQuote + 1; // Consume '"' close quote.
                    } else {
                        // Unquoted token.
                        int pos2 = pos;
                        int limit4 = headerValueItem.length();
                        while (true) {
                            if (pos2 >= limit4) {
                                pos2 = headerValueItem.length();
                                break;
                            }
                            // An unquoted value ends at the next ',' or ';' and is trimmed, so
                            // "max-age=60 ,x" gives "60".
                            if (StringsKt.contains(",;", headerValueItem.charAt(pos2), false)) {
                                break;
                            }
                            pos2++;
                        }
                        parameter = StringsKt.trim((CharSequence) headerValueItem.substring(pos, pos2)).toString();
                        pos = pos2;
                    }
                } else {
                    // No value.
                    pos++;
                    // Stepping over the ',' or ';', or past the end when the name reached it,
                    // leaves a bare directive such as "no-cache" with a null parameter.
                    parameter = null;
                }
                // Directive names match ignoring case; unrecognised ones are ignored, and a
                // repeated numeric directive keeps its last value.
                if (StringsKt.equals("no-cache", directive, true)) {
                    noCache = true;
                } else if (StringsKt.equals("no-store", directive, true)) {
                    noStore = true;
                } else if (StringsKt.equals("max-age", directive, true)) {
                    maxAgeSeconds = Util.toNonNegativeInt(parameter, -1);
                } else if (StringsKt.equals("s-maxage", directive, true)) {
                    sMaxAgeSeconds = Util.toNonNegativeInt(parameter, -1);
                } else if (StringsKt.equals("private", directive, true)) {
                    isPrivate = true;
                } else if (StringsKt.equals("public", directive, true)) {
                    isPublic = true;
                } else if (StringsKt.equals("must-revalidate", directive, true)) {
                    mustRevalidate = true;
                } else if (StringsKt.equals("max-stale", directive, true)) {
                    // Unlike the other ages, a max-stale without a usable number becomes
                    // Integer.MAX_VALUE instead of -1.
                    maxStaleSeconds = Util.toNonNegativeInt(parameter, Integer.MAX_VALUE);
                } else if (StringsKt.equals("min-fresh", directive, true)) {
                    minFreshSeconds = Util.toNonNegativeInt(parameter, -1);
                } else if (StringsKt.equals("only-if-cached", directive, true)) {
                    onlyIfCached = true;
                } else if (StringsKt.equals("no-transform", directive, true)) {
                    noTransform = true;
                } else if (StringsKt.equals("immutable", directive, true)) {
                    immutable = true;
                }
            }
        }

        if (!isCacheResponseHeader) {
            headerValue = null;
        }
        return CacheControl.parse(headers);
    }

}
