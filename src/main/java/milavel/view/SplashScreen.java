/*
 * Paints a white screen with the splash logo centred, covered by a centred white band that narrows
 * by 5 px per tick to reveal the logo from the middle outwards. Once the band is gone and at least
 * 3000 ms have passed, it goes to the main menu if a user code is saved, or to a new registration
 * form otherwise.
 */
package milavel.view;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppController;
import unnamed.GameImages;
import unnamed.Painter;
import unnamed.ScreenTransitionCanvas;
import unnamed.UiConstants;

/**
 * The splash screen that is shown at the beginning of the start of the
 * application.
 */
public final class SplashScreen
		extends
			unnamed.Scrollable
{
	private Image logo;
	private long elapsedTime;
	private int fadeWidth;

	/**
	 * Initialize the splash screen.
	 */
	public SplashScreen()
	{
		fadeWidth = ScreenTransitionCanvas.getScreenWidth();
		GameImages.loadSplash();
		logo = GameImages.splashImage;
		elapsedTime = 0;
	}

	/**
	 * Paint the splash screen with the logo centered.
	 */
	public void paintContent(Graphics graphics)
	{
		// fill background
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, ScreenTransitionCanvas.getScreenWidth(), ScreenTransitionCanvas.getScreenHeight());

		if (logo != null)
		{
			Painter.drawImage(graphics, logo, ScreenTransitionCanvas.getHalfWidth(), ScreenTransitionCanvas.getHalfHeight(), Graphics.HCENTER | Graphics.VCENTER);
		}
		
		if (fadeWidth > 0)
		{
			// This reuses the white from the background fill, so the band hides the logo; its left
			// edge keeps the band centred.
			graphics.fillRect((ScreenTransitionCanvas.getScreenWidth() - fadeWidth) / 2, 0, fadeWidth, ScreenTransitionCanvas.getScreenHeight());
		}
	}

	public void onTick(long milliseconds)
	{
		elapsedTime += milliseconds;

		// This is checked before the decrement, so leaving can happen no earlier than the tick
		// after the band reaches zero. A 176 px screen needs 36 ticks, ending at -4.
		if ((fadeWidth <= 0) && (elapsedTime >= 3000))
		{
			if ((UiConstants.savedUserCode != null) && !(UiConstants.savedUserCode.equals("")))
			{
				ScreenManager.getInstance().replaceScreen(MainMenu.getInstance(), true);
			}
			else
			{
				AppController.showView(new RegistrationForm(false));
			}

		}

		if (fadeWidth > 0)
		{
			fadeWidth -= 5;
		}
	}

	// //////////////////////////////
	// //Ignored input events
	// //////////////////////////////
	public void onKey(int keyCode)
	{
	}

	public void onDragStart(int x, int y)
	{
	}

	public void onDrag(int x, int y)
	{
	}

	public void onDragEnd(int x, int y)
	{
	}

	public void onFling(int x, int y)
	{
	}

	public void onShow()
	{
		System.err.println("splash initialized");
	}

	public void onDestroy()
	{
	}

	public void onHide()
	{
	}

}
