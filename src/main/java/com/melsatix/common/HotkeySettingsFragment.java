/*
 * Lists the amp controller's hotkeys as text/value rows and lets the user reassign one by tapping
 * it. A tap opens a hotkey dialog, and the chosen switch is written back into that row's holder.
 * An options menu item resets everything after confirmation: it clears patch slots, resets hotkey
 * groups and controller state, then redraws. The adapter wraps the list returned by getHotkeys,
 * and redraws use notifyDataSetChanged rather than fetching a new list.
 */
package com.melsatix.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.List;

public class HotkeySettingsFragment extends Fragment {
    private static final String TAG = "HotkeySettingsFragment";

    private ListView hotkeyList;
    private HotkeyAdapter hotkeyAdapter;

    /**
     * getView inflates hotkey_row on every call, so the layout id passed to the superclass is 0
     * and not used.
     */
    private static class HotkeyAdapter extends ArrayAdapter<TextHolder> {
        private HotkeyAdapter(Context context, List<TextHolder> objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.hotkey_row, parent, false);
            TextHolder textHolder = getItem(position);
            ((TextView) convertView.findViewById(R.id.hotkeyText)).setText(textHolder.getText());
            ((TextView) convertView.findViewById(R.id.hotkeyValue)).setText(textHolder.getValue());
            return convertView;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.hotkey_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(
                R.layout.hotkey_settings_layout, container, false);

        hotkeyList = (ListView) root.findViewById(R.id.hotkeyList);

        List<TextHolder> hotkeys = BillingApp.getAmpController().getHotkeys();
        hotkeyAdapter = new HotkeyAdapter(getContext(), hotkeys);
        hotkeyList.setAdapter(hotkeyAdapter);

        hotkeyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so the dialog callback can update this same holder in place.
                final TextHolder textHolder = (TextHolder) parent.getItemAtPosition(position);
                String key = textHolder.getValue();
                String hotkeyPrompt = "Press the switch you wish to assign to \"" + textHolder.getText() + "\"";
                // The current value is passed as the starting key, and the callback stores the new
                // hotkey in the holder and redraws the list.
                DialogUtils.showHotkeyDialog(getActivity(), key, hotkeyPrompt,
                        new androidx.core.util.Consumer<String>() {
                            @Override
                            public void accept(String hotkey) {
                                textHolder.setValue(hotkey);
                                hotkeyAdapter.notifyDataSetChanged();
                            }
                        });
            }
        });

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handles only the reset item; returning false for any other item leaves it to other
        // handlers.
        if (item.getItemId() == R.id.resetHotkeys) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Reset all hotkeys to default values?")
                    .setTitle("Reset Hotkeys")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Patch slots, hotkey groups and controller state are reset in this
                            // order. The list is then only redrawn, not fetched again, so it shows
                            // whatever its TextHolder objects hold afterwards.
                            BillingApp.getPatchStore().clearPatchSlots(getContext());
                            BillingApp.getHotkeyStore().resetGroups(getContext());
                            BillingApp.getAmpController().resetState();
                            hotkeyAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton("No", null)
                    .create()
                    .show();
            return true;
        }

        return false;
    }
}
