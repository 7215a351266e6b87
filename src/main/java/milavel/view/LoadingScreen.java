/*
 * Shows an ItemListScreen inside a scrollable form, painting it each frame and passing scroll keys
 * and drags on to it. While the screen is active, tick time adds up, and after 2000 ms of visible
 * time the listener gets onStart(3) exactly once. The right soft key, or the cancel command added
 * to the list, leads to listener.onStop(0).
 */
package milavel.view;

import javax.microedition.lcdui.Graphics;

import unnamed.MenuCommand;
import unnamed.View;
import unnamed.ItemListScreen;
import unnamed.Listener;
import unnamed.ScreenTransitionCanvas;
import unnamed.UiConstants;

public final class LoadingScreen extends unnamed.Scrollable implements Listener
{
	private boolean started = false;
   	private ConnectionListener listener;
	/**
	 * Time is added only while the screen is visible. Once it reaches 2000, onStart(3) is called
	 * once.
	 */
	private int elapsedMillis;
	private ItemListScreen view;
	private boolean visible = false;

	public LoadingScreen(ConnectionListener listener, ItemListScreen view)
	{
		super();
		this.listener = listener;
		this.view = view;
		
		if (view != null)
		{
			view.addCommand(UiConstants.cancelCommand);
			
			// The list is refitted only when its size differs from the screen, so a list already
			// at full screen keeps its layout.
			if ((view.getWidth() != ScreenTransitionCanvas.getScreenWidth()) || (view.getHeight() != ScreenTransitionCanvas.getScreenHeight()))
			{
				view.fitToScreen();
			}
			
			view.setForm(this);
		}
		
		setForm(this);
	}
	
	public void onActivate()
	{
		visible = true;
		super.onActivate();
	}
	
	public void onDeactivate()
	{
		visible = false;
		super.onDeactivate();
	}
	
	public void onShow()
	{
	}

	public void onHide()
	{
	}
	
	public void onDestroy()
	{
	}

	public void paintContent(Graphics graphics)
	{
		view.updateContentSize();
		view.paintItem(graphics);
	}
	
	public void onKey(int keyCode)
	{
		// -7 is the right soft key
		if (keyCode == -7)
		{
			onResult(UiConstants.cancelCommand, this);
		}
		else
		{
			view.scrollByAction(keyCode);
		}
	}

	public void onTick(long milliSeconds)
	{
		if (visible == false)
		{
			return;
		}

		// The long tick is narrowed to int by the compound assignment. Time stops counting while
		// the screen is deactivated, so a screen hidden at 1500 ms needs 500 more visible ms
		// before onStart fires.
		elapsedMillis += milliSeconds;
		if ((elapsedMillis >= 2000) && (listener != null) && (started == false))
		{
			started = true;
			listener.onStart(3);
		}
	}
	
	public void onDrag(int x, int y)
	{
		view.handlePointerDragged(x, y);
	}

	public void onDragEnd(int x, int y)
	{

	}
    
	public void onFling(int x, int y)
	{
	}

	public void onDragStart(int x, int y)
	{
	}

	public void onResult(MenuCommand command, View sender)
	{
		if (command == UiConstants.cancelCommand)
		{
			listener.onStop(0);
		}

	}
}
