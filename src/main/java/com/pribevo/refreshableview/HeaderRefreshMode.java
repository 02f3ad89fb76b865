/*
 * Header refresh modes; only the two constants CLOSE and PULL exist.
 */
package com.pribevo.refreshableview;

public enum HeaderRefreshMode {
    CLOSE, PULL
}
