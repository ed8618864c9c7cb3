/*
 * Stand-in for the listener interface of an outside pattern lock library that no registry serves.
 * A small working replacement written from the app's callers: the four callbacks the app overrides.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
