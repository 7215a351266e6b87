/*
 * Multiplies and divides 16.16 fixed-point values in long arithmetic, so intermediates keep their
 * high bits until the cast to int.
 */
package com.telvetor.util;

/**
 * Multiplication and division of 16.16 fixed-point values.
 */
public final class FixedMath {

	public static int mul( final long inA , final long inB )
	{
		return ( int ) ( ( inA * inB ) >> 16 ) ;
	}

	public static int div( final int inA , final int inB )
	{
		return ( int ) ( ( ( long ) inA << 16 ) / inB ) ;
	}
}
