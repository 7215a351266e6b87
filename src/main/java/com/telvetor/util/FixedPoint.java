package com.telvetor.util;

/**
 * Conversions between ints and 16.16 fixed-point values.
 */
public final class FixedPoint {

	public static int toFixed( final int inValue )
	{
		return inValue << 16 ;
	}

	/**
	 * Drops the fraction, rounding toward negative infinity.
	 */
	public static int toInt( final int inFixed )
	{
		return inFixed >> 16 ;
	}
}
