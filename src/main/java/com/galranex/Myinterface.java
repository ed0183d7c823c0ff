package com.galranex;

import android.os.Bundle;

/**
 * Receives a Bundle from an adapter. Myadapter2 sends one after each deletion.
 */
public interface Myinterface {
    public void onBundle(Bundle bundleData);
}
