package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Struct that contains the text of the entry in a ChoiceGroup control and its associated icon and selected flag
 */
final class ListEntry
{
	public String text;
	public String value;
	public javax.microedition.lcdui.Image icon;
	Font font;
	/**
	 * Never set by the constructors, so it stays false.
	 */
	public boolean selected;

	
	ListEntry(ChoiceGroup model, String text, javax.microedition.lcdui.Image icon)
	{
		this(model, text, icon, null);
	}
	ListEntry(ChoiceGroup model, 
	          String text, 
	          javax.microedition.lcdui.Image icon, 
			  String value)
	{
		this.text = text;
		this.icon = icon;
		this.value = value;
		// The font is taken from ChoiceGroup's default when the entry is created; the
		// three-argument form leaves value null.
		this.font = ChoiceGroup.getDefaultFont();
	}
}
