/*
 * Listener that receives the FloatingMagnetView concerned, once for closing and once for a click.
 */
package com.sydenex.qhlibrary.view.floating_view;

public interface MagnetViewListener {
    /**
     * 关闭
     */
    void onRemove(FloatingMagnetView magnetView);

    /**
     * 点击
     */
    void onClick(FloatingMagnetView magnetView);
}
