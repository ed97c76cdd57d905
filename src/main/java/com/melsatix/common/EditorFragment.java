/*
 * Hosts the amp editor controls. It builds a background layout, finds its controls container and
 * asks the amp controller to fill it. The controls are rebuilt on a configuration change only when
 * the tablet check changes; wideLayout keeps the last result of that check for the comparison.
 */
package com.melsatix.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

// Editor implementation
public class EditorFragment extends Fragment {
    private static final String TAG = "EditorFragment";

    private ViewGroup controlsContainer;
    private boolean wideLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                         @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The host activity's application must be a BillingApp; otherwise this cast throws.
        BillingApp application = (BillingApp) getActivity().getApplication();
        BackgroundLayout ampEditor = new BackgroundLayout(getContext(), R.layout.editor_layout, application.getBackgroundRes());
        controlsContainer = (ViewGroup) ampEditor.findViewById(R.id.controlsContainer);
        // Recorded so that onConfigurationChanged can compare the new result against it.
        wideLayout = DialogUtils.isTablet(getContext());
        updateControls();
        return ampEditor;
    }

    public void updateControls() {
        Activity activity = getActivity();
        // Skips the rebuild when the fragment has no activity or the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            Log.d(TAG, "updateControls");
           BillingApp.getAmpController().updateEditorControls(activity, controlsContainer);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newWide = DialogUtils.isTablet(getContext());
        // Only a flip in the tablet result triggers a rebuild; a rotation that leaves isTablet
        // unchanged does nothing here.
        if (newWide != wideLayout) {
            wideLayout = newWide;
            updateControls();
        }
    }
}
