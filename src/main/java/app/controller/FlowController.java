/*
 * Bundles what the support flow's screens share: the context, their fragment manager and one
 * argument Bundle.
 */
package app.controller;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

/** The support screen's flow: the fragment manager of its flow container and the arguments its screens share. */
public class FlowController {
    public final Context context;
    public final FragmentManager fragmentManager;
    /**
     * Final and created empty, so values put here stay for the controller's lifetime.
     */
    public final Bundle arguments = new Bundle();

    public FlowController(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }
}
