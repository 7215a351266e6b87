package com.telvetor.util;

/**
 * Told by Localizer when the language changes.
 */
public interface LanguageChangeListener {

	void onLanguageChanged() ;
}
