/*
 * Floating button that follows the finger and snaps to the nearer side edge on release. On down,
 * onTouchEvent records the raw touch point and the view's position. On move it shifts the view by
 * the raw offset and marks a drag once that offset passes the system touch slop. On up it snaps
 * through moveToEdge and calls the listener only if no drag was marked. Raw screen coordinates are
 * used because the view itself moves under the finger.
 */
package com.sydenex.qhlibrary.view.floating_view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 悬浮按钮：跟随拖动，松手贴到最近的左右边，点击回调
 */
public class FloatingMagnetView extends FrameLayout {

    private MagnetViewListener mMagnetViewListener;
    private final int mTouchSlop;
    private float mDownRawX, mDownRawY;
    private float mStartX, mStartY;
    private boolean mMoved;

    public FloatingMagnetView(Context context) {
        super(context);
        // The device-scaled slop sets how far a finger may move before a touch stops counting as a
        // tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMagnetViewListener(MagnetViewListener magnetViewListener) {
        this.mMagnetViewListener = magnetViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                // Reset on each down so a drag from the last gesture does not suppress this tap.
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // With a slop of 8 px, a 5 px wobble still counts as a tap, though the view
                // follows it anyway.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mMoved = true;
                }
                setX(mStartX + dx);
                setY(mStartY + dy);
                break;
            case MotionEvent.ACTION_UP:
                moveToEdge();
                if (!mMoved && mMagnetViewListener != null) {
                    mMagnetViewListener.onClick(this);
                }
                break;
        }
        // Every event is consumed; without true on down, the move and up events would not reach
        // this view.
        return true;
    }

    //贴到最近的左右边
    private void moveToEdge() {
        // A detached view has no parent and stays where it is.
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // Compares the view's centre with the parent's. In a 1080 px parent, a 200 px view at x
        // 400 has its centre at 500, which is below 540, so it goes to x 0.
        if (getX() + getWidth() / 2f < parent.getWidth() / 2f) {
            setX(0);
        } else {
            setX(parent.getWidth() - getWidth());
        }
    }
}
