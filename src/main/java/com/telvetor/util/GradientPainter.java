package com.telvetor.util;

import javax.microedition.lcdui.Graphics;

/**
 *
 * Generates a gradient on a Graphics layer.
 *
 */
public final class GradientPainter {

	/**
	 * Direction 0 runs the gradient from top to bottom; any other direction from left to right.
	 */
	public static void drawGradientRect( final Graphics inG ,
		final int inStartColor , final int inEndColor ,
		final int inX , final int inY , final int inWidth , final int inHeight ,
		final int inDirection )
	{
		for ( int i = 0, ii = inDirection == 0 ? inHeight : inWidth ; i < ii ; i++ ) {
            // Share of the start color in this row (or column), falling from full to none
            final int weight = ii > 1 ? ii * (ii - 1 - i) / (ii - 1) : ii;

		    // Each RGB channel is mixed separately; input alpha bits are discarded.
		    final int color = ((inStartColor >> 16 & 0xff) * weight + (inEndColor >> 16 & 0xff) * (ii - weight)) / ii << 16
		            | ((inStartColor >> 8 & 0xff) * weight + (inEndColor >> 8 & 0xff) * (ii - weight)) / ii << 8
		            | ((inStartColor & 0xff) * weight + (inEndColor & 0xff) * (ii - weight)) / ii;
		    inG.setColor(color);

			if ( inDirection == 0 ) { inG.drawLine( inX , inY + i , inX + inWidth - 1 , inY + i ) ; }
			else { inG.drawLine( inX + i , inY , inX + i , inY + inHeight - 1 ) ; }
		}
	}
}
