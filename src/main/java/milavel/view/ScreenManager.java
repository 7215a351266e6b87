package milavel.view;

import java.util.Stack;

import com.telvetor.util.Localizer;

import unnamed.AppController;
import unnamed.View;
import unnamed.Item;
import unnamed.Listener;
import unnamed.Mode;
import unnamed.UiConstants;

/**
 * Keeps the stack of screens and handles the transitions between them.
 */
public final class ScreenManager
{
	/**
	 * Created on the first getInstance call and shared after that. The public constructor can
	 * still build separate managers, each with its own stack.
	 */
	private static ScreenManager instance;
	private Stack screens;
	private AnimatedBanner loadingDialog;

	public static ScreenManager getInstance()
	{
		if (instance == null)
		{
			instance = new ScreenManager();
		}
		
		return instance;
	}

	public ScreenManager()
	{
		screens = new Stack();
	}

	/**
	 * Shows the top most stacked screen.
	 */
	public final void showTopScreen()
	{
		AppController.showView(getTopScreen());
	}

	/**
	 * Hinzufügen von Showloading Dialog auf die Bildschirmliste
	 * @param listener der Handler von Ereignissen
	 */
	public final void showLoading(Listener listener)
	{
		// The dialog is built only once and then reused with this call's listener. Its text stays
		// as it was; use setLoadingMessage to change it.
		if (loadingDialog == null)
		{
			loadingDialog = new AnimatedBanner("", Localizer.translate("ID_LOADING"), null, Mode.DEFAULT);
			loadingDialog.addCommand(UiConstants.cancelCommand);
		}
		loadingDialog.setCommandListener(listener);

		loadingDialog.reset();
		AppController.showDialog(loadingDialog);
	}

	/**
	 * Hinzufügen von ShowLoading Dialog auf die Bildschirm Liste
	 * @param message Die text Meldung des Dialogs
	 */
	public final void showLoading(Listener listener, String message)
	{
		// The message is a localisation key. The dialog is built only once and then reused with
		// this call's listener and message.
		if (loadingDialog == null)
		{
			loadingDialog = new AnimatedBanner("", Localizer.translate(message), null, Mode.DEFAULT);
			loadingDialog.addCommand(UiConstants.cancelCommand);
		}
		loadingDialog.setCommandListener(listener);
		loadingDialog.setTitle(Localizer.translate(message));

		loadingDialog.reset();
		AppController.showDialog(loadingDialog);
	}

	/**
	 * Shows the new screen. When animated, the screen is also added to the
	 * stacked screens.
	 * @param animate
	 *            true to trigger animation during transition.
	 */
	public final void pushScreen(View screen, boolean animate)
	{
		// Only animated pushes are stacked. A non-animated push shows the screen without recording
		// it, so popScreen goes back to whatever was stacked before.
		if (animate)
		{
			pushOnStack(screen);
			AppController.showScreenAt((Item) screen, 1);
		}
		else
		{
			AppController.showScreen((Item) screen);
		}
	}

	/**
	 * Shows the new screen. When animated, the screen is also added to the
	 * stacked screens.
	 * @param animate
	 *            true to trigger animation during transition.
	 */
	public final void replaceScreen(View screen, boolean animate)
	{
		if (animate)
		{
			pushOnStack(screen);
			AppController.showScreenAt((Item) screen, 1);
		}
		else
		{
			AppController.showScreen((Item) screen);
		}
	}

	/**
	 * Remove the top most screen from being currently visible and show the screen
	 * below it. The main menu is never removed.
	 * @param animate
	 *            true to trigger animation during transition.
	 */
	public final void popScreen(boolean animate)
	{
		// Stack.peek throws EmptyStackException on an empty stack. At least one screen must be
		// pushed with animate true before popping.
		if (screens.peek() instanceof MainMenu)
		{
			AppController.showScreen((Item) screens.peek());
		}
		else
		{
			// Removes the top screen and shows the one below it. If the removed screen was the
			// only one, the next peek throws.
			popFromStack();
			if (animate)
			{
				AppController.showScreenAt((Item) screens.peek(), 2);
			}
			else
			{
				AppController.showScreen((Item) screens.peek());
			}
		}
	}

	/**
	 * Get the object at the top of the screen stack.
	 * @return the currently stacked top screen.
	 */
	public final View getTopScreen()
	{
		// Throws EmptyStackException on an empty stack instead of returning null. showTopScreen
		// inherits this.
		return (View) screens.peek();
	}

	/**
	 * Put the new screen on the top of the screen stack.
	 */
	private void pushOnStack(View screen)
	{
		// A null screen is not stacked, although pushScreen still shows it.
		if (screen != null)
		{
			screens.push(screen);
		}
	}

	/**
	 * Remove and retrieve a screen from the top of the stack.
	 * @return the removed screen.
	 */
	protected final View popFromStack()
	{
		System.out.println("stackScreens.size() = " + screens.size());
		return (View) screens.pop();
	}

	public final void setLoadingMessage(String message)
	{
		if (loadingDialog != null)
		{
			// An empty message restores the default loading text, and a null message throws. The
			// call does nothing until showLoading has created the dialog.
			if (message.equals(""))
			{
				loadingDialog.setTitle(Localizer.translate("ID_LOADING"));
			}
			else
			{
				loadingDialog.setTitle(Localizer.translate(message));
			}
		}
	}
}
