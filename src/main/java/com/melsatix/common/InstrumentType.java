/*
 * Names two instrument kinds, each printing as its lowercase label.
 */
package com.melsatix.common;

public enum InstrumentType {
	GUITAR( "guitar" ),
	BASS( "bass" );

    private String label;

    InstrumentType( String s ) {
        this.label = s;
    }

	public String toString() {
		return label;
	}
}
