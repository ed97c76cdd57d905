/*
 * Holds a named, ordered list of patch names with optional hotkeys, serialized by Gson. Gson
 * writes the primary key names and also accepts older alternate keys on reading. The list methods
 * and the name and position accessors are synchronized on the instance, but the hotkey fields are
 * not. Equality and hash code depend only on the name, so two groups with the same name are equal
 * whatever patches they hold.
 */
package com.melsatix.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PatchGroup {
    /**
     * Gson accepts any listed alternate on reading but writes only the value name.
     */
    @SerializedName( value = "name", alternate = {"mName", "a"} )
    private String name;

    @SerializedName( value = "isDemo", alternate = {"mIsDemo", "d"} )
    private boolean demo;

    @SerializedName( value = "patchNames", alternate = {"mPatchNames", "b"} )
    private ArrayList<String> patchNames;

    /**
     * There is no initializer, so a group read from JSON has position 0 until setPosition is
     * called.
     */
    private transient int position; // transient: excluded from serialization.

    @SerializedName( value = "hotkey", alternate = {"mHotkey", "e"} )
    private String hotkey;

    @SerializedName( value = "writeHotkey", alternate = {"mWriteHotkey", "f"} )
	private String writeHotkey;

    @SerializedName( value = "writeHotkeySwapBanks", alternate = {"mWriteHotkeySwapBanks", "g"} )
    private boolean writeHotkeySwapBanks;

    public PatchGroup( String name, boolean demo ) {
        this.name = name;
        this.demo = demo;
        patchNames = new ArrayList<>();
    }

    public synchronized void addPatch( String patchName ) {
        patchNames.add( patchName );
    }

    /**
     * Replaces every occurrence, not just the first, and keeps length and order. For example, [A,
     * B, A] with A replaced by C gives [C, B, C].
     */
    public synchronized void replacePatch( String oldPatch, String newPatch ) {
        ListIterator<String> it = patchNames.listIterator();
        while ( it.hasNext() ) {
            String s = it.next();
            if ( s.equals( oldPatch ) ) {
                it.set( newPatch );
            }
        }
    }

    public String getHotkey() {
        return hotkey;
    }

    public synchronized int getPosition() {
        return position;
    }

    public synchronized String getName() {
        return name;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        PatchGroup that = ( PatchGroup ) o;
        return name.equals( that.name );
    }

    /**
     * Returns the live list rather than a copy, so callers' changes reach the group without
     * holding its lock.
     */
    public synchronized List getPatchNames() {
        return patchNames;
    }

    public String getWriteHotkey() {
        return writeHotkey;
    }

    public boolean isDemo() {
        return demo;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public boolean isWriteHotkeySwapBanks() {
        return writeHotkeySwapBanks;
    }


    /**
     * Takes positions into the current list. Entries are first set to null and removed only
     * afterwards, so earlier removals cannot shift later positions. For example, positions [0, 2]
     * turn [A, B, C] into [null, B, null] and then [B]. A repeated position is harmless, and an
     * out-of-range one throws IndexOutOfBoundsException.
     */
    public synchronized void removePatches( List selectedPositions ) {
        for ( Integer selectedPosition : ( List<Integer> ) selectedPositions ) {
            patchNames.set( selectedPosition, null );
        }

        ListIterator<String> it2 = patchNames.listIterator();
        while ( it2.hasNext() ) {
            if ( it2.next() == null ) {
                it2.remove();
            }
        }
    }

    public synchronized void clearPatches() {
        patchNames.clear();
    }

    public void setHotkey( String hotkey ) {
        this.hotkey = hotkey;
    }

    public synchronized void setPosition( int position ) {
        this.position = position;
    }

    public synchronized void setName( String name ) {
        this.name = name;
    }

    /**
     * Sets both write-hotkey fields together.
     */
    public void setWriteHotkey( String hotkey, boolean swapBanks ) {
        writeHotkey = hotkey;
        writeHotkeySwapBanks = swapBanks;
    }
}
