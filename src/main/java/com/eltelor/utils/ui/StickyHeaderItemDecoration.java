/*
 * Draws a sticky section header over a RecyclerView on each frame. onDrawOver takes the first
 * child on screen and asks the listener for its section's header position. It inflates and binds a
 * new header view for that position, then measures and lays it out at the top, which records its
 * height in mStickyHeaderHeight. getChildInContact then looks for the child crossing the header's
 * bottom edge and reads that height. If that child is a header, the canvas is shifted up so the
 * incoming header pushes the sticky one off.
 */
package com.eltelor.utils.ui;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the first visible item's section on top of the list, and pushes it up when
 * the next header reaches it.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Callbacks the adapter supplies. A negative header position means the item has no section
     * header, and onDrawOver then draws nothing.
     */
    public interface StickyHeaderInterface {
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface mListener;
    /**
     * Written by fixLayoutSize and read by getChildInContact, so fixLayoutSize must run first on
     * every draw to give the current header's height.
     */
    private int mStickyHeaderHeight;

    public StickyHeaderItemDecoration(@NonNull StickyHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) return;
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A child with no adapter position cannot be mapped to a section, so nothing is drawn this
        // frame.
        if (topChildPosition == RecyclerView.NO_POSITION) return;
        int headerPos = mListener.getHeaderPositionForItem(topChildPosition);
        if (headerPos < 0) return;

        // A fresh view is inflated and bound on each draw, and it is never added to the
        // RecyclerView.
        View currentHeader = getHeaderViewForItem(headerPos, parent);
        fixLayoutSize(parent, currentHeader);
        // The header is laid out at top 0, so its bottom equals its measured height.
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint, headerPos);

        c.save();
        // Example: a header 60 px tall with the next header's top at 40 gives a shift of 40 - 60 =
        // -20, so the sticky header slides 20 px up. Any other child leaves it at the top.
        if (childInContact != null && mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            c.translate(0, childInContact.getTop() - currentHeader.getHeight());
        } else {
            c.translate(0, 0);
        }
        currentHeader.draw(c);
        // Restoring undoes the translation so later drawing on the same canvas is not shifted.
        c.restore();
    }

    private View getHeaderViewForItem(int headerPosition, RecyclerView parent) {
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        // Passing the parent with false takes layout params from the RecyclerView without
        // attaching the view, and fixLayoutSize needs those params.
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    /**
     * Returns the first child, in child order, whose top is at or above the contact point and
     * whose bottom, plus any tolerance, is below it. Returns null if no child spans it.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint, int currentHeaderPos) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int heightTolerance = 0;
            if (currentHeaderPos != i) {
                int pos = parent.getChildAdapterPosition(child);
                if (pos != RecyclerView.NO_POSITION && mListener.isHeader(pos)) {
                    // For a header child, the tolerance is the sticky header's height minus the
                    // child's height, so a header row of a different height is judged as if it
                    // were as tall as the sticky header.
                    heightTolerance = mStickyHeaderHeight - child.getHeight();
                }
            }
            // The tolerance only counts for children whose top is below the list's top edge.
            int childBottomPosition = child.getTop() > 0 ? child.getBottom() + heightTolerance : child.getBottom();
            if (childBottomPosition > contactPoint && child.getTop() <= contactPoint) {
                return child;
            }
        }
        return null;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        // The width is forced to the parent's width, while an UNSPECIFIED height lets the header
        // take the height its layout asks for. getChildMeasureSpec then subtracts the parent's
        // padding and applies the header's own layout params.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }
}
