/*
 * Arranges children in rows, wrapping to a new row when the next child would pass the usable
 * width, unless singleLine keeps all of them on one row. onMeasure runs a wrapping pass with
 * left/right margins to size the view from the rightmost child edge and the last child's bottom,
 * then fits that size to the measure spec. onLayout repeats the pass with start/end margins and
 * the layout direction, positions each visible child, tags it with its row and counts rows in
 * rowCount. itemSpacing separates children within a row and lineSpacing separates rows.
 */
package ui.flow;

import core.ViewSupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;


import java.util.WeakHashMap;

public abstract class FlowLayout extends ViewGroup {

    /**
     * Horizontal gap added after each visible child before the next one is placed.
     */
    public int   itemSpacing;
    /**
     * Vertical gap between the previous child's bottom and the top of a new row.
     */
    public int   lineSpacing;
    /**
     * Rows used by the last onLayout: 0 with no children, otherwise at least 1, even when every
     * child is gone.
     */
    public int   rowCount;
    /**
     * When true, children never wrap and are placed past the usable right bound.
     */
    public boolean singleLine;

    public int getItemSpacing() {
        return this.itemSpacing;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * Uses the measured sizes from onMeasure, so a measure pass must run before layout.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isRtl;
        int startPadding;
        int endPadding;
        if (getChildCount() == 0) {
            this.rowCount = 0;
            return;
        }
        this.rowCount = 1;
        WeakHashMap viewMap = ViewSupport.viewMap;
        // Layout direction 1 is RTL; in that case the start padding is the right padding and the
        // end padding is the left padding.
        if (getLayoutDirection() == 1) {
            isRtl = true;
        } else {
            isRtl = false;
        }
        if (isRtl) {
            startPadding = getPaddingRight();
        } else {
            startPadding = getPaddingLeft();
        }
        if (isRtl) {
            endPadding = getPaddingLeft();
        } else {
            endPadding = getPaddingRight();
        }
        int lineStart = startPadding;
        int childStart = lineStart;
        int childBottom = getPaddingTop();
        // Usable right bound in the view's own coordinates; for example, a width of 300 with end
        // padding 10 gives 290.
        int maxRight = right - left - endPadding;
        int childTop = childBottom;
        int index = 0;
        while (index < getChildCount()) {
            View childAt = getChildAt(index);
            // GONE children take no space and get no layout call.
            if (childAt.getVisibility() == 8) {
                // row index of the child, -1 while it is gone
                childAt.setTag(2131363228, -1);
            } else {
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                int marginStart = layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) layoutParams).getMarginStart() : 0;
                int marginEnd = layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) layoutParams).getMarginEnd() : 0;
                // Right end the child would reach on the current row, used for the wrap test.
                // Example: maxRight 290, children 100 wide, itemSpacing 20, no margins: the first
                // two start at 10 and 130, and the third would end at 350 > 290, so it wraps to 10
                // on row 2.
                int childEnd = childStart + marginStart + childAt.getMeasuredWidth();
                // wrap to a new row below the last laid-out child
                if (!this.singleLine && childEnd > maxRight) {
                    childTop = childBottom + this.lineSpacing;
                    this.rowCount++;
                    childStart = lineStart;
                }
                // Tag value is the 0-based row index.
                childAt.setTag(2131363228, Integer.valueOf(this.rowCount - 1));
                int childLeft = childStart + marginStart;
                int childRight = childAt.getMeasuredWidth() + childLeft;
                childBottom = childAt.getMeasuredHeight() + childTop;
                // In RTL both horizontal edges are subtracted from maxRight, so the order runs
                // from the right side toward the left.
                if (isRtl) {
                    childAt.layout(maxRight - childRight, childTop, (maxRight - childStart) - marginStart, childBottom);
                } else {
                    childAt.layout(childLeft, childTop, childRight, childBottom);
                }
                // Advances past this child, both its margins and itemSpacing.
                childStart += marginStart + marginEnd + childAt.getMeasuredWidth() + this.itemSpacing;
            }
            index++;
        }
    }

    /**
     * Only AT_MOST (MIN_VALUE) and EXACTLY (1073741824) bound the row width; UNSPECIFIED uses
     * Integer.MAX_VALUE, so nothing wraps.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth;
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == Integer.MIN_VALUE || widthMode == 1073741824) {
            maxWidth = widthSize;
        } else {
            maxWidth = Integer.MAX_VALUE;
        }
        int childLeft = getPaddingLeft();
        int childBottom = getPaddingTop();
        int maxRight = maxWidth - getPaddingRight();
        int childTop = childBottom;
        int maxChildRight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != 8) {
                // Children are measured against the parent's own specs before their widths are
                // used in the wrap test.
                measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                int leftMargin = 0;
                int rightMargin = 0;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    leftMargin = marginLayoutParams.leftMargin;
                    rightMargin = marginLayoutParams.rightMargin;
                }
                // This pass uses left/right margins and padding, not start/end.
                if (childAt.getMeasuredWidth() + childLeft + leftMargin > maxRight && !this.singleLine) {
                    childLeft = getPaddingLeft();
                    childTop = childBottom + this.lineSpacing;
                }
                int start = childLeft + leftMargin;
                int childRight = childAt.getMeasuredWidth() + start;
                childBottom = childAt.getMeasuredHeight() + childTop;
                // The rightmost child edge across all rows becomes the content width.
                if (childRight > maxChildRight) {
                    maxChildRight = childRight;
                }
                childLeft = leftMargin + rightMargin + childAt.getMeasuredWidth() + this.itemSpacing + childLeft;
                // The last child's right margin counts only when that child is visible, since this
                // runs inside the visibility check.
                if (index == getChildCount() - 1) {
                    maxChildRight += rightMargin;
                }
            }
        }
        // Example: rightmost edge 230 and right padding 10 give 240; AT_MOST 200 yields 200,
        // EXACTLY keeps the spec size, and otherwise 240 is used.
        int measuredWidth = maxChildRight + getPaddingRight();
        // Height comes from the last visible child's bottom, not the tallest row; with no visible
        // children it is the top plus the bottom padding.
        int measuredHeight = childBottom + getPaddingBottom();
        if (widthMode == Integer.MIN_VALUE) {
            maxWidth = Math.min(measuredWidth, maxWidth);
        } else if (widthMode != 1073741824) {
            maxWidth = measuredWidth;
        }
        if (heightMode == Integer.MIN_VALUE) {
            heightSize = Math.min(measuredHeight, heightSize);
        } else if (heightMode != 1073741824) {
            heightSize = measuredHeight;
        }
        setMeasuredDimension(maxWidth, heightSize);
    }

    /**
     * The setters only store the value and do not request layout, so a change shows on the next
     * measure and layout pass.
     */
    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public FlowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
