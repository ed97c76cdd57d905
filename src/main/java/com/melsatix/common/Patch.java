/*
 * Abstract base for a named patch that is backed by a file and may belong to a group. Subclasses
 * supply copying, saving, matching and the amp model. Sorting through compareTo puts ungrouped
 * patches first, then orders by group name and, within one group, by patch name.
 */
package com.melsatix.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Base class for all things that are like patches.
 */

public abstract class Patch implements Comparable {
    protected final String name;
    protected final String group;
    protected final File file;

    protected Patch( String name, File file, String group ) {
        this.name = name;
        this.file = file;
        this.group = group;
    }

    /**
     * Group decides first and name only breaks ties. For example, an ungrouped "Lead" sorts before
     * a "Bass" in group "A", and two patches both in group "A" are ordered by name. Names are
     * dereferenced, so they must not be null when a comparison reaches them.
     */
    public final int compareByGroupThenName( Patch other ) {
        if ( group != null ) {
            return other.group != null
                    ? ( group.equals( other.group )
                            ? name.compareTo( other.name )
                            : group.compareTo( other.group ) )

                    : 1;

        } else {
            // Patches without a group sort first.
            if ( other.group != null ) {
                return -1;
            } else {
                return name.compareTo( other.name );
            }
        }
    }

    @Override
    public int compareTo( Object object ) {
        // Throws ClassCastException for anything that is not a Patch.
        return compareByGroupThenName( ( Patch ) object );
    }

    public abstract Patch copyTo( Context context, String newName );

    /**
     * Logs only when File.delete reports success; a failed delete makes no log entry.
     */
    public final void delete( Context context ) {
        if ( file.delete() ) {
            Log.d( "Patch", "Deleted " + file );
        }
    }

    public abstract AmpModel getAmpType();

    public final String getName() {
        return name;
    }

    public final boolean hasGroup() {
        return group != null;
    }

    public abstract boolean matches( Patch patch );

    public abstract void save( Context context ) throws IOException;

    @Override
    public final String toString() {
        return name;
    }
}
