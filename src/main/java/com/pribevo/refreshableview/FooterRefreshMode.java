/*
 * Fixed set of four footer refresh modes; ordinals follow declaration order.
 */
package com.pribevo.refreshableview;

public enum FooterRefreshMode {
    CLOSE, PULL, AUTO, CLICK;
}
