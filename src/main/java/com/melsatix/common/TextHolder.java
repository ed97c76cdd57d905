package com.melsatix.common;

/**
 * Text that can be set and read; getValue is declared apart from getText.
 */
public interface TextHolder {
	void setText(String text);
	String getText();
	String getValue();
}
