/*
 * Stand-in for the helpers of an outside pattern lock library that no registry serves.
 * A small working replacement written from the app's callers: patternToString turns a drawn
 * pattern into the ids of its dots (row * 3 + column) in order, so one pattern always gives one
 * string.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        if (pattern == null) {
            return "";
        }
        for (PatternLockView.Dot dot : pattern) {
            text.append(dot.getId());
        }
        return text.toString();
    }
}
