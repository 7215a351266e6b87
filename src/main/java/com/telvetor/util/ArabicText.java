package com.telvetor.util;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.JsonObject;

/**
 * Static text helpers: line wrapping and truncation by font width, Arabic shaping into Unicode
 * presentation forms, easing steps, SMS and platform requests, and image turning.
 */
public final class ArabicText {

	private static int isolatedForm = 0;
	private static int finalForm = 1;
	private static int initialForm = 2;
	private static int medialForm = 3;
	private static int unjoinedForm = 4;

	/**
	 * Rows map a base character (column 0) to its presentation forms; columns 1 to 4 are selected
	 * by the form constants above. Letters that cannot join forward repeat their final and
	 * unjoined glyphs in the initial and medial columns.
	 */
	private static char[][] presentationForms = {
			//      normal 	    final 	    initial 	    medial 	unjoined
		{ '\u0621' , '\ufe80' , '\ufe80' , '\ufe80' , '\ufe80' }, // 0
		{ '\u0622' , '\ufe82' , '\ufe81' , '\ufe82' , '\ufe81' }, // 1
		{ '\u0623' , '\ufe84' , '\ufe83' , '\ufe84' , '\ufe83' }, // 2
		{ '\u0624' , '\ufe86' , '\ufe85' , '\ufe86' , '\ufe85' }, // 3
		{ '\u0625' , '\ufe88' , '\ufe87' , '\ufe88' , '\ufe87' }, // 4
		{ '\u0626' , '\ufe8a' , '\ufe8b' , '\ufe8c' , '\ufe8a' }, // 5
		{ '\u0627' , '\ufe8e' , '\ufe8d' , '\ufe8e' , '\ufe8d' }, // 6
		{ '\u0628' , '\ufe90' , '\ufe91' , '\ufe92' , '\ufe8f' }, // 7
		{ '\u0629' , '\ufe94' , '\ufe93' , '\ufe93' , '\ufe93' }, // 8
		{ '\u062A' , '\ufe96' , '\ufe97' , '\ufe98' , '\ufe95' }, // 9
		{ '\u062B' , '\ufe9a' , '\ufe9b' , '\ufe9c' , '\ufe99' }, // 10
		{ '\u062C' , '\ufe9e' , '\ufe9f' , '\ufea0' , '\ufe9d' }, // 11
		{ '\u062D' , '\ufea2' , '\ufea3' , '\ufea4' , '\ufea1' }, // 12
		{ '\u062E' , '\ufea6' , '\ufea7' , '\ufea8' , '\ufea5' }, // 13
		{ '\u062F' , '\ufeaa' , '\ufea9' , '\ufeaa' , '\ufea9' }, // 14
		{ '\u0630' , '\ufeac' , '\ufeab' , '\ufeac' , '\ufeab' }, // 15
		{ '\u0631' , '\ufeae' , '\ufead' , '\ufeae' , '\ufead' }, // 16
		{ '\u0632' , '\ufeb0' , '\ufeaf' , '\ufeb0' , '\ufeaf' }, // 17
		{ '\u0633' , '\ufeb2' , '\ufeb3' , '\ufeb4' , '\ufeb1' }, // 18
		{ '\u0634' , '\ufeb6' , '\ufeb7' , '\ufeb8' , '\ufeb5' }, // 19
		{ '\u0635' , '\ufeba' , '\ufebb' , '\ufebc' , '\ufeb9' }, // 20
		{ '\u0636' , '\ufebe' , '\ufebf' , '\ufec0' , '\ufebd' }, // 21
		{ '\u0637' , '\ufec2' , '\ufec3' , '\ufec4' , '\ufec1' }, // 22
		{ '\u0638' , '\ufec6' , '\ufec7' , '\ufec8' , '\ufec5' }, // 23
		{ '\u0639' , '\ufeca' , '\ufecb' , '\ufecc' , '\ufec9' }, // 24
		{ '\u063A' , '\ufece' , '\ufecf' , '\ufed0' , '\ufecd' }, // 25
		{ '\u0641' , '\ufed2' , '\ufed3' , '\ufed4' , '\ufed1' }, // 26
		{ '\u0642' , '\ufed6' , '\ufed7' , '\ufed8' , '\ufed5' }, // 27
		{ '\u0643' , '\ufeda' , '\ufedb' , '\ufedc' , '\ufed9' }, // 28
		{ '\u0644' , '\ufede' , '\ufedf' , '\ufee0' , '\ufedd' }, // 29
		{ '\u0645' , '\ufee2' , '\ufee3' , '\ufee4' , '\ufee1' }, // 30
		{ '\u0646' , '\ufee6' , '\ufee7' , '\ufee8' , '\ufee5' }, // 31
		{ '\u0647' , '\ufeea' , '\ufeeb' , '\ufeec' , '\ufee9' }, // 32
		{ '\u0648' , '\ufeee' , '\ufeed' , '\ufeee' , '\ufeed' }, // 33
		{ '\u0649' , '\ufef0' , '\ufeef' , '\ufef0' , '\ufeef' }, // 34
		{ '\u064C' , '\ufe72' , '\ufe72' , '\ufe72' , '\ufe72' }, // 35
		{ '\u064F' , '\ufe78' , '\ufe78' , '\ufe78' , '\ufe78' }, // 36
		{ '\u0650' , '\ufe7A' , '\ufe7A' , '\ufe7A' , '\ufe7A' }, // 37
		{ '\u0651' , '\ufe7C' , '\ufe7C' , '\ufe7C' , '\ufe7C' }, // 38
		{ '\u0652' , '\ufe7E' , '\ufe7E' , '\ufe7E' , '\ufe7E' }, // 39
		{ '\u0658' , '\ufe73' , '\ufe73' , '\ufe73' , '\ufe73' }, // 40
		{ '\u064A' , '\ufef2' , '\ufef3' , '\ufef4' , '\ufef1' }, // 41
		{ '\u064B' , '\ufe70' , '\ufe70' , '\ufe70' , '\ufe70' }, // 42
		{ '\u064D' , '\ufe74' , '\ufe74' , '\ufe74' , '\ufe74' }, // 43
		{ '\u064E' , '\ufe76' , '\ufe76' , '\ufe76' , '\ufe76' }, // 44
		{ '(' , ')' , ')' , ')' , ')' }, // 45
		{ ')' , '(' , '(' , '(' , '(' }  // 46
	};

	private static char[] rightJoiningChars = { '\u0622' , '\u0623' , '\u0624' , '\u0625' , '\u0627' , '\u0629' , '\u0629' , '\u062F' , '\u0630' , '\u0631' , '\u0632' , '\u0648' , '\u0649' };

	private static char[] dualJoiningChars = { '\u0626' , '\u0628' , '\u062A' , '\u062B' , '\u062C' , '\u062D' , '\u062E' , '\u0633' , '\u0634' , '\u0635' ,
			'\u0636' , '\u0637' , '\u0638' , '\u0639' , '\u063A' , '\u0641' , '\u0642' , '\u0643' , '\u0644' , '\u0645' , '\u0646' , '\u0647' , '\u064A' };

	private static char[] diacriticChars = { '\u064B' , '\u0650' , '\u0651' , '\u0652' , '\u064D' , '\u064E' , '\u064F' , '\u0658' , '\u064C' };



	/**
	 * Breaks the input string into a series of lines that fit into the specified
	 * width using the specified font.
	 */
	public static String[] splitLines( final String in_text , final int in_width , final Font in_font ) {
		// Returns null when wrapText does, that is for null or empty text.
		final Vector wrapped = wrapText( in_text , in_width , in_font );
		String[] lines = null;

		if ( wrapped != null ) {
			lines = new String[ wrapped.size() ];
			wrapped.copyInto( lines );
		}
		return lines;
	}

	/**
	 * Wraps text to fit into the specified width with using the specified font.
	 */
	public static Vector wrapText( final String in_text , final int in_width , final Font in_font ) {
		/*
		 * 'start'		beginning index of text whose width is being measured
		 * 'end'		index of the character currently being examined
		 * 'width'		width of the text already added to the current line
		 * 'wrapped'	Vector of strings making up the final wrapped lines
		 */
		int start = 0 ;
		int end = 0 ;
		int width = 0 ;

		Vector wrapped = null ;
		StringBuffer line = null;

		/* Before we do _anything_, check for bad data and remove unnecessary spaces */
		if ( null == in_text || "".equals( in_text ) ) { return null ; }
		// Leading and trailing whitespace is dropped, so it never produces empty first or last
		// lines.
		final String text = in_text.trim();

		final int charCount = text.length();
		final char[] textChars = text.toCharArray();

		wrapped = new Vector();
		line = new StringBuffer();

		// Using this style of a loop (instead of the "for" loop) allows us to backtrack and start over whenever necessary.

		while ( end < charCount ) {
			/* Treat spaces as word delimiters. */

			if ( textChars[end] == ' ' ) {
				// The chunk includes the space that ends the word, so line widths count inter-word
				// spaces.
				final String chunk = new String( textChars, start, end - start + 1 ) ;
				final int chunkWidth = in_font.stringWidth( chunk ) ;

				width += chunkWidth ;
				line.append( chunk ) ;

				start = end + 1 ;

				// Once the limit is reached, the last word is removed from the line and end is
				// moved back so that word is scanned again as the start of the next line.
				if ( width >= in_width ) {
					// Drop the trailing space and move the last word back so it starts the next line
					line.delete( line.length() - 1 , line.length() ) ;
					final int lastSpace = line.toString().lastIndexOf( ' ' );
					final int lastSpaceRemove = line.length() - lastSpace;

				// A lone word has no space to move back to: it is broken as at the end of the text,
				// and its last piece ends this line.
				if ( lastSpace < 0 ) {
					final Vector words = breakWord( line.toString() , in_width , in_font ) ;

					for ( int i = 0; i < words.size() - 1; i++ ) { wrapped.addElement( words.elementAt( i ) ) ; }
					line.delete( 0 , line.length() ).append( words.lastElement() ) ;
				}
				else {
				line.delete( lastSpace , line.length() );
				end -= lastSpaceRemove;
				start = end + 1;
				}

				wrapped.addElement( line.toString() ) ;

					line.delete( 0 , line.length() ) ;
					width = 0 ;
				}
				end++;
				continue;
			}
			else if ( textChars[end] == '\n' || textChars[end] == '\r' ) {

				// A line break always ends the current line

			final String chunk = new String(textChars , start , end - start) ;
				line.append( chunk ) ;

				width += in_font.stringWidth( chunk );

				// A line ended by a break may still be too wide; its last word is cut off here
				// before the line is emitted.
				if ( width >= in_width ) {
					int lastSpace = line.toString().lastIndexOf( ' ' );
					final int lastSpaceRemove = line.length() - lastSpace;

					// A lone word is broken as at the end of the text; its last piece ends the line.
					if ( lastSpace < 0 ) {
						final Vector words = breakWord( line.toString() , in_width , in_font ) ;

						for ( int i = 0; i < words.size() - 1; i++ ) { wrapped.addElement( words.elementAt( i ) ) ; }
						line.delete( 0 , line.length() ).append( words.lastElement() ) ;
					}
					else {
					line.delete( lastSpace , line.length() );
					end -= lastSpaceRemove;
					}

				}

				end++;
				start = end;

				wrapped.addElement( line.toString() );

				line.delete( 0, line.length() );

				width = 0;
			}
			else {
				end++;
			}
		}
		// Text after the last space or break has not been measured yet.
		if ( start < end ) {
			// finish last chunk.
			String chunk2 = new String( textChars , start , end - start ) ;
			final int chunk2Width = width + in_font.stringWidth( chunk2 ) ;

			// When the remainder does not fit, the pending line is emitted alone and the remainder
			// is split into hyphenated pieces.
			if ( chunk2Width >= in_width ) {
				if ( line.length() > 0 ) { wrapped.addElement( line.toString() ) ; }

				// The last word is too wide, so break it across lines
				final Vector words = breakWord( chunk2 , in_width , in_font ) ;

				for ( int i = 0; i < words.size(); i++ ) {
					wrapped.addElement( words.elementAt( i ) ) ;
				}
			}
			else {
				line.append( chunk2 );
				wrapped.addElement( line.toString() );
			}
		}
		if ( wrapped != null ) {
			wrapped.trimToSize();
		}

		return wrapped ;
	}

	/**
	 * Breaks a word that's too long for the desired final width.
	 */
	private static Vector breakWord( final String in , final int width , final Font font ) {
		final Vector broken = new Vector();
		int charWidth = 0;
		int start = 0;

		/* Define where words break by measuring string width */

		for ( int i = 0; i < in.length(); i++ ) {
			charWidth += font.charWidth( in.charAt( i ) );

			if ( charWidth >= width ) {
				/* edge case where first char of word is too big */

				if ( i < 1 ) { i = 1 ; }

				broken.addElement( ( new StringBuffer() ).append( in.substring( start , i - 1 ) ).append( "-" ).toString() ) ;
				start = i - 1 ;
				// The next piece starts with the chars already passed, up to and including i
				charWidth = font.substringWidth( in , start , Math.min( i + 1 , in.length() ) - start ) ;
			}
		}
		broken.addElement( in.substring( start , in.length() ) ) ;

		return broken ;
	}

	/**
	 * Takes a line of Unicode Arabic source text and translates it into the
	 * correlated presentation forms.
	 */
	public static String shapeArabic( final String in ){
		boolean joinsPreviousChar = true ;
		boolean joinsNextChar = false ;
		final StringBuffer out = new StringBuffer();
		char c = 0;
		int index = 0;
		int form = unjoinedForm ;
		int length = 0;

		final char[] text = in.toCharArray() ;

		if ( null == text ){ return null ;
		}
		else {length = text.length;}

		for ( int i = 0; i < length; i++ ){

		/* Get the current character */
			c = text[i];

		/* Get the form of the character */
			index = findFormIndex( c );

		/* Determine what lies before the current character, and what lies after */
			int j = i - 1;
			// Diacritics are skipped when finding neighbours, so a mark between two letters does
			// not break their join.
			while ( j >= 0 && isDiacritic( text[j] ) ) { j--; }
			final int beforeCharPos = j ;

			j = i + 1;
			while ( j < length && isDiacritic( text[j] ) ) { j++; }
			final int afterCharPos = j;

			form = unjoinedForm;

		/* Determine on which sides the current character can join. */
			if ( isDualJoining( c ) ) {
				joinsPreviousChar = true ;
				joinsNextChar = true ;
			}
			else if ( isRightJoining( c ) ){
				joinsPreviousChar = true ;
				joinsNextChar = false ;
			}
			else {
				joinsPreviousChar = false ;
				joinsNextChar = false ;
			}
		/* If it's an Arabic char... */
			if ( isArabicChar( c ) ){

			/* Look backwards to see if the previous char can join with current */
				if ( index >= 0 ){

				/* Only a dual-joining preceding character can join with the current one */
					if ( joinsPreviousChar
						&& ( beforeCharPos < 0 || !isDualJoining( text[beforeCharPos] ) ) ){
						joinsPreviousChar = false;
					}

				/* Look forwards to see if the next char could join with the current */
					if ( joinsNextChar && ( afterCharPos >= length ||
						( !isRightJoining( text[afterCharPos] ) && !isDualJoining( text[afterCharPos] ) ) ) ) {
						joinsNextChar = false ;
					}

					if ( joinsPreviousChar && joinsNextChar ){
						form = medialForm ;
					}
					else if ( !joinsPreviousChar && joinsNextChar ){
						form = initialForm ;
					}
					else if ( joinsPreviousChar && !joinsNextChar ){
						form = finalForm ;
					}
					else if ( !joinsPreviousChar && !joinsNextChar ){
						form = unjoinedForm ;
					}

					out.append( presentationForms[index][form] );
				}
				else { out.append( c ); }
			}
			else { out.append( c ); }

		}
		return out.toString();
	}

	/**
	 * Trims some text and puts the given suffix on the end of it so it fits into the specified width.
	 */
	public static String truncateText( final String text , String append , final int width , final Font font ) {
		String truncated = null ;
		final int textWidth = font.stringWidth( text ) ;

		if ( textWidth <= width ) { return text ; }

		int length = 0 ;

		if ( append.length() > 0 ) { length += font.stringWidth( append ) ; }

		final char[] chars = text.toCharArray() ;

		int i;

		for ( i = 0 ; i < chars.length ; i++ ) {
			length += font.charWidth( chars[i] ) ;

			if ( length >= width ) { break ; }
		}
		truncated = text.substring( 0 , i ) ;
		truncated = ( new StringBuffer() ).append( truncated ).append( append ).toString() ;

		return truncated ;
	}

	/**
	 * Easy-ease dynamics.
	 */
	public static final int stepToward( final int inFrom , final int inTo , final int inLevels ) {
		int step = inFrom ;
		int diff = 0 ;

		if ( inTo == inFrom ) { return inFrom ; }

		// Get the easing value, based off of how far we have left to go

		if ( inTo > inFrom ) { diff = ( ( inTo - inFrom + inLevels ) / inLevels ) ; }
		else { diff = -1 * ( ( inFrom - inTo + inLevels ) / inLevels ) ; }

		// Move at least one unit
		if ( diff == 0 && inTo != inFrom ) {
			if ( inFrom > inTo ) { diff = -1 ; }
			else { diff = 1 ; }
		}
		step += diff ;
		return step ;
	}

	private static final boolean isRightJoining( final char ch ) {
		final int length = rightJoiningChars.length;

		for ( int i = 0; i < length; i++ ) {
			if ( ch == rightJoiningChars[i] ) { return true; }
		}
		return false;
	}

	private static final boolean isDualJoining( final char ch ) {
		final int length = dualJoiningChars.length;

		for ( int i = 0; i < length; i++ ) {
			if ( ch == dualJoiningChars[i] ) { return true; }
		}
		return false ;
	}

	private static final boolean isDiacritic( final char ch ) {
		final int length = diacriticChars.length ;

		for ( int i = 0; i < length; i++ ) {
			if ( ch == diacriticChars[i] ) { return true; }
		}
		return false;
	}

	/**
	 * Searches column 0 only; returns -1 when c has no row.
	 */
	private static int findFormIndex( final char c ){
		int index = -1;
		final int length = presentationForms.length;

		for ( int i = 0; i < length; i++ ){

			if ( c == presentationForms[i][0] ){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Covers the Unicode Arabic block U+0600 to U+06FF.
	 */
	private static final boolean isArabicChar( final char inChar ) {
		return ( ( inChar >= 0x0600 && inChar <= 0x06FF ) ? true : false ) ;
	}

	/**
	 * Spaces are allowed. Null or empty input gives false.
	 */
	public static boolean hasNonArabic( final String str ) {
		if ( null != str ) {
			for ( int i = 0, len = str.length(); i < len; i++ ) {
				if ( !isArabicChar( str.charAt( i ) ) && str.charAt( i ) != ' ' ) { return true; }
			}
		}
		return false;
	}

	public static boolean containsArabic( final String str ) {
		if ( null != str ) {
			for ( int i = 0 , len = str.length() ; i < len ; i++ ) {
				if ( isArabicChar( str.charAt( i ) ) ) { return true ; }
			}
		}

		return false ;
	}

	/**
	 * The connection is closed on every path. An Exception or Error while opening or sending gives false.
	 */
	public static boolean sendSms( final String number )
	{
		String connString = ( new StringBuffer() ).append( "sms://" ).append( number ).toString() ;
		MessageConnection con = null ;

		try {
			con = ( MessageConnection ) Connector.open( connString ) ;

			TextMessage tm = ( TextMessage ) con.newMessage( MessageConnection.TEXT_MESSAGE ) ;

			tm.setPayloadText( Localizer.translate( "SMS_TEXT" ) ) ;
			con.send( tm ) ;
		}
		catch ( Exception inE ) {
			if ( null != con ) {
				try {
					con.close();
				}
				catch ( Exception inE2 ) {
				}
			}
			return false ;
		}
		catch ( Throwable inE ) {
			if ( null != con )
			{
				try {
					con.close() ;
				}
				catch ( Exception inE2 ) {
				}
			}
			return false ;
		}
		if ( null != con ) {
			try {
				con.close() ;
			}
			catch ( Exception inE ) {
			}
		}
		return true ;
	}

	/**
	 * A request the platform cannot handle is only printed, not reported to the caller.
	 */
	public static void openWebsite( final MIDlet inParent , final String inUrl )
	{
		try {
			System.err.println("Open website: "+inUrl);
			inParent.platformRequest( inUrl ) ;
		}
		catch ( ConnectionNotFoundException e ) {
			e.printStackTrace();
		}
	}

    public static int getActionType(JsonObject inJson) {
        return inJson.getInt("action-type");
    }

	public static void openPlatformUrl( final MIDlet inParent , final String inPlatformUrl )
	{
		try {
			inParent.platformRequest( inPlatformUrl ) ;
		}
		catch ( Exception inE ) {
			inE.printStackTrace() ;
		}
	}

	/**
	 * Each pixel goes to the mirrored index w*h-1-(i*w+j), which turns the image by 180 degrees.
	 * Example: in a 3x2 image, the pixel at row 0, column 0 moves to index 5.
	 */
	public static Image rotateImage(Image inImg, int inAngle)
	{
		int w = inImg.getWidth() ;
		int h = inImg.getHeight() ;
		int[] rowData = new int[w] ;
		int[] rotatedData = new int[w * h] ;

		for (int i = 0, ii = h ; i < ii ; i++)
		{
			inImg.getRGB(rowData, 0, w, 0, i, w, 1) ;

			for (int j = 0, jj = w ; j < jj ; j++)
			{
				rotatedData[w * h - (i * w + j) - 1] = rowData[j] ;
			}
		}
		return Image.createRGBImage(rotatedData, w, h, true);
	}
}
