package com.telvetor.util;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes a form-encoded parameter string, such as "a=1&b=2", for a URL query. The
 * '=' and '&' separators and the escapes of values encoded with {@link #encodeValue} are kept.
 */
public final class UrlEncoder {

	private static final String HEX = "0123456789ABCDEF" ;

	public static String encode( final String inText )
	{
		return encode( inText , "-_.~=&%" ) ;
	}

	/**
	 * Percent-encodes one parameter value, its '=', '&' and '%' too.
	 */
	public static String encodeValue( final String inText )
	{
		return encode( inText , "-_.~" ) ;
	}

	private static String encode( final String inText , final String inKept )
	{
		byte[] bytes ;
		try {
			bytes = inText.getBytes( "UTF-8" ) ;
		}
		catch ( final UnsupportedEncodingException inE ) {
			bytes = inText.getBytes() ;
		}
		final StringBuffer out = new StringBuffer( bytes.length ) ;

		for ( int i = 0 ; i < bytes.length ; i++ ) {
			final int b = bytes[ i ] & 0xff ;

			// Letters, digits and the kept marks pass unchanged.
			if ( ( b >= 'a' && b <= 'z' ) || ( b >= 'A' && b <= 'Z' ) || ( b >= '0' && b <= '9' )
					|| inKept.indexOf( b ) >= 0 ) {
				out.append( ( char ) b ) ;
			}
			else {
				out.append( '%' ).append( HEX.charAt( b >> 4 ) ).append( HEX.charAt( b & 0xf ) ) ;
			}
		}
		return out.toString() ;
	}
}
