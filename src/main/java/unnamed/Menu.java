/*
 * Holds one menu level as a growable array of MenuItem entries, with a selected index and a window
 * of visible rows, and links to a parent and to an open submenu so that levels form a chain. Items
 * enter through append or insert, which reset the window via updateVisibleRange, and show resets
 * the selection and marks the menu shown. handleKey moves the selection and scrolls the window,
 * opens a child submenu or closes levels. For a command item it hides the whole chain and reports
 * the command to the root menu's listener together with the root's callback.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Menu {
    private String title;
    private String name;
    private Image icon;
    /**
     * Index of the highlighted item. show resets it to 0, and handleKey wraps it around both ends.
     */
    int selectedIndex;
    Menu parent;
    Menu submenu;
    /**
     * Number of used slots in items. The array itself can be longer, since it grows four slots at
     * a time.
     */
    int itemCount;
    MenuItem[] items;
    /**
     * Rows shown at once, at most 7, set by updateVisibleRange.
     */
    private int visibleCount;
    private boolean shown;
    /**
     * firstVisible is inclusive and lastVisible exclusive, so the visible rows run from
     * firstVisible to lastVisible - 1.
     */
    private int firstVisible;
    private int lastVisible;
    Listener listener;
    private MenuCommand selectCommand;
    private MenuCommand cancelCommand;
    private View callback;

    public Menu(String title, String name, Image icon) {
        Font.getDefaultFont();
        this.cancelCommand = new MenuCommand("ID_CANCEL", 8, 0);
        this.selectCommand = new MenuCommand("ID_SELECT", 8, 0);
        this.title = title;
        this.name = name;
        this.icon = icon;
        this.items = new MenuItem[4];
        this.itemCount = 0;
        this.selectedIndex = 0;
        this.firstVisible = 0;
        this.lastVisible = 0;
    }

    /**
     * Builds a new menu whose items are copies bound to it, with the array trimmed to itemCount.
     * Selection, window, listener, shown flag and parent carry over, while submenu and callback
     * start null.
     */
    final Menu copy() {
        Menu menu = new Menu(this.title, this.name, this.icon);
        menu.items = new MenuItem[this.itemCount];
        int n = 0;
        while (n < menu.items.length) {
            menu.items[n] = this.items[n].copy(menu);
            ++n;
        }
        menu.itemCount = this.itemCount;
        menu.selectedIndex = this.selectedIndex;
        menu.firstVisible = this.firstVisible;
        menu.lastVisible = this.lastVisible;
        menu.listener = this.listener;
        menu.shown = this.shown;
        menu.parent = this.parent;
        return menu;
    }

    final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null is rejected with NullPointerException before the command goes to the end of the list.
     */
    public final int append(MenuCommand command2) {
        if (command2 == null) {
            throw new NullPointerException();
        }
        return this.insert(this.itemCount, command2);
    }

    public final Font getItemFont(int index) {
        this.checkIndex(index);
        return this.items[index].font;
    }

    public final String getItemLabel(int index) {
        this.checkIndex(index);
        return this.items[index].label;
    }

    final MenuCommand getItemCommand(int index) {
        this.checkIndex(index);
        return this.items[index].source;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setSelectedIndex(int index, boolean selected) {
        this.checkIndex(index);
        this.selectedIndex = index;
    }

    public final int size() {
        return this.itemCount;
    }

    /**
     * insertIndex must lie between 0 and itemCount, or arraycopy throws. A full array is copied
     * into one four slots larger, leaving a gap at insertIndex; otherwise the tail shifts right in
     * place, which is skipped when appending at the end. With 4 items in 4 slots, inserting at 1
     * builds 8 slots, keeps item 0, moves items 1 to 3 into slots 2 to 4 and fills slot 1. The
     * visible window then resets to the top.
     */
    final int insert(int insertIndex, MenuCommand command) {
        if (this.itemCount == this.items.length) {
            MenuItem[] newItems = new MenuItem[this.itemCount + 4];
            System.arraycopy(this.items, 0, newItems, 0, insertIndex);
            System.arraycopy(this.items, insertIndex, newItems, insertIndex + 1, this.itemCount - insertIndex);
            this.items = newItems;
        } else if (insertIndex != this.itemCount) {
            System.arraycopy(this.items, insertIndex, this.items, insertIndex + 1, this.itemCount - insertIndex);
        }
        ++this.itemCount;
        this.items[insertIndex] = new MenuItem(this, command);
        this.updateVisibleRange();
        return insertIndex;
    }

    /**
     * Valid indexes run from 0 to itemCount - 1.
     */
    private void checkIndex(int index) {
        if (index < 0 || index >= this.itemCount) {
            throw new IndexOutOfBoundsException();
        }
    }

    public final Menu getSubmenu() {
        return this.submenu;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    final void show() {
        this.selectedIndex = 0;
        this.shown = true;
        this.updateVisibleRange();
    }

    /**
     * Hides this menu and every ancestor, clearing each ancestor's submenu link. This menu's own
     * submenu field is left as it was.
     */
    final void hideChain() {
        Menu menu = this;
        menu.shown = false;
        while (menu.parent != null) {
            menu = menu.parent;
            menu.shown = false;
            menu.submenu = null;
        }
    }

    final boolean isShown() {
        return this.shown;
    }

    final MenuCommand getSelectCommand() {
        return this.selectCommand;
    }

    final MenuCommand getCancelCommand() {
        return this.cancelCommand;
    }

    final void updateVisibleRange() {
        // at most seven rows are visible at once
        Theme.getInstance();
        if (this.itemCount > 7) {
            Theme.getInstance();
            this.visibleCount = 7;
        } else {
            this.visibleCount = this.itemCount;
        }
        // The window always restarts at row 0: 10 items give firstVisible 0 and lastVisible 7, and
        // 3 items give 0 and 3.
        this.firstVisible = 0;
        this.lastVisible = this.visibleCount;
    }

    public final int getFirstVisible() {
        return this.firstVisible;
    }

    public final int getLastVisible() {
        return this.lastVisible;
    }

    final void setCallback(View callback) {
        this.callback = callback;
    }

    /**
     * Returns false when the menu is hidden or the key code is not handled. Every handled code
     * returns true, including selects that change nothing.
     */
    final boolean handleKey(int keyCode) {
        Menu root;
        if (!this.shown) {
            return false;
        }
        switch (keyCode) {
            // Moves up. Wrapping below 0 jumps to the last item and puts the window at the end:
            // with 10 items and 7 visible, the selection becomes 9, firstVisible 3 and lastVisible
            // 10. Otherwise, leaving the top of the window scrolls it up by one row.
            case -1: {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.itemCount - 1;
                    this.firstVisible = this.selectedIndex - this.visibleCount + 1;
                    this.lastVisible = this.firstVisible + this.visibleCount;
                }
                if (this.selectedIndex < this.firstVisible) {
                    --this.firstVisible;
                    this.lastVisible = this.firstVisible + this.visibleCount;
                    break;
                }
                break;
            }
            // Closes this menu and all its ancestors.
            case -7: {
                this.hideChain();
                break;
            }
            // Moves down, wrapping past the last item to 0 with the window back at the top.
            // Leaving the bottom scrolls the window so the selection is its last row: selection 7
            // with firstVisible 0 and 7 visible gives firstVisible 1 and lastVisible 8.
            case -2: {
                ++this.selectedIndex;
                if (this.selectedIndex >= this.itemCount) {
                    this.selectedIndex = 0;
                    this.firstVisible = 0;
                    this.lastVisible = this.visibleCount;
                }
                if (this.selectedIndex - this.firstVisible >= this.visibleCount) {
                    this.firstVisible = this.selectedIndex - this.visibleCount + 1;
                    this.lastVisible = this.firstVisible + this.visibleCount;
                    break;
                }
                break;
            }
            case -6:
            case -5: {
                // Kind 1 acts as a command. The whole chain is hidden, then the root's listener
                // gets the item's command and the root's callback. With no root listener the key
                // reports false.
                if (this.items[this.selectedIndex].kind == 1) {
                    root = this;
                    root.shown = false;
                    while (root.parent != null) {
                        root = root.parent;
                        root.shown = false;
                        root.submenu = null;
                    }
                    if (root.listener == null) {
                        return false;
                    }
                    root.listener.onResult(this.items[this.selectedIndex].source, root.callback);
                    break;
                }
                // Kind 0 opens the item's child as the submenu, and show resets the child's
                // selection to 0. Any other kind does nothing.
                if (this.items[this.selectedIndex].kind != 0) break;
                this.submenu = this.items[this.selectedIndex].child;
                this.submenu.show();
                System.err.println("show submenu");
                break;
            }
            // Opens a kind 0 item's child the same way select does, but never fires commands.
            case -4: {
                if (this.items[this.selectedIndex].kind != 0) break;
                this.submenu = this.items[this.selectedIndex].child;
                this.submenu.show();
                System.err.println("show submenu");
                break;
            }
            // Closes only this level and detaches it from its parent, which stays shown.
            case -3: {
                this.shown = false;
                if (this.parent == null) break;
                this.parent.submenu = null;
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }
}
