/*
 * Declares a Handler subclass that adds no behaviour of its own.
 */
package com.jalrazo.besttube.adapter;

import android.os.Handler;

public class UpdateFeedHandler extends Handler {
}
