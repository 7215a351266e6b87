package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class of the components. Many of its methods are relevant to all of
 * the components.
 *
 */
public class Component
{
	protected int layout;
	protected String text;
	MenuCommand command;
	protected ItemActionListener listener;
	protected String label;
	protected Item owner;
	int commandCount;
	String id;

	private static int layoutMask;
	static {
		// setLayout rejects any layout with a bit outside this mask.
		layoutMask = 0x7f33;
	}

	/**
	 * The constant index to this item's type
	 */
	public static final int TYPE = 3;

	/**
	 * Create the item with the given label.
	 */
	public Component(String label) {
		text = null;
		this.label = label;
	}

	void invalidate() {
	}

	public final void addCommand(MenuCommand command) {
		registerCommand(command);
		// The first command added is the one fire runs until setCommand names another.
		if (this.command == null) {
			this.command = command;
		}
	}

	/**
	 * The preferred width of this item. The default is 0.
	 *
	 * @return the width value.
	 */
	public int getPreferredWidth() {
		return 0;
	}

	/**
	 * The preferred height of this item. The default is 0.
	 *
	 * @return the height value
	 */
	public int getPreferredHeight() {
		return 0;
	}

	/**
	 * Set the command for the item.
	 *
	 * @param command
	 *            the command value
	 */
	public final void setCommand(MenuCommand command) {

		// Setting the same command again returns early, so it is not counted twice; null clears
		// the command without registering anything.
		if (this.command == command) {
			return;
		}
		if (command != null) {
			registerCommand(command);
		}
		this.command = command;
	}

	/**
	 * Set the item action listener
	 *
	 * @param listener
	 *            the listener value
	 */
	public final void setItemCommandListener(ItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the label for the item.
	 *
	 * @return label value
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Get the layout mask.
	 *
	 * @return the value of the mask.
	 */
	public final int getLayout() {
		return layout;
	}

	/**
	 * Set the layout mask
	 *
	 * @param layout
	 *            the mask value
	 * @throws IllegalArgumentException
	 *             if the requested mask is not valid or
	 *             the item is placed within an alert.
	 */
	public final void setLayout(int layout) {
		if ((layout & ~layoutMask) != 0) {
			throw new IllegalArgumentException();
		}
		if (owner instanceof DialogScreen) {
			throw new IllegalArgumentException("You can't change the layout of item placed within an Alert");
		}
		this.layout = layout;
	}

	boolean isFocusable() {
		return true;
	}

	final void setOwner(Item owner) {
		this.owner = owner;
	}

	protected boolean traverse(int direction, int viewportWidth, int viewportHeight, int[] visibleRect) {
		return false;
	}

	void updateLayout() {
	}

	final void setId(String id) {
		this.id = id;
	}

	public int getAvailableWidth() {
		return owner != null ? owner.width - ((ItemListScreen) owner).itemLayout.getX(this) : 0;
	}

	void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return "";
	}

	void paint(Graphics g, int x, int y, int width, int height, boolean hasFocus) {
	}

	/**
	 * Check the state due to a key pressed.
	 * At present the only key checked is FIRE.
	 *
	 * @param k
	 *            the k value
	 * @return true, if successful
	 */
	boolean keyPressed(int k) {
		// Returns true (key consumed) whenever a command or listener is set, even when no listener
		// exists to receive the fired command.
		if ((k == -5) && ((command != null) || (listener != null))) {
			fireCommand();
			return true;
		}
		return false;
	}

	/**
	 * Record the fact that a command has been added.
	 *
	 * @param command
	 *            the command value
	 */
	private void registerCommand(MenuCommand command) {
		if (command == null) {
			throw new NullPointerException();
		}
		for (int i = 0; i < commandCount; i++) {
			if (null == command) {
				return;
			}
		}
		// commandCount only grows; dispatchCommand acts only once it is above zero.
		commandCount++;
	}

	/**
	 * Fire a command that has been selected
	 *
	 */
	public void fireCommand() {
		if (listener != null) {
			listener.onItemCommand(command, this);
		}
	}

	/**
	 * Call to the command to the listener
	 *
	 * @param command
	 *            the command value
	 * @return true, if successful
	 */
	final boolean dispatchCommand(MenuCommand command) {
		// With no registered command this returns false so the caller can route the command
		// elsewhere; otherwise it always returns true, even when no listener received it.
		if (commandCount > 0) {
			if (command == this.command) {
				fireCommand();
			}
			else if (listener != null) {
				listener.onItemCommand(command, this);
			}
			return true;
		}
		return false;
	}

	public static Image loadImage(JsonObject item, ElementData element) {
		Image image = null;
		try {
			// "start" is relative to the element's offset in its data buffer, so offset 100 and
			// start 20 read from byte 120. Any failure is printed and null is returned.
			int start = element.getJsonLength() + item.getInt("start");
			int length = item.getInt("length");

			System.out.println((new StringBuffer()).append("offset = ").append(start).append(" length = ").append(length).toString());
			image = Image.createImage(element.getData(), start, length);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return image;
	}

	public static String loadText(String id, JsonObject item, ElementData element) {
		String text = "";
		try {
			JsonObject textObject;
			// A nested object gives start and length of UTF-8 bytes in the element data; otherwise
			// the value is read as a plain string, defaulting to "". On error "" is returned.
			if ((textObject = item.getObject(id)) != null) {
				int start = element.getJsonLength() + textObject.getInt("start");
				int length = textObject.getInt("length");
				text = new String(element.getData(), start, length, "UTF-8");
			}
			else {
				text = item.getString(id, "");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return text;
	}

	@SuppressWarnings("unchecked")
	public static String[][] loadPairs(String id, JsonObject item, ElementData element) {
		String key = null;
		String value = null;
		Enumeration keys = null;

		JsonArray data;
		// One row per list entry; only the first key of each pair object is used, and an empty
		// object leaves its row as two nulls.
		String[][] pairs = new String[(data = item.getList(id)).size()][2];

		for (int i = 0, j = 0; i < pairs.length; i++) {
			JsonObject pairObject;
			if ((keys = (pairObject = data.getObject(i)).keys()).hasMoreElements()) {
				key = (String) keys.nextElement();
				value = pairObject.getString(key);
				pairs[j][0] = key;
				pairs[j][1] = value;
			}
			j++;
		}
		return pairs;
	}

	public static MenuCommand[] loadCommands(JsonObject item) {
		MenuCommand[] commands = null;
		JsonArray list;
		// Returns null, not an empty array, when there is no "commands" list.
		if ((list = item.getArray("commands")) != null) {
			commands = new MenuCommand[list.size()];
			int i = 0;
			while (i < list.size()) {
				commands[i] = MenuCommand.fromRecord(list.getObject(i));
				i++;
			}
		}
		return commands;
	}

	public static MenuCommand loadDefaultCommand(JsonObject item) {
		MenuCommand command = null;
		JsonObject cmd;
		if ((cmd = item.getObject("default-command")) != null) {
			command = MenuCommand.fromRecord(cmd);
		}
		return command;
	}

	public static MenuCommand loadCommand(JsonObject item, String key) {
		MenuCommand command = null;
		JsonObject cmd;
		if ((cmd = item.getObject(key)) != null) {
			command = MenuCommand.fromRecord(cmd);
		}
		return command;
	}

}
