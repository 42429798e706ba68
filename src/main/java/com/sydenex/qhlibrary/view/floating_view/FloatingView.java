/*
 * Keeps one floating menu button per process and moves it between activities. attach places it in
 * an activity's content FrameLayout, detach takes it out, and add builds it on first use. The
 * button is built from the Application context, either inflated from a layout set with
 * customView(int) or made of an icon and a label, so it can outlive any single activity. Setters
 * store values for later builds and also apply them to an existing button. The shared container
 * and button fields are not synchronised; only get is.
 */
package com.sydenex.qhlibrary.view.floating_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 悬浮窗管理：悬浮按钮放在当前 Activity 的 content FrameLayout 里
 */
public class FloatingView implements IFloatingView {

    /**
     * volatile lets the double-checked creation in get publish a fully built instance to other
     * threads.
     */
    private static volatile FloatingView mInstance;

    private FloatingMagnetView mEnFloatingView;
    private FrameLayout mContainer;
    /**
     * 0 means unset; add reads this and mIconRes only when it builds the button.
     */
    private int mLayoutId = 0;
    private int mIconRes = 0;
    private ViewGroup.LayoutParams mLayoutParams;
    private MagnetViewListener mMagnetViewListener;

    private FloatingView() {
    }

    public static FloatingView get() {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
                }
            }
        }
        return mInstance;
    }

    @Override
    public FloatingView add(Context context) {
        // The button is built only once, and later calls just re-add it to the remembered
        // container. A layout id or icon set after the first add therefore takes effect only after
        // remove clears the button.
        if (mEnFloatingView == null) {
            //用 Application 创建，避免单例持有 Activity
            context = context.getApplicationContext();
            FloatingMagnetView view = new FloatingMagnetView(context);
            if (mLayoutId != 0) {
                LayoutInflater.from(context).inflate(mLayoutId, view, true);
            } else {
                ImageView icon = new ImageView(context);
                // Falls back to the application's icon when no icon was set, as with icon(0) or no
                // call at all.
                icon.setImageResource(mIconRes != 0 ? mIconRes : context.getApplicationInfo().icon);
                view.addView(icon);
                TextView word = new TextView(context);
                word.setText("菜单");
                word.setTextColor(Color.WHITE);
                view.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            // Stores the new button with its layout params and listener; it is not yet in any
            // container.
            customView(view);
        }
        // Adds the button only if attach already supplied a container and the button has no
        // parent, since Android throws when a view that already has a parent is added again.
        if (mContainer != null && mEnFloatingView.getParent() == null) {
            mContainer.addView(mEnFloatingView);
        }
        return this;
    }

    @Override
    public FloatingView remove() {
        if (mEnFloatingView != null) {
            removeFromParent();
            // After remove, the next add builds a fresh button from the current settings.
            mEnFloatingView = null;
        }
        return this;
    }

    @Override
    public FloatingView attach(Activity activity) {
        return attach(getActivityRoot(activity));
    }

    @Override
    public FloatingView detach(Activity activity) {
        return detach(getActivityRoot(activity));
    }

    @Override
    public FloatingView attach(FrameLayout container) {
        mContainer = container;
        // Moves the button out of its old parent first, because a View can have only one parent.
        // If the button is not built yet, the container is just remembered for add.
        if (mEnFloatingView != null && container != null && mEnFloatingView.getParent() != container) {
            removeFromParent();
            container.addView(mEnFloatingView);
        }
        return this;
    }

    @Override
    public FloatingView detach(FrameLayout container) {
        if (mEnFloatingView != null && container != null && mEnFloatingView.getParent() == container) {
            container.removeView(mEnFloatingView);
        }
        // Only the remembered container is forgotten, so detaching an older activity after a newer
        // one attached leaves the newer container in place.
        if (mContainer == container) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    @Override
    public FloatingView customView(FloatingMagnetView view) {
        if (mEnFloatingView != null) {
            removeFromParent();
        }
        mEnFloatingView = view;
        // Params set once are reused for every later custom view; the default aligns the button to
        // the end edge and centres it vertically.
        if (mLayoutParams == null) {
            //默认靠右居中
            mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        }
        view.setLayoutParams(mLayoutParams);
        view.setMagnetViewListener(mMagnetViewListener);
        return this;
    }

    @Override
    public FloatingView customView(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    @Override
    public FloatingView icon(int resId) {
        mIconRes = resId;
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView listener(MagnetViewListener magnetViewListener) {
        mMagnetViewListener = magnetViewListener;
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(magnetViewListener);
        }
        return this;
    }

    private void removeFromParent() {
        if (mEnFloatingView.getParent() != null) {
            ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
        }
    }

    private FrameLayout getActivityRoot(Activity activity) {
        // With no activity the container is null. attach then just forgets the remembered
        // container, and detach clears it only if none is remembered.
        if (activity == null) {
            return null;
        }
        // android.R.id.content is the FrameLayout holding the activity's own layout.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
}
