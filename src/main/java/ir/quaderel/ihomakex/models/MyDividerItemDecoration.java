/*
 * Draws one theme divider line beside each attached list child and reserves matching space for it.
 * The constructor resolves the drawable once and converts the margin from dp to pixels. onDraw
 * then sends each frame to drawVertical or drawHorizontal by the stored orientation.
 * getItemOffsets gives every item a gap as large as the divider's intrinsic height or width, and
 * those methods draw the line inside that gap. With no divider in the theme, nothing is drawn and
 * no gap is added.
 */
package ir.quaderel.ihomakex.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the platform list divider (android.R.attr.listDivider) between the rows of a list,
 * each line inset by margin dp from the left (vertical lists) or from both ends (horizontal lists).
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A one-entry attribute list, so the drawable is read back at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private int mOrientation;
    private int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The styled attribute array is recycled once read; the drawable is already held in
        // mDivider.
        a.recycle();
        mOrientation = orientation;
        // Kept in pixels, rounded: for example 16 dp on a screen of density 2.0 becomes 32.
        this.margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Any orientation other than VERTICAL is drawn as a horizontal list.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    // one horizontal line under each row
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Only attached children are visited, so lines are drawn just for the rows on screen.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child ending at 200 with a bottom margin of 8 and a 2 px divider gets
            // a line from 208 to 210, inside the gap added by getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left + margin, top, right, bottom);
            mDivider.draw(c);
        }
    }

    // one vertical line after each column
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            // Inset at both ends: a 300 px tall list with no padding and a 32 px margin gets a
            // line from 32 to 268.
            mDivider.setBounds(left, top + margin, right, bottom - margin);
            mDivider.draw(c);
        }
    }

    /**
     * Leaves room for the divider below (vertical lists) or to the right (horizontal lists) of
     * each item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
