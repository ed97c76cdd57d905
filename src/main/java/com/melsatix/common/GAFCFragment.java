/*
 * Hosts a padded panel that the amp controller builds inside a background layout. The panel is
 * built once when the view is created, and the public updateControls can rebuild it later.
 */
package com.melsatix.common;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

// GAFC implementation
public class GAFCFragment extends Fragment {
    private static final String TAG = "GAFCFragment";

    /**
     * Shadows the onCreateView parameter of the same name, which is why this.container is used
     * there; it holds the panel container, not the parent view.
     */
    private ViewGroup container;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        BillingApp application = (BillingApp) getActivity().getApplication();
        BackgroundLayout gafcEditor = new BackgroundLayout(getContext(), R.layout.gafc_layout, application.getBackgroundRes());
        this.container = (ViewGroup) gafcEditor.findViewById(R.id.gafcContainer);
        DialogUtils.applyPadding(this.container, 11);
        updateControls();
        return gafcEditor;
    }

    public void updateControls() {
        FragmentActivity activity = getActivity();
        // Without an activity the fragment is detached, so the panel is not built.
        if (activity != null) {
            Log.d(TAG, "updateControls");
            BillingApp.getAmpController().buildPanel(activity, container);
        }
    }
}
