package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler implements CommandListener {
	
    /**
     * Text Field Item to Handle.
     */
	private final TextFieldItem item;
	
    /**
     * Set Text Field Item which will handle
	 * 
     * @param item
     */
    CommandHandler(TextFieldItem item) {
		this.item = item;
	}
    
    /**
     * Hander Edit Field Commands
     * 
     * @param c
     * @param s
     */
    public void commandAction(Command c, Displayable s) {
    	// Only the OK command copies the text, and a null string leaves the item unchanged. Every
    	// command returns to the viewport.
    	if (c == item.okCommand) 
	    	if (TextFieldItem.getTextBox(item).getString() != null) 
	    		item.setText(TextFieldItem.getTextBox(item).getString());
    	
    	AppController.showViewport();
	}
}
