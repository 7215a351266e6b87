/*
 * Handles the commands of a TextFieldItem's edit TextBox. On OK, the box's string is copied into
 * the item when it is not null. Every command then returns to the viewport.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class TextFieldActionListener
  implements CommandListener
{
  private final TextFieldItem owner;
  
  TextFieldActionListener(TextFieldItem owner)
  {
    this.owner = owner;
  }
  
  public final void commandAction(Command command, Displayable displayable)
  {
    if ((command == this.owner.okCommand) && (TextFieldItem.getTextBox(this.owner).getString() != null)) {
      this.owner.setText(TextFieldItem.getTextBox(this.owner).getString());
    }
    AppController.showViewport();
  }
}
