/*
 * Shows the patch library as a vertical RecyclerView inside a background layout, reusing the
 * PatchListAdapter owned by MainActivity when that is the host. The content and empty views both
 * follow a boolean preference, which updateVisibility reads at creation and again whenever it is
 * called.
 */
package com.melsatix.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Patch library implementation
public class LibraryFragment extends Fragment {
    private View contentView, emptyView;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        BillingApp application = (BillingApp) getActivity().getApplication();
        BackgroundLayout libEditor = new BackgroundLayout(getContext(), R.layout.library_layout, application.getBackgroundRes());
        recyclerView = (RecyclerView) libEditor.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DialogUtils.applyPadding(recyclerView, 11);

        FragmentActivity activity = getActivity();
        // Under any other host the list gets no adapter and shows nothing.
        if (activity instanceof MainActivity) {
            PatchListAdapter patchList = ((MainActivity) activity).getPatchList();
            recyclerView.setAdapter(patchList);
        }

        emptyView = libEditor.findViewById(R.id.emptyView);
        contentView = libEditor.findViewById(R.id.contentView);

        updateVisibility();

        return libEditor;
    }

    /**
     * Must run after onCreateView, because it uses emptyView and contentView, which are assigned
     * there.
     */
    public void updateVisibility() {
        SharedPreferences prefs = BillingApp.getPrefs();
        // Defaults to false when the preference is unset, which hides both views; the two views
        // always get the same visibility here.
        boolean visible = prefs.getBoolean(getString(R.string.prefKeyShowLibrary), false);
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
