/*
 * Runnable that asks the pen setting view's type button, reached through the handler's setting
 * view, to lay out again and redraw.
 */
package com.samsung.sdraw;

final class LayoutRefreshTask implements Runnable {

    final SettingView.LayoutHandler refresher;
    LayoutRefreshTask(SettingView.LayoutHandler refresher) {
        this.refresher = refresher;
    }

    @Override
    public final void run() {
        refresher.settingView.penSettingView.penTypeToButton.requestLayout();
        refresher.settingView.penSettingView.penTypeToButton.invalidate();
    }

}
