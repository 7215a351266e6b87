/*
 * Abstract base for a screen that keeps a title, an optional ticker and a growable command list,
 * and hands menu work to a MenuController built in the constructor. Adding or removing a command,
 * setting the form or attaching an event source list each makes the controller rebuild its menu.
 * Subclasses supply key, pointer, tick and activation handling, while paint and paintOverlay both
 * draw the menu through the controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.telvetor.util.Localizer;

public abstract class View implements com.telvetor.util.MenuOwner {

	protected Listener form;
	protected int width;
	protected int height;
	protected int positionX;
	protected int positionY;
	String title;
	MenuCommand[] commands;
	int commandCount;
	ScrollingText ticker;
	MenuController menuController;

	View() {
		this("");
	}

	View(String title) {
		this.title = title;

		menuController = new MenuController(this, this);
	}

	public String getTitle() {
		// The stored title is translated through Localizer on every read, not once when it is set.
		return Localizer.translate(this.title);
	}

	public void setTitle(String title) {
		// The reference test comes first, so two nulls or the same string skip the equals call.
		if ((this.title != title) && ((this.title == null) || !this.title.equals(title))) {
			this.title = title;
		}
	}

	public final void setTicker(ScrollingText ticker) {
		if (this.ticker == ticker) {
			return;
		}
		this.ticker = ticker;
	}

	public void addCommand(MenuCommand command) {
		if (command == null) {
			throw new NullPointerException();
		}

		// appendCommand returns -1 for a command already present, so a duplicate add leaves the
		// menu untouched.
		if (appendCommand(command) != -1) {
			menuController.rebuildMenu();
		}
	}

	public void removeCommand(MenuCommand command) {
		MenuCommand[] commands;
		int i = 0;
		commands = this.commands;
		while (true) {
			if (i < this.commandCount) {
				if (commands[i] == command) {
					// The last command is moved into the freed slot, so order is not kept:
					// removing a from [a, b, c] leaves [c, b] with a count of 2.
					commands[i] = commands[--this.commandCount];
					commands[this.commandCount] = null;
					break;
				}
				i++;
				continue;
			}
			// A -1 marks "not found" so the menu is rebuilt only when something was removed.
			i = -1;
			break;
		}
		if (i != -1) {
			menuController.rebuildMenu();
		}
	}

	public final void setEventSource(Menu list, int position) {
		if (list == null) {
			throw new NullPointerException();
		}
		list.setCallback(this);
		// the list is always attached to side 2
		int side = 2;
		// With side fixed at 2 the masked test matches, making the list the root menu.
		if ((0xf & side) == 2) {
			menuController.rootMenu = list;
		}
		else if ((0xf & side) == 4) {
			menuController.optionsSource = list;
		}
		menuController.rebuildMenu();
	}

	public void setForm(Listener form) {
		this.form = form;
		menuController.rebuildMenu();
	}

	public final int getPositionX() {
		return positionX;
	}

	public final int getPositionY() {
		return positionY;
	}

	protected void setPosition(int positionX, int positionY) {
		this.positionX = positionX;
		this.positionY = positionY;
	}

	void setBounds(int x, int y, int width, int height) {
	}

	abstract void tick(long currentTime);

	final void setPositionX(int x) {
		this.positionX = x;
	}

	final void setPositionY(int y) {
		this.positionY = y;
	}

	Component getItem() {
		return null;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public abstract void onActivate();

	public abstract void onDeactivate();

	public void paint(Graphics graphics) {
		menuController.paintMenu(graphics);
	}

	void paintOverlay(Graphics graphics) {
		menuController.paintMenu(graphics);
	}

	protected abstract void onKeyPress(int key);

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerReleased(int x, int y);

	public abstract void onPointerDragged(int x, int y);

	/**
	 * Update the list of commands.
	 * Return the offset position of this command (-1 if it didn't add a new command).
	 *
	 * @param command
	 *            the command value
	 * @return the integer value
	 */
	final int appendCommand(MenuCommand command) {
		for (int i = 0; i < commandCount; i++) {
			if (commands[i] == command) {
				return -1;
			}
		}
		// A full or missing array grows by four slots: with commandCount 4 and length 4, a new
		// array of 8 receives the 4 existing commands.
		if ((commands == null) || (commandCount == commands.length)) {
			MenuCommand[] grown = new MenuCommand[commandCount + 4];
			if (commands != null) {
				System.arraycopy(commands, 0, grown, 0, commandCount);
			}
			commands = grown;
		}
		commands[commandCount] = command;
		commandCount++;
		return commandCount - 1;
	}

	boolean routeKey(int keyCode) {
		return this.menuController.handleKey(keyCode);
	}

	final int getTickerHeight() {
		if (ticker == null) {
			return 0;
		}
		// The ticker takes one line of height; a view without a ticker reserves none.
		return ScrollingText.getLineHeight() * 1;
	}

}
