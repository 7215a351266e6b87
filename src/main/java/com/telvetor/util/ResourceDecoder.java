/*
 * Inflates a GZIP byte array fully in memory, copying 4 KB chunks into a growing buffer until the
 * stream reports its end.
 */
package com.telvetor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks GZIP-compressed resources such as text.res.
 */
public final class ResourceDecoder {

	public static byte[] decode( final byte[] inData ) throws IOException
	{
		// The GZIP header is read here, so data that is not GZIP throws IOException at once.
		final GZIPInputStream in = new GZIPInputStream( new ByteArrayInputStream( inData ) ) ;
		final ByteArrayOutputStream out = new ByteArrayOutputStream() ;
		final byte[] buffer = new byte[ 4096 ] ;

		for ( int n ; ( n = in.read( buffer ) ) != -1 ; ) {
			out.write( buffer , 0 , n ) ;
		}
		in.close() ;
		return out.toByteArray() ;
	}
}
