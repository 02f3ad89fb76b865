/*
 * Contract for an animation driven by pull progress, with reset, start and stop.
 */
package com.pribevo.refreshableview.animation;

public interface IPullAnimation {
    void onPull(int progress, int maxProgress);

    void reset();

    void start();

    void stop();
}
