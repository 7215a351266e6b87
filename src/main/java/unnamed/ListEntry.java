package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Struct that contains the text of the entry in a ChoiceGroup control and its associated icon and selected flag
 */
final class ListEntry
{
	public String text;
	public String hint;
	public javax.microedition.lcdui.Image icon;
	Font font;
	/**
	 * Never set by the constructors, so it stays false.
	 */
	public boolean selectable;

	
	ListEntry(ChoiceGroup model, String text, javax.microedition.lcdui.Image icon)
	{
		this(model, text, icon, null);
	}
	ListEntry(ChoiceGroup model, 
	          String text, 
	          javax.microedition.lcdui.Image icon, 
			  String help)
	{
		this.text = text;
		this.icon = icon;
		this.hint = help;
		// The font is taken from ChoiceGroup's default when the entry is created; the
		// three-argument form leaves hint null.
		this.font = ChoiceGroup.getDefaultFont();
	}
}
