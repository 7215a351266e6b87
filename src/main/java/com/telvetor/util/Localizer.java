/*
 * Loads and serves UI string translations for the current language from a JSON resource. init
 * records the resource path and picks the saved or platform language through setLanguage;
 * translate then loads the table on first use. A language change clears the cache, sets the
 * right-to-left flag and notifies the one registered listener.
 */
package com.telvetor.util;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.Preferences;
import unnamed.ResourceLoader;

public final class Localizer {

	private static String resourcePath = "" ;
	private static String language = "" ;

	// [String Key, String Translation]
	private static Hashtable strings ;

	private static boolean rightToLeft = false ;

	private static LanguageChangeListener listener ;

	public static void init( final String inResourcePath )
	{
		resourcePath = inResourcePath ;

		final Preferences prefs = Preferences.getInstance() ;

		// The default is the first two characters of the platform locale, so "en-US" gives "en";
		// the property must be at least two characters long.
		final String localeDefault = System.getProperty( "microedition.locale" ).substring( 0 , 2 ) ;

		final String lang = prefs.getString( "LANG" , localeDefault ) ;

		setLanguage( lang ) ;
	}

	public static boolean isRightToLeft()
	{
		return rightToLeft ;
	}

	public static String getLanguage()
	{
		return language ;
	}

	public static void setLanguage( final String inLanguage )
	{
		final Preferences prefs = Preferences.getInstance();
		// The preference is written on every call, even when the language is unchanged.
		prefs.putString( "LANG" , inLanguage );

		if ( !language.equals( inLanguage ) ) {
			language = inLanguage ;
			if ( inLanguage.equals( "ar" ) ) {
				rightToLeft = true ;
			}
			else {
				rightToLeft = false ;
			}
			// Clearing the cache makes the next translate call reload the table for the new
			// language.
			if ( strings != null ) {
				strings.clear() ;
			}

			if ( listener != null ) {
				listener.onLanguageChanged() ;
			}
		}
	}

	public static String translate( final String inMessage )
	{
		// An empty table counts as not loaded, so a failed or empty load is retried on every call.
		if ( strings == null || strings.size() <= 0 ) { strings = loadStrings( resourcePath ) ; }

		if ( strings != null && inMessage != null && strings.containsKey( inMessage ) ) {
			return ( String ) strings.get( inMessage ) ;
		}
		// A null or unknown key comes back unchanged, so the key itself is shown when no
		// translation exists.
		return inMessage ;
	}

	private static Hashtable loadStrings( final String inResourcePath )
	{
		final Hashtable strings = new Hashtable() ;
		JsonObject json = null ;

		try {
			final byte[] bytes = ResourceLoader.readBytes( inResourcePath ) ;
			final byte[] unzipped = ResourceDecoder.decode( bytes ) ;

			final String str = new String( unzipped , "UTF-8" ) ;
			json = new JsonObject( str ) ;

			json.getList( "locales" ) ;
			// Only the array under the current language code is read; each element's pairs are
			// merged, so a later duplicate key overwrites an earlier one.
			final JsonArray translations = json.getList( language ) ;

			for ( int i = 0, ii = translations.size() ; i < ii ; i++ )
			{
				final JsonObject jo = translations.getObject( i ) ;
				final Enumeration keys = jo.keys() ;

				while ( keys.hasMoreElements() ) {
					final String key = ( String ) keys.nextElement() ;
					final String value = jo.getString( key ) ;

					strings.put( key , value ) ;
				}
			}
		}
		catch ( final Exception inE )
		{
			// A failure keeps whatever entries were read before it, possibly none.
			inE.printStackTrace() ;
		}
		return strings ;
	}

	public static void setChangeListener( final LanguageChangeListener inListener )
	{
		listener = inListener ;
	}
}
