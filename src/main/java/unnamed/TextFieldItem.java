/*
 * A form component showing a label above a one-line input box, edited in a full-screen TextBox.
 * fireCommand with the edit command loads the current text into the box and shows it. With the
 * five-argument constructor, TextFieldActionListener copies the string back through setText, which
 * masks password fields and shapes Arabic text. An optional secondary box beside the input takes
 * 20% of the screen width. fromElement builds an item from a "textfield-item" JSON object.
 */
package unnamed;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextFieldItem
  extends Component
{
  private TextBox textBox;
  private String text = "";
  /**
   * One asterisk per character, drawn in place of the text for password fields; only setText
   * updates it.
   */
  private String maskedText = "";
  private int constraints;
  private Command backCommand = new Command(Localizer.translate("ID_BACK"), Command.BACK, 0);
  /**
   * Public so TextFieldActionListener can compare the command it receives against it.
   */
  public Command okCommand = new Command(Localizer.translate("ID_OK"), Command.OK, 0);
  /**
   * Static, so one instance is shared by every item; fireCommand compares the current command to
   * it by identity.
   */
  private static final MenuCommand editCommand = new MenuCommand("ID_EDIT", 9, 0);
  private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private int highlightColor = 8487297;
  private String secondaryText = "";
  private boolean hasSecondaryText = false;
  /**
   * 20% of the screen width, fixed when the item is built.
   */
  private int secondaryWidth = ScreenTransitionCanvas.getScreenWidth() * 20 / 100;
  private boolean highlighted = false;
  private boolean interactive = true;
  
  public TextFieldItem(String label, String initialText, int maxSize, int constraints)
  {
    super(label);
    this.constraints = constraints;
    this.text = initialText;
    this.textBox = new TextBox(Localizer.translate(label), initialText, maxSize, constraints);
    this.textBox.setCommandListener(new CommandHandler(this));
    addCommand(editCommand);
  }
  
  public TextFieldItem(String label, String initialText, int maxSize, int constraints, String secondaryText)
  {
    super(label);
    this.secondaryText = secondaryText;
    this.hasSecondaryText = true;
    this.constraints = constraints;
    this.text = initialText;
    this.textBox = new TextBox(Localizer.translate(label), initialText, maxSize, constraints);
    this.textBox.setCommandListener(new TextFieldActionListener(this));
    addCommand(editCommand);
  }
  
  public final String getText()
  {
    return this.text;
  }
  
  public final void setText(String value)
  {
    // The mask counts characters of the raw value, before Arabic shaping; a null value gives an
    // empty mask.
    if (this.constraints == TextField.PASSWORD)
    {
      StringBuffer mask = new StringBuffer();
      for (int i = 0; (value != null) && (i < value.length()); i++) {
        mask.append("*");
      }
      this.maskedText = mask.toString();
    }
    // Null and empty values both store an empty string.
    if ((value != null) && (!value.equals(""))) {
      this.text = ArabicText.shapeArabic(value);
    } else {
      this.text = "";
    }
  }
  
  public final String getLabel()
  {
    return this.label;
  }
  
  /**
   * Two font heights, for the label and the input, plus 12 pixels; a 15-pixel font gives 42.
   */
  public final int getPreferredHeight()
  {
    int i = font.getHeight() + font.getHeight();
    i += 8;
    i += 4;
    return i;
  }
  
  public final void fireCommand()
  {
    if (!this.interactive) {
      return;
    }
    // The edit command opens the TextBox, and any other command goes to the listener if one is
    // set.
    if (this.command == editCommand)
    {
      this.textBox.setTitle(Localizer.translate(this.label));
      // Removing before adding keeps each command on the box only once across repeated edits.
      this.textBox.removeCommand(this.backCommand);
      this.textBox.removeCommand(this.okCommand);
      this.textBox.addCommand(this.backCommand);
      this.textBox.addCommand(this.okCommand);
      this.textBox.setString(this.text);
      AppController.showDisplayable(this.textBox);
      return;
    }
    if (this.listener != null) {
      this.listener.onItemCommand(this.command, this);
    }
  }
  
  public final String toKeyValue()
  {
    String str = "";
    // Returns id=text, or an empty string when no id is set; the text is not encoded.
    if (this.id != null) {
      str = str+this.id+"="+this.text;
    }
    return str;
  }

  final void paint(Graphics graphics, int x, int y, int width, int height, boolean selected)
  {
    if (selected)
    {
      graphics.setColor(this.highlightColor);
      graphics.fillRect(x, y, width, height);
    }
    // A 4-pixel inset on each side, so the usable width loses 8.
    int textX = 4 + x;
    int textY = 4 + y;
    width -= 8;
    int anchor = Graphics.TOP | Graphics.LEFT;
    // Right-to-left text is anchored at the right edge.
    if (Localizer.isRightToLeft())
    {
      textX += width;
      anchor = Graphics.TOP | Graphics.RIGHT;
    }
    int secondaryX = 0;
    if (this.hasSecondaryText)
    {
      // The secondary box and an 8-pixel gap come out of the input width. Example: width 240 and
      // screen 240 leave 232, and with secondaryWidth 48 the input gets 176.
      width -= 8 + this.secondaryWidth;
      secondaryX = textX - width - 4 - this.secondaryWidth;
    }
    graphics.setColor(16777215);
    graphics.setFont(font);
    Painter.drawString(graphics, Localizer.translate(this.label), textX, textY, anchor);
    textY += font.getHeight();
    textY += 2;
    int boxX = textX;
    // In right-to-left, boxX steps back from the right anchor so the box covers the same width.
    if (Localizer.isRightToLeft()) {
      boxX -= width;
    }
    // Highlighted boxes draw at alpha 200, others fully opaque.
    if (this.highlighted) {
      Painter.drawAlphaRect(graphics, boxX, textY, width, font.getHeight() + 2, 200, 16777215);
    } else {
      Painter.drawAlphaRect(graphics, boxX, textY, width, font.getHeight() + 2, 255, 16777215);
    }
    graphics.setColor(0);
    graphics.drawRect(boxX, textY, width, font.getHeight() + 2);
    if (this.hasSecondaryText)
    {
      graphics.setColor(16777215);
      Painter.drawAlphaRect(graphics, secondaryX, textY, this.secondaryWidth, font.getHeight() + 2, 200, 16777215);
      graphics.setColor(0);
      graphics.drawRect(secondaryX, textY, this.secondaryWidth, font.getHeight() + 2);
    }
    else
    {
      graphics.setColor(this.highlightColor);
    }
    textY += font.getHeight();
    // textY now sits at the bottom of the input line, and the anchor swaps TOP for BOTTOM so text
    // rests on that line.
    anchor = anchor & ~Graphics.TOP | Graphics.BOTTOM;
    // A 2-pixel inset inside the box, toward the reading direction.
    textX = Localizer.isRightToLeft() ? textX - 2 : textX + 2;
    if (this.hasSecondaryText)
    {
      if (Localizer.isRightToLeft()) {
        secondaryX += this.secondaryWidth;
      } else {
        secondaryX -= this.secondaryWidth;
      }
    }
    // Password fields draw the mask, and the text is cut with an ellipsis to the box width minus
    // 4.
    Painter.drawString(graphics, ArabicText.truncateText(this.constraints == TextField.PASSWORD ? this.maskedText : this.text, "...", width - 4, font), textX, textY, anchor);
    if (this.hasSecondaryText)
    {
      // Secondary text wider than its box falls back to the small font; the bold font is restored
      // afterwards.
      if (font.stringWidth(this.secondaryText) > this.secondaryWidth) {
        graphics.setFont(UiConstants.smallFont);
      }
      Painter.drawString(graphics, this.secondaryText, secondaryX, textY, anchor);
      graphics.setFont(font);
    }
  }
  
  public static boolean isTextFieldElement(JsonObject element)
  {
    // A missing type reads as empty, so the result is false.
    return "textfield-item".equals(element.getString("type", ""));
  }
  
  public static TextFieldItem fromElement(JsonObject element, ElementData data)
  {
    // Returns null when the element has no textfield-item object. Defaults are max size 100 and
    // constraints 0. The four-argument constructor is used, so no secondary box is shown.
    TextFieldItem item = null;
    
    JsonObject itemObject = null;
    if ((itemObject = element.getObject("textfield-item")) != null)
    {
      String label = loadText("label", itemObject, data);
      String initialText = loadText("text", itemObject, data);
      int maxSize = itemObject.getInt("max-size", 100);
      int constraints = itemObject.getInt("constraints", 0);
      String id = itemObject.getString("id");
      MenuCommand[] commands = Component.loadCommands(itemObject);
      item = new TextFieldItem(label, initialText, maxSize, constraints);
      if (commands != null) {
        for (int k = 0; k < commands.length; k++) {
          item.addCommand(commands[k]);
        }
      }
      item.setId(id);
    }
    return item;
  }
  
  public final void setSecondaryText(String secondaryText)
  {
    this.secondaryText = secondaryText;
  }
  
  public final String getSecondaryText()
  {
    return this.secondaryText;
  }
  
  public final boolean isHighlighted()
  {
    return this.highlighted;
  }
  
  public final void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
  }
  
  public final void setInteractive(boolean interactive)
  {
    this.interactive = interactive;
  }
  
  public final void setSecondaryEnabled(boolean enabled)
  {
    // Shows or hides the secondary box without changing its text.
    this.hasSecondaryText = enabled;
  }
  
  public final boolean hasSecondaryText()
  {
    return this.hasSecondaryText;
  }
  
  static TextBox getTextBox(TextFieldItem item)
  {
    return item.textBox;
  }
}
