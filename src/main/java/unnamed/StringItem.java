/*
 * A component that shows a label and a text, each wrapped to the item's width, in plain, hyperlink
 * or pill-button style. parseStringItem builds one from JSON. updateLayout takes the width from
 * the owning ItemListScreen and calls layoutLines, which fills labelLines and textLines and
 * decides whether the first text line sits beside the last label line. getPreferredHeight and
 * paint then read those arrays. layoutLines does nothing while there is no owner, so the arrays
 * stay null until one is set. traverse and updateScroll move tall content in 45-pixel steps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;

public final class StringItem extends Component {
	private Font font;
	private String text;
	private int appearanceMode;
	private String[] labelLines;
	private String[] textLines;
	private int textColor = 0xFFFFFF;
	private int labelColor = 0xFFFFFF;
	// 0 = at the top, 1 = in the middle, 2 = at the bottom
	private int scrollState = 0;
	private int width;
	private int currentScroll;
	/**
	 * Number of whole 45-pixel steps by which the content is taller than the visible height;
	 * traverse recomputes it on every call.
	 */
	private int scrollSteps;
	private int padding = 4;
	private boolean textOnSameLine;
	/**
	 * Width of the last label line, plus the first text line, plus inlineGap. Inline placement
	 * happens only when this fits within width.
	 */
	private int inlineWidth;
	private static int inlineGap = 2;
	private int labelWidth;
	private int lineHeight = 0;
	private byte anchor = 1;
	private byte focusMode = 0;
	private byte accentMode = 0;
	/**
	 * Extra pixels added beyond the text width when the button-mode pill is painted.
	 */
	private int pillPadding = 100;
	private byte markMode = 0;
	private boolean opaque = true;
	private boolean selectable = false;
	/**
	 * The low two bits of layout choose the alignment: 2 is right, 3 is centered, and any other
	 * value is left.
	 */
	private static final int alignmentMask = 3;

	public StringItem(String label, String text) {
		this(label, text, 0);
	}

	// Appearance modes: 0 = plain, 1 = hyperlink, 2 = button.
	private StringItem(String label, String text, int appearanceMode) {
		super(label);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// lineHeight must follow the font, because every height and line step below multiplies by
		// it.
		lineHeight = font.getHeight();
		this.text = text;
		setLayout(1);
		switch (appearanceMode) {
		case 0:
			this.appearanceMode = appearanceMode;
			break;
		case 1:
			// Hyperlink mode only changes the default text color.
			textColor = 0x0000FF;
			this.appearanceMode = appearanceMode;
			break;
		case 2:
			this.appearanceMode = appearanceMode;
			break;
		default:
			throw new IllegalArgumentException(
					"The appearnace mode must be one of these: PLAIN, HYPERLINK, BUTTON");
		}
	}

	
	final void updateLayout() {
		super.updateLayout();
		// Right-to-left locales get layout 2 (right-aligned under alignmentMask); all others get
		// layout 1.
		if (Localizer.isRightToLeft()) {
			this.setLayout(2);
		}
		else {
			this.setLayout(1);
		}
		if (owner != null) {
			int screenWidth = ScreenTransitionCanvas.getScreenWidth();
			Theme.getInstance();
			// The owner must be an ItemListScreen or the cast throws. For example, a 240 px screen
			// with the item at x 40 in the layout gives width 170.
			width = screenWidth - 30 - ((ItemListScreen) owner).itemLayout.getX(this);
			layoutLines();
		}
	}

	public final void setText(String text) {
		this.text = text;
		// The new text takes effect only once an owner exists, because layoutLines returns early
		// before that.
		layoutLines();
	}

	public final void setFont(Font font)  {
		this.font = font;
		lineHeight = font.getHeight();
		layoutLines();
	}

	/**
	 * Example: 2 label lines and 3 text lines at lineHeight 14, placed inline, give (2+3-1)*14 + 8
	 * = 64.
	 */
	public final int getPreferredHeight() {
		int contentHeight = 0;
		if (labelLines != null) {
			contentHeight += lineHeight * labelLines.length;
		}
		if (textLines != null) {
			contentHeight += lineHeight * textLines.length;
		}
		if (textOnSameLine) {
			contentHeight -= lineHeight;
		}
		contentHeight += padding << 1;
		return contentHeight;
	}

	public final int getWidth() {
		return width;
	}

	final boolean isSelectable() {
		return this.selectable;
	}

	final void paint(Graphics g, int x, int y, int width, int height, boolean focused) {
		// A focused item whose opaque flag is false gets a black fill over its whole cell before
		// anything else is drawn.
		if (focused && !opaque) {
			g.setColor(0x000000);
			g.fillRect(x, y, width, height);
		}
		
		// The content is inset by padding on every side; for example, a width of 170 becomes 162.
		x += padding;
		y += padding;
		width -= (padding << 1);
		height -= (padding << 1);
		g.setFont(font);
		int xp = x;

		int yp = y;
		int anchor = Graphics.TOP | Graphics.LEFT;
		boolean textDrawn = false;
		int cs = 0;

		if ((layout & alignmentMask) == 2) {
			xp += padding + width;
			anchor = Graphics.TOP | Graphics.RIGHT;
		}
		else if ((layout & alignmentMask) == 3) {
			xp += (width >> 1);
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		
		g.setColor(labelColor);
		// Paint label
		if (labelLines != null) {
			// Every label line except the last is drawn here; the last one is handled below so the
			// text can share its row.
			for (int i = 0, length = labelLines.length; i < length - 1; ++i) {
				Painter.drawString(g, labelLines[i], xp, yp, anchor);
				yp += lineHeight;
			}

			int i = labelLines.length - 1;
			int y1 = yp;
			int anchor1 = Graphics.TOP | Graphics.LEFT;
			int lx2 = 0;

			if (textOnSameLine) {
				// This compares against the item's layout width field, not against the padded
				// width passed to paint.
				if (inlineWidth <= this.width) {
					int x2;
					if ((layout & alignmentMask) == 2) {
						x2 = x + padding + width;
						anchor1 = Graphics.TOP | Graphics.RIGHT;
					}
					else if ((layout & alignmentMask) == 3) {
						// Centered placement starts the label so that the label, the gap and the
						// first text line together sit in the middle.
						x2 = x + ((width - inlineWidth) >> 1);
						anchor1 = Graphics.TOP | Graphics.LEFT;
					}
					else {
						x2 = x;
					}
					Painter.drawString(g, labelLines[i], x2, y1, anchor1);
					
					int x1;
					if ((layout & alignmentMask) == 2) {
						// When right-aligned, the text is drawn right-anchored, labelWidth plus
						// inlineGap to the left of the label's right edge.
						x1 = x2 - (labelWidth + inlineGap);
					}
					else if ((layout & alignmentMask) == 3) {
						x1 = x2 + (labelWidth + inlineGap);
						// lx2 marks where the pill starts, two pixels before the text.
						lx2 = x1 - 2;
					}
					else {
						x1 = x + (labelWidth + inlineGap);
						lx2 = x1 - 2;
					}

					if (textLines.length > 0) {
						// Draw the pill background.
						if (appearanceMode == 2) {
							int txtWidth = font.stringWidth(textLines[0]);
							g.setColor(0xC94D24);
							g.fillRoundRect(lx2, yp, txtWidth
									+ (pillPadding + 3), lineHeight, 10, 10);
							g.setColor(0x94381A);
							g.drawRoundRect(lx2, yp, txtWidth
									+ (pillPadding + 3), lineHeight, 10, 10);
						}

						// Draw the text of the string item over the pill
						// background.
						g.setColor(textColor);
						Painter.drawString(g, textLines[0], x1, yp, anchor1);
						textDrawn = true;
						// cs = 1 makes the text loop below skip the first line, which has already
						// been drawn inline.
						cs = 1;
						yp += lineHeight;
					}
				}
			}
			else {
				// When the label is not inline, its last line is drawn like the others and the
				// text starts on the next row.
				Painter.drawString(g, labelLines[i], xp, yp, anchor);
				yp += lineHeight;
			}
		}

		// Paint text
		g.setColor(textColor);
		g.setFont(font);
		if (textLines != null) {
			// Draw the selectable pill background
			if (appearanceMode == 2 && !textDrawn) {
				int off = xp - cs;
				int txtWidth = font.stringWidth(textLines[0]);
				
				if ((layout & alignmentMask) == 2) {
					// The right-aligned text ends at xp, and the pill ends there too.
					off -= (txtWidth + pillPadding);
				}
				else if ((layout & alignmentMask) == 3) {
					off += ((width - txtWidth) >> 1);
				}
				
				g.setColor(0x90B0FF);
				g.fillRoundRect(off - 2, yp, txtWidth + (pillPadding + 2),
						lineHeight, 10, 10);
				g.setColor(0x000000);
				g.drawRoundRect(off - 2, yp, txtWidth + (pillPadding + 2),
						lineHeight, 10, 10);
				// Focus adds an outline around the pill that spans the padded height of the item.
				if (focused) {
					g.drawRect(off - 4, yp, txtWidth + (pillPadding + 4),
							height);
				}
			}

			for (int i = cs; i < textLines.length; ++i) {
				Painter.drawString(g, textLines[i], xp, yp, anchor);
				yp += lineHeight;
			}
		}
	}
	final void layoutLines() {
		if (owner == null) return;
		Vector lines;
		if (label != null) {
			lines = ArabicText.wrapText(Localizer
					.translate(label), width - (padding << 1),
					font);
			if (lines != null && lines.size() > 0) {
				labelLines = new String[lines.size()];
				lines.copyInto(labelLines);
			}
		}

		if (this.text != null) {
			// Button mode always keeps a single line, truncated with "..." to fit, so the pill
			// stays one row high.
			if (appearanceMode == 2) {
				textLines = new String[1];
				textLines[0] = ArabicText
						.truncateText(Localizer
								.translate(this.text), "...",
								width - (padding << 1), font);
			}
			else {
				lines = ArabicText.wrapText(Localizer
						.translate(this.text), width - (padding << 1),
						font);
				if (lines != null) {
					textLines = new String[lines.size()];
					lines.copyInto(textLines);
				}
			}
		}

		// Example: a last label line of 60 px, a first text line of 80 px and a gap of 2 give 142;
		// with width 170 this is at most 170, so the text goes inline.
		textOnSameLine = false;
		if (labelLines != null && labelLines.length > 0) {
			int index = labelLines.length - 1;
			labelWidth = 0;
			inlineWidth = 0;
			if (textLines != null && textLines.length > 0) {
				labelWidth = font.stringWidth(labelLines[index]);
				inlineWidth = labelWidth;
				inlineWidth += font.stringWidth(textLines[0]);
				inlineWidth += inlineGap;
				if (inlineWidth <= this.width) {
					textOnSameLine = true;

				}
			}
		}
	}
	// Direction -2 scrolls down and -1 scrolls up, 45 pixels per step.
	protected final boolean traverse(int direction, int completed, int total, int[] args) {
		int offset = 0;

		int contentHeight = getPreferredHeight();

		// Calculate the number of scroll steps to take..
		scrollSteps = (contentHeight - total) / 45;
		switch (direction) {
		case -2:
			if(contentHeight <= total){
				return false;
			}
			// The first downward move from the top only changes the state to the middle; it
			// returns true with offset 0.
			if (scrollState == 0) {
				scrollState = 1;
			}else{
				currentScroll += 1;
				
				// Moving past the last step sets the state to the bottom and returns false, so the
				// caller handles the key.
				if (currentScroll > scrollSteps) {
					scrollState = 2;
					currentScroll = scrollSteps;
					return false;
				}
				// Example: total 100 at step 1 gives offset 145.
				offset = total + (currentScroll * 45);
			}
			break;
		case -1:
			// The first upward move from the bottom only changes the state back to the middle.
			if (scrollState == 2) {
				scrollState = 1;
			}else{
				currentScroll -= 1;
				if (currentScroll < 0) {
					scrollState = 0;
					currentScroll = 0;
					return false;
				}
				offset = -45;
			}
			
			break;
		default:
			return false;
		}
		System.err.println(">>>>>>>>>>>>currentScroll = "+currentScroll);
		System.err.println(">>>>>>>>>>>>scrollSteps = "+scrollSteps);
		// The caller receives 0, offset, -1 and 45, in that order.
		args[0] = 0;
		args[1] = offset;
		args[2] = -1;
		args[3] = 45;
		return true;
	}
	private int scrollPosition = 0;
	/**
	 * Only records the position; the result is always true.
	 */
	public final boolean setScrollPosition(int y) {
		scrollPosition = y;
		return true;
	}
	/**
	 * Compares y with the last recorded position. Moving down sends key -1 to an ItemListScreen
	 * owner, unless dest has reached the content height; moving up sends -2. An unchanged y does
	 * nothing.
	 */
	public final void updateScroll(int y, int dest) {
		int totalHeight = getPreferredHeight();
		
		if(y > scrollPosition){
			// trượt xuống thì chúng ta kéo ngược text lên
			if (owner != null && owner instanceof ItemListScreen) {
				if(dest >= totalHeight){
					return;
				}
				 owner.handleKey(-1);
			}
			scrollPosition = y;
		}else if(y < scrollPosition){
			if (owner != null && owner instanceof ItemListScreen) {
				owner.handleKey(-2);
			}
			scrollPosition = y;
		}
		 
	}
	final boolean keyPressed(int key) {
		switch (key) {
		// Keys -5, -4 and -3 are consumed here and never reach super. Only -5 with a default
		// command dispatches, and its result is returned.
		case -5:
		case -4:
		case -3:
			boolean handled = false;
			if (key == -5 && command != null) {
				handled = dispatchCommand(command);
			}
			return handled;
		}
		super.keyPressed(key);
		return false;
	}

	public static boolean isStringItem(JsonObject jsonObject) {
		// A missing type defaults to "", so only an exact "string-item" matches.
		String type = jsonObject.getString("type", "");
		return "string-item".equals(type);
	}
	public static Component parseStringItem(JsonObject jsonObject,
			ElementData data, ItemActionListener listener) {
		MenuCommand command = null;
		MenuCommand[] commands = null;
		StringItem stringItem = null;
		String id = null;
		String label = null;
		String text = null;
		JsonObject jso;

		if ((jso = jsonObject.getObject("string-item")) != null) {
			label = loadText("label", jso, data);
			text = loadText("text", jso, data);
			int appearanceMode = jso
					.getInt("appearance-mode", 0);
			int color = jso.getInt("color", -1);
			int toc;
			int loc;
			// A single non-negative "color" overrides both lbl-color and txt-color. Negative
			// values keep the constructor's colors.
			if (color > -1) {
				loc = toc = color;
			} else {
				loc = jso.getInt("lbl-color", -1);
				toc = jso.getInt("txt-color", -1);
			}
			// The JSON default is system bold medium, larger than the constructor's small font.
			Font font = Font.getFont(jso.getInt("font-face",
					Font.FACE_SYSTEM), jso.getInt("font-style",
					Font.STYLE_BOLD), jso.getInt("font-size",
					Font.SIZE_MEDIUM));

			int layout = jso.getInt("layout",
					1);
			command = loadDefaultCommand(jso);
			commands = loadCommands(jso);

			id = jso.getString("id");
			// An appearance-mode outside 0 to 2 makes the constructor throw
			// IllegalArgumentException.
			stringItem = new StringItem(label, text, appearanceMode);
			if (loc >= 0) {
				stringItem.labelColor = loc;
			}
			if (toc >= 0) {
				stringItem.textColor = toc;
			}
			stringItem.setFont(font);

			stringItem.setLayout(layout);

			if (appearanceMode == 2) {
				// Only button mode is selectable.
				stringItem.selectable = true;
			}
			else {
				stringItem.selectable = false;
			}

			if (commands != null) {
				for (int i = 0; i < commands.length; ++i) {
					stringItem.addCommand(commands[i]);
				}
			}
			if (command != null) {
				stringItem.setCommand(command);
			}
			
			if (listener != null) {
				stringItem.setItemCommandListener(listener);
			}
			stringItem.setId(id);
		}
		return stringItem;
	}

}
