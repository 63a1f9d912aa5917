/*
 * Draws a divider from the theme after each laid-out RecyclerView child and reserves space for it.
 * The constructor reads the theme's list divider drawable once and sets a vertical layout.
 * getItemOffsets adds the drawable's intrinsic size after each item, and onDraw then paints the
 * same drawable into that gap for every child currently attached.
 */
package sk.melvadex.android.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The attribute ids passed to obtainStyledAttributes; index 0 of the result is listDivider,
     * which is why getDrawable(0) is used.
     */
    private final static int[] ATTRS = {android.R.attr.listDivider};

    private Drawable mDivider;
    private int orientation; //1 - vertical list, anything else - horizontal list

    public DividerItemDecoration(final Context context){
        // The TypedArray must be recycled after reading, but the drawable taken from it stays
        // usable afterwards.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        this.orientation = 1;
    }

    @Override
    public final void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {

        if(this.orientation == 1){

            // The vertical divider spans the parent's width inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++){

                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

                // Example: a child bottom of 200, a bottomMargin of 8 and an intrinsic height of 2
                // give a divider from 208 to 210, which falls inside the gap reserved by
                // getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + this.mDivider.getIntrinsicHeight();

                this.mDivider.setBounds(left, top, right, bottom);
                this.mDivider.draw(c);
            }
        }
        else{
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {

                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

                final int left = child.getRight() + params.rightMargin;
                final int right = left + this.mDivider.getIntrinsicHeight();

                this.mDivider.setBounds(left, top, right, bottom);
                this.mDivider.draw(c);
            }
        }
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {

        if(this.orientation == 1){
            // Only the bottom offset is set, so every item gets the gap below it, including the
            // last one.
            outRect.set(0, 0, 0, this.mDivider.getIntrinsicHeight());
        }
        else {
            outRect.set(0, 0, this.mDivider.getIntrinsicWidth(), 0);
        }
    }
}
