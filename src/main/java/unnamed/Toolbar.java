/*
 * Draws a horizontal row of action icons parsed from a toolbar-item JSON object, scrolled so the
 * selected icon stays in view, and runs the selected icon's action on the fire key. traverse moves
 * focus through three states: none, navigating the icons, and past the bar; the frame and
 * selection box are drawn only while navigating. Once navigation has stayed on one icon for the
 * press delay, paint adds a label bubble under it. parseToolbar builds the icons, labels, action
 * types and a shared parameter table that keyPressed later reads.
 */
package unnamed;

import milavel.view.Milavel;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;

public final class Toolbar extends BaseWidget
{
	private Image[] icons;
	private String[] labels;
	private int[] actionTypes;
	private int selectedIndex;
	private Hashtable actionParams;
	private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private int visibleCount;
	private int firstVisible;
	private int lastVisible;

	/**
	 * Milliseconds the selection must stay put, counted in painted frames, before its label bubble
	 * appears.
	 */
	private long pressDelay = 1000;
	private long pressTime = 0;
	private boolean pressReady = false;

	private int focusState = FOCUS_NONE;
	private static final int FOCUS_NONE = 0;
	private static final int FOCUS_NAV = 1;
	private static final int FOCUS_TAB = 2;

	private static String[] actionNames = {"ID_CALL", "ID_MAP", "ID_BROWSE", "ID_SEND_TO_FRIEND", "ID_PROMOTIONS", "ID_EVENTS"};
	private static String[] iconFiles = {"call.png", "map.png", "browse.png", "send.png", "promotion.png", "event.png"};

	/**
	 * Constructor
	 */
	private Toolbar(String title, Image[] icons, String[] labels)
	{
		super(title);
		selectedIndex = 0;
		this.icons = icons;
		this.labels = labels;
		pressReady = false;
		firstVisible = 0;
		// Until the first paint sets the visible window, every icon counts as visible.
		lastVisible = icons.length;
		// Placeholder; parseToolbar replaces this array with the parsed action types.
		this.actionTypes = new int[icons.length];
	}

	/**
	 * Icon height plus the padding around it.
	 */
	protected final int computeHeight()
	{
		int result = 0;
		// left and right paddings for focus highlight
		if (null != icons)
		{
			// This adds 4 px above the icon, where it is drawn, and 4 px below; a 20 px icon gives
			// 28.
			result += 8 + icons[0].getHeight();
		}

		return result;
	}

	protected final int computeWidth()
	{
		int result = 0;
		// left and right paddings for focus highlight
		if (null != icons)
		{
			// Icons plus 4 px gaps between them; three 20 px icons give 8 + 60 + 8 = 76.
			result += 8 + ((icons.length * icons[0].getWidth()) + ((icons.length - 1) << 2));
		}

		return result;
	}

	protected final void paintContent(Graphics g, int w, int h)
	{
		int dx, dy;
		boolean rtl;

		rtl = Localizer.isRightToLeft();

		if (null != icons)
		{
			// Each icon takes its own width plus a 4 px gap, and no more slots than there are icons.
			// For example, w 100 with 20 wide icons gives 4 visible.
			visibleCount = Math.min(w / (icons[0].getWidth() + 4), icons.length);

			// Scrolls so the selected icon is the last visible one; with 4 visible and index 5,
			// icons 2 to 5 show. At index 3 this gives 0 to 4, the same as the else branch.
			if (selectedIndex >= visibleCount - 1)
			{
				firstVisible = 1 + selectedIndex - visibleCount;
				lastVisible = firstVisible + visibleCount;
			}
			else
			{
				firstVisible = 0;
				lastVisible = visibleCount;
			}
		}

		// The same formula as computeWidth, applied to the visible icons only. It right-aligns
		// the row when the text runs right to left. For example, 4 icons 20 wide give 8 + 80 + 12
		// = 100.
		final int fullLength = 8 + (visibleCount * icons[0].getWidth()) + ((visibleCount - 1) << 2);

		if (rtl)
		{
			// The frame ends at the right edge and the icons end 4 px before it; with w 120 and
			// fullLength 100, dx is 24.
			dx = w - fullLength + 4;
		}
		else
		{
			dx = 4;
		}

		int labelX = 0;
		int labelY = 0;

		if (FOCUS_NAV == focusState)
		{
			g.setColor(0xffb24f);
			g.drawRect(dx - 4, 0, Math.min(fullLength, w), h);

			// Press time grows only in frames painted while navigating, so the bubble timing
			// follows the frame delay rather than the wall clock.
			pressTime += AppController.getFrameDelay();
			if (pressTime >= pressDelay)
			{
				pressReady = true;
			}
		}

		if (null != icons)
		{

			for (int i = firstVisible; i < lastVisible; i++)
			{
				if ((FOCUS_NAV == focusState) && (i == selectedIndex))
				{
					g.setColor(0x000000);
					g.drawRect(dx - 2, 2, icons[i].getWidth() + 4, icons[i].getHeight() + 4);
				}

				Painter.drawImage(g, icons[i], dx, 4, Graphics.TOP | Graphics.LEFT);

				// render the bubble
				if ((FOCUS_NAV == focusState) && pressReady && (i == selectedIndex) && (null != labels))
				{

					if (Localizer.isRightToLeft())
					{
						// The bubble overlaps the icon's lower corner by 5 px: the lower left for
						// right-to-left, where its right edge is anchored, and the lower right
						// otherwise.
						labelX = dx + 5;
						labelY = 4 + icons[i].getHeight() - 5;
					}
					else
					{
						labelX = dx + icons[i].getWidth() - 5;
						labelY = 4 + icons[i].getHeight() - 5;
					}
				}

				dx += icons[i].getWidth() + 4;

			}

			if ((FOCUS_NAV == focusState) && pressReady && (null != labels))
			{
				int width = 2 + labelFont.stringWidth(Localizer.translate(labels[selectedIndex]));
				int height = 2 + labelFont.getHeight();

				int anchor;

				if (Localizer.isRightToLeft())
				{
					anchor = Graphics.TOP | Graphics.RIGHT;
				}
				else
				{
					anchor = Graphics.TOP | Graphics.LEFT;
				}

				// draw background rect
				g.setColor(0xfafad2);

				if (Localizer.isRightToLeft())
				{
					g.fillRect(labelX - width, labelY, width, height);
					// The text moves 1 px inside the rectangle, which is 2 px wider and taller
					// than the text.
					labelX--;
				}
				else
				{
					g.fillRect(labelX, labelY, width, height);
					labelX++;
				}

				labelY++;

				g.setColor(0x000000);
				g.setFont(labelFont);
				Painter.drawString(g, Localizer.translate(labels[selectedIndex]), labelX, labelY, anchor);
			}
		}
	}

	public final boolean keyPressed(int action)
	{
		boolean result = false;

		// -5 is the fire key
		if (action == -5)
		{
			int actionType;

			// Only the call and browse types do anything beyond logging, and only when parameters
			// were parsed; super.keyPressed runs for every key, fire included.
			actionType = actionTypes[selectedIndex];

			switch (actionType)
			{
				case 0 :
				{

					System.err.println("do call");
					if (null != actionParams)
					{
						// The number comes from the table shared by all buttons, so with two call
						// buttons the last parsed one is dialled.
						ArabicText.openPlatformUrl(Milavel.getInstance(), (String) actionParams.get("number"));
					}
					break;
				}
				case 1 :
				{
					System.err.println("do map");
					break;
				}
				case 2 :
				{
					System.err.println("do browse");
					if (null != actionParams)
					{
						ArabicText.openWebsite(Milavel.getInstance(), (String) actionParams.get("url"));
					}
					break;
				}
				case 3 :
				{
					System.err.println("send to friend");
					break;
				}
				case 4 :
				{
					System.err.println("promotions");
					break;
				}
				case 5 :
				{
					System.err.println("events");
					break;
				}
				default :
				{
					break;
				}
			}
		}

		result = super.keyPressed(action);

		return result;
	}

	protected final boolean traverse(int id, int x, int y, int[] data)
	{
		final int kEventFocusSelectNext = -4;
		final int kEventFocusSelectPrevious = -3;
		final int kEventFocusSelectTabBar = -2;
		final int kEventFocusSelectParent = -1;

		System.err.println("traverse");
		boolean result = false;

		switch (id)
		{
			case kEventFocusSelectNext :
			{
				System.err.println("right");
				selectedIndex++;

				// Selection clamps at the ends, and only a real move restarts the bubble delay, so
				// pressing right on the last icon keeps the bubble showing.
				if (selectedIndex >= icons.length)
				{
					selectedIndex = icons.length - 1;
				}
				else
				{
					pressTime = 0;
					pressReady = false;
				}
				break;
			}
			case kEventFocusSelectPrevious :
			{
				System.err.println("left");
				selectedIndex--;

				if (selectedIndex < 0)
				{
					selectedIndex = 0;
				}
				else
				{
					pressTime = 0;
					pressReady = false;
				}
				break;
			}
			case kEventFocusSelectTabBar :
			{
				System.err.println("down");
				// Entering from no focus always starts at the first icon; from navigation it
				// passes to the tab state, which hides the frame and bubble.
				if (FOCUS_NONE == focusState)
				{
					selectedIndex = 0;
					focusState = FOCUS_NAV;
				}
				else
				{
					if (FOCUS_NAV == focusState)
					{
						pressTime = 0;
						pressReady = false;
						focusState = FOCUS_TAB;
					}
				}
				break;
			}
			case kEventFocusSelectParent :
			{
				System.err.println("up");
				// Coming back from the tab state reselects the first icon; from navigation it
				// leaves the bar entirely.
				if (FOCUS_TAB == focusState)
				{
					selectedIndex = 0;
					focusState = FOCUS_NAV;
				}
				else
				{
					if (FOCUS_NAV == focusState)
					{
						pressTime = 0;
						pressReady = false;
						focusState = FOCUS_NONE;
					}
				}
				break;
			}
		}

		// result is never set, so this always reports false whatever the focus change.
		return result;
	}

	public static Component parseToolbar(JsonObject json)
	{
		Image[] icons;
		String[] labels;
		int[] actionTypes;
		int actionType;
		Toolbar toolbar = null;
		JsonArray buttons;
		JsonObject buttonObj, actionObj, toolbarObj;
		Image buttonImg;
		Hashtable params = new Hashtable();

		toolbarObj = json.getObject("toolbar-item");

		buttons = toolbarObj.getList("buttons");

		icons = new Image[buttons.size()];
		labels = new String[buttons.size()];
		actionTypes = new int[buttons.size()];
		for (int i = 0; i < buttons.size(); i++)
		{
			buttonObj = buttons.getObject(i);

			actionObj = buttonObj.getObject("button-action");

			actionType = actionObj.getInt("action-type");

			// A type outside 0 to 5 leaves this button's icon and label null and its type 0.
			if ((0 <= actionType) && (actionType <= 5))
			{
				buttonImg = ResourceLoader.loadImage(iconFiles[actionType]);
				icons[i] = buttonImg;
				labels[i] = actionNames[actionType];
				actionTypes[i] = actionType;
			}

			switch (actionType)
			{
				case 0 :
				{
					System.err.println("parse call");
					params.put("number", actionObj.getString("number"));
					break;
				}
				case 1 :
				{
					System.err.println("parse map");
					break;
				}
				case 2 :
				{
					System.err.println("parse browse");
					params.put("url", actionObj.getString("url"));
					break;
				}
				case 3 :
				{
					System.err.println("parse send to friend");
					break;
				}
				case 4 :
				{
					System.err.println("parse promotions");
					break;
				}
				case 5 :
				{
					System.err.println("parse events");
					break;
				}
				default :
				{
					break;
				}
			}
		}

		// The title is empty; the parsed actionTypes replace the constructor's placeholder array.
		toolbar = new Toolbar("", icons, labels);
		toolbar.actionTypes = actionTypes;
		toolbar.actionParams = params;

		return toolbar;
	}

	public static boolean isToolbarItem(JsonObject item)
	{
		// A missing type defaults to the empty string, so such items are not treated as toolbars.
		return "toolbar-item".equals(item.getString("type", ""));
	}
}
