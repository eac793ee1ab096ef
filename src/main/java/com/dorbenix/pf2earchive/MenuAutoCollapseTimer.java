/*
 * Auto-collapse timer that MainActivity starts when its floating menu opens; when it runs out it
 * clears menuOpen, hides the menu and turns menuFab back.
 */
package com.dorbenix.pf2earchive;

import android.os.CountDownTimer;

// Collapses the floating menu once the timer runs out
public class MenuAutoCollapseTimer extends CountDownTimer {
    public final MainActivity mainActivity;

    public MenuAutoCollapseTimer(MainActivity mainActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mainActivity = mainActivity;
    }

    /**
     * Ticks are ignored; only the end of the countdown has an effect.
     */
    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        MainActivity.setMenuOpen(mainActivity, false);
        MainActivity.applyMenuState(mainActivity, false);
        MainActivity.menuFab.setRotation(0);
    }
}
