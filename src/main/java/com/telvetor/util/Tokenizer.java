package com.telvetor.util;

import java.util.NoSuchElementException;

/**
 * Splits a string into tokens at any of the given delimiter characters. Unless delimiters are
 * returned as tokens of their own, runs of delimiters are skipped, so no token is empty.
 */
public final class Tokenizer {

	private final String text ;
	private final String delimiters ;
	private final boolean returnDelimiters ;
	private int position ;

	public Tokenizer( final String inText , final String inDelimiters )
	{
		this( inText , inDelimiters , false ) ;
	}

	public Tokenizer( final String inText , final String inDelimiters , final boolean inReturnDelimiters )
	{
		text = inText ;
		delimiters = inDelimiters ;
		returnDelimiters = inReturnDelimiters ;
	}

	public boolean hasMoreTokens()
	{
		skipDelimiters() ;
		return position < text.length() ;
	}

	public String nextToken()
	{
		if ( !hasMoreTokens() ) {
			throw new NoSuchElementException() ;
		}
		final int start = position++ ;

		if ( !isDelimiter( start ) ) {
			while ( position < text.length() && !isDelimiter( position ) ) {
				position++ ;
			}
		}
		return text.substring( start , position ) ;
	}

	private void skipDelimiters()
	{
		while ( !returnDelimiters && position < text.length() && isDelimiter( position ) ) {
			position++ ;
		}
	}

	private boolean isDelimiter( final int inIndex )
	{
		return delimiters.indexOf( text.charAt( inIndex ) ) >= 0 ;
	}
}
