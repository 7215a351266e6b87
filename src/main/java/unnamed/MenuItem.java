package unnamed;

import javax.microedition.lcdui.Font;

/**
 * One row of a menu. Kind 1 runs its command, kind 0 opens its child menu.
 */
final class MenuItem {
    Menu owner;
    MenuCommand source;
    String label;
    Font font;
    int kind;
    Menu child;

    MenuItem(Menu owner, MenuCommand command) {
        this.owner = owner;
        this.source = command;
        this.label = command.getLabel();
        this.font = Font.getDefaultFont();
        this.kind = 1;
    }

    final MenuItem copy(Menu newOwner) {
        MenuItem item = new MenuItem(newOwner, source);
        item.kind = kind;
        item.child = child;
        return item;
    }
}
