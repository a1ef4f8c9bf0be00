/*
 * Makes overlapping image buttons act as irregularly shaped buttons: a press goes to the first
 * child whose background bitmap is not transparent under the finger. The group takes every touch
 * itself, keeps the hit child's index in m_idx from ACTION_DOWN until ACTION_UP or ACTION_CANCEL,
 * and, when m_hideOthers is set, hides the other children during the press.
 */
package com.draverix.AudiA3HK;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class CustomShapedViewGroup extends RelativeLayout {
    private static final String TAG = "CustomShapedViewGroup";
    private boolean m_hideOthers = false;
    private int m_idx = -1;
    public boolean getHideOthers() { return m_hideOthers; }
    public void setHideOthers(boolean value) { m_hideOthers = value; }

    public CustomShapedViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public CustomShapedViewGroup(Context context, AttributeSet attrs) { super(context, attrs); }
    public CustomShapedViewGroup(Context context) { super(context); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Claiming every event keeps children from handling touches themselves, so clicks reach them
     * only through performClick in onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            float x = e.getX();
            float y = e.getY();

            // Stays -1 when no child is hit, and then the matching ACTION_UP or ACTION_CANCEL does
            // nothing; move events are not handled at all.
            m_idx = getClickedChildIndex(x, y);
            if(m_idx != -1) {
                if (m_hideOthers) {
                    for (int i = 0; i < this.getChildCount(); ++i) {
                        if (i != m_idx) {
                            ImageButton b = (ImageButton) this.getChildAt(i);
                            b.setVisibility(View.GONE);
                        }
                    }
                }
                ImageButton v = (ImageButton) this.getChildAt(m_idx);
                v.setPressed(true);
            }
        }
        else if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (m_idx != -1) {
                if(m_hideOthers) {
                    for(int i=0; i < this.getChildCount(); ++i) {
                        ImageButton b = (ImageButton)this.getChildAt(i);
                        b.setVisibility(View.VISIBLE);
                    }
                }
                ImageButton v = (ImageButton)this.getChildAt(m_idx);
                v.setPressed(false);
                // The click fires on release, after visibility and pressed state are restored; a
                // cancelled touch only restores them.
                if(e.getAction() == MotionEvent.ACTION_UP) v.performClick();
            }
        }
        return true;
    }

    // Returns the index of the first child whose background bitmap is not transparent at the touch point.
    private int getClickedChildIndex(float x, float y) {
        for(int i=0; i < this.getChildCount(); ++i) {
            ImageButton v = (ImageButton)this.getChildAt(i);
            // Every child must be an ImageButton whose background is a StateListDrawable with a
            // BitmapDrawable as its current state, or these casts throw ClassCastException.
            StateListDrawable s = (StateListDrawable)v.getBackground();

            int widthvp = this.getWidth();
            int heightvp = this.getHeight();
            int width = ((BitmapDrawable)s.getCurrent()).getBitmap().getWidth();
            int height = ((BitmapDrawable)s.getCurrent()).getBitmap().getHeight();
            // The touch is scaled from the group's size to the bitmap's size, e.g. a 1080x1920
            // group, a 540x960 bitmap and a touch at (540, 960) test pixel (270, 480); at x = 1080
            // rounding gives 540, which the next line clamps to 539.
            float nx = x / widthvp;
            float ny = y / heightvp;
            int fx = Math.min(Math.round(width * nx), width - 1);
            int fy = Math.min(Math.round(height * ny), height - 1);
            int pixel = ((BitmapDrawable)s.getCurrent()).getBitmap().getPixel(fx, fy);
            // Any non-zero ARGB value counts as a hit, and children are tested in index order, so
            // where opaque areas overlap the lower index wins.
            if(pixel != 0) {
                return i;
            }
        }
        System.gc();
        return -1;
    }
}
