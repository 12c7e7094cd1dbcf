package com.syvazo.view;

import android.widget.BaseAdapter;

/**
 * Base of the card stack adapters shown by CardContainer.
 */
public abstract class BaseCardStackAdapter extends BaseAdapter {
}
