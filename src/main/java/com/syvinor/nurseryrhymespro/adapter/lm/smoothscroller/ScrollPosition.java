package com.syvinor.nurseryrhymespro.adapter.lm.smoothscroller;

/**
 * Four named positions, START, END, CENTER and VISIBLE, with no fields or behavior.
 */
public enum ScrollPosition {
    START,
    END,
    CENTER,
    VISIBLE
}
