/*
 * Paginates a linear list: a scroll listener asks the LoadMoreListener for more rows once the last
 * visible row comes within THRESHOLD of the end, and an item decoration reserves and paints a
 * footer while the loading flag is set. Callers change that flag with showLoading, hideLoading or
 * refresh; each call re-runs the decoration so the footer space appears or goes at once.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.loading.LoadMoreListener;

/**
 * A list that asks its listener for the next page when scrolled near its end, and shows a
 * "Loading…" footer while a page loads.
 */
public class LazyListView extends RecyclerView {
    /** Rows before the end at which the next page is asked for. */
    public static final int THRESHOLD = 3;

    private LoadMoreListener listener;
    private int fragmentType;
    private boolean loading;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int footerHeight;

    public LazyListView(Context context) {
        this(context, null);
    }

    public LazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Footer height is 40 density-independent pixels; on a density-2.0 screen that is 80 px.
        footerHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only the adapter's last row gets extra bottom space, so the footer gap sits
                // after the final item rather than below whichever row is on screen.
                if (loading && parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = footerHeight;
                }
            }

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
                if (!loading || parent.getChildCount() == 0) {
                    return;
                }
                View last = parent.getChildAt(parent.getChildCount() - 1);
                // Drawn over the last laid-out child, 65% of the way into the footer gap: with an
                // 80 px footer the text baseline is 52 px below that child's bottom.
                canvas.drawText("Loading…", parent.getWidth() / 2f, last.getBottom() + footerHeight * 0.65f, paint);
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward or no vertical movement never loads, nor does a missing listener or
                // adapter.
                if (dy <= 0 || listener == null || getAdapter() == null) {
                    return;
                }
                LayoutManager manager = getLayoutManager();
                // Only a LinearLayoutManager or a subclass reports the last visible position here;
                // any other layout manager never triggers a load.
                if (manager instanceof LinearLayoutManager) {
                    int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    // With 20 rows and THRESHOLD 3, reaching visible position 17 triggers a load;
                    // the call repeats on each further downward scroll event while in range,
                    // whatever the loading flag says.
                    if (last >= getAdapter().getItemCount() - THRESHOLD) {
                        listener.loadData();
                    }
                }
            }
        });
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /** 0 call history, 1 voicemail. */
    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public boolean isLoading() {
        return loading;
    }

    public void showLoading() {
        loading = true;
        // Offsets are cached per child; invalidateItemDecorations makes getItemOffsets run again
        // so the footer gap follows the flag.
        invalidateItemDecorations();
    }

    public void hideLoading() {
        loading = false;
        invalidateItemDecorations();
    }

    /** New rows arrived: the footer goes and the rows are redrawn. */
    public void refresh() {
        // The flag is cleared before the adapter is notified, so the re-laid-out last row no
        // longer reserves footer space.
        loading = false;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        invalidateItemDecorations();
    }
}
