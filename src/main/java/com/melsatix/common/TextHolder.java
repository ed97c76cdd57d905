package com.melsatix.common;

/**
 * A labelled value: getText gives the label, setValue and getValue the value.
 */
public interface TextHolder {
	void setValue(String value);
	String getText();
	String getValue();
}
