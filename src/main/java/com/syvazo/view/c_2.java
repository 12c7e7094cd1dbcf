package com.syvazo.view;

import android.content.Context;

/**
 * The standard card adapter, starting with no cards.
 */
public class c_2 extends StandardCardAdapter {
    public c_2(Context context) {
        super(context);
    }
}
