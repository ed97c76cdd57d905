/*
 * Builds a settings screen from a shared layout and fills its settingsContainer. If the amp
 * controller reports it is not active, a fixed no-amp message goes into the container; otherwise
 * the subclass's populateSettings fills it. Subclasses supply only populateSettings, while
 * inflation, the active check and the choice between the two paths all happen in onCreateView.
 */
package com.melsatix.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

// Base for fragments that show amp-specific settings

public abstract class AmpSettingsFragment extends Fragment {
    private static final String TAG = "AmpSettingsFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                         @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.amp_settings_fragment, container, false);
        ViewGroup core = root.findViewById(R.id.settingsContainer);
        Activity activity = getActivity();
        AmpController ampController = BillingApp.getAmpController();
        // The active check runs only when the view is created, and nothing in this class rebuilds
        // the view if the controller becomes active later.
        if (!ampController.isActive())
            core.addView(inflater.inflate(R.layout.no_amp_message, null));
        else
            populateSettings(activity, ampController, core);
        return root;
    }

    /**
     * Called only when the controller is active; implementations add their views to container,
     * which is the settingsContainer inside the inflated root.
     */
    protected abstract void populateSettings(Activity activity, AmpController ampController,
                                             ViewGroup container);

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }
}
