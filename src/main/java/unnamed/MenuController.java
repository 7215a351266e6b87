/*
 * Decides which commands sit on the two soft keys and which go into pop-up option menus, then
 * routes key presses and paints the result. rebuildMenu must run first: it reads rootMenu,
 * optionsSource and the host's command list, fills menu, optionsMenu, leftItem, firstItem and the
 * key labels, and uses addItem to push commands that fit on neither key into menu. handleKey and
 * paintMenu then read that shared state. An open menu gets keys and painting first; otherwise the
 * soft key fields decide what a key does and which labels are drawn.
 */
package unnamed;

import milavel.view.LoadingScreen;
import milavel.view.SplashScreen;
import javax.microedition.lcdui.Graphics;

final class MenuController {

  /**
   * Menu opened from the left key: a copy of rootMenu, or one addItem builds when commands fit on
   * neither key.
   */
  Menu menu;
  /**
   * Menu built from optionsSource; key -7 opens it when firstItem is empty.
   */
  Menu optionsMenu;
  Menu rootMenu;
  /**
   * Command behind key -7, drawn on the right while menu is hidden. Among competing commands, type
   * 7 outranks type 3, which outranks types 2 and 6.
   */
  MenuCommand firstItem;
  Menu optionsSource;
  /**
   * Holds optionsCommand when the left key opens menu, and null when the left key carries
   * leftItem. rebuildMenu and addItem set it only when menu exists.
   */
  MenuCommand leftCommand;
 
  private final View host;
  private View display;

  /**
   * Single command on the left key while no menu has taken that key.
   */
  private MenuCommand leftItem;
  /**
   * Right key label, read only by paintMenu while optionsMenu exists and is hidden.
   */
  private MenuCommand rightCommand;
  private MenuCommand drawnLeft;
  private MenuCommand drawnRight;

  private MenuCommand optionsCommand;
  private MenuCommand cancelCommand;


  public MenuController(View host, View display) {
    this.host = host;
    optionsCommand = new MenuCommand("ID_OPTIONS", 8, 0);
    cancelCommand = new MenuCommand("ID_CANCEL", 8, 0);
    new MenuCommand("ID_SELECT", 8, 0);
    this.display = display;
  }

  final void rebuildMenu() {
    firstItem = null;
    leftItem = null;
    leftCommand = rootMenu != null ? optionsCommand : null;
    rightCommand = optionsSource != null ? optionsCommand : null;

    menu = null;
    optionsMenu = null;

    if (rootMenu != null) {
      menu = rootMenu.copy();
      menu.setTitle("Options");
    }
    if (optionsSource != null) {
      optionsMenu = new Menu("Options", "Options", null);
      optionsMenu.listener = host.form;
      // append every item of the source, growing the item array when it is full
      for (int i = 0; i < optionsSource.itemCount; i++) {
        Menu dst = optionsMenu;
        int idx = optionsMenu.itemCount;
        MenuItem item = optionsSource.items[i];

        // The item always goes at the end, because idx is the current count; a full array first
        // grows by four slots.
        if (dst.itemCount == dst.items.length) {
          MenuItem[] newItems = new MenuItem[dst.itemCount + 4];
          System.arraycopy(dst.items, 0, newItems, 0, idx);
          System.arraycopy(dst.items, idx, newItems, idx + 1, dst.itemCount - idx);
          dst.items = newItems;
        } else if (idx != dst.itemCount) {
          System.arraycopy(dst.items, idx, dst.items, idx + 1, dst.itemCount - idx);
        }
        dst.itemCount++;
        dst.items[idx] = item;
        dst.updateVisibleRange();

        // The listener ends up as optionsSource's; with an empty source it stays host.form.
        optionsMenu.listener = optionsSource.listener;
      }
    }


    // Example with no rootMenu and three type 1 commands: the first becomes leftItem, the second
    // firstItem, and the third makes addItem build menu holding the first and third.
    for (int i = 0; i < host.commandCount; i++) {
      MenuCommand command = host.commands[i];
      switch (command.type) {
        case 1:
        case 4:
        case 5:
        case 8: {
          addItem(host.commands[i]);
          break;
        }

        // Types 2 and 6 take the right key only from each other; when a type 7 or 3 command holds
        // it, the newcomer goes to addItem.
        case 2:
        case 6: {
          if (firstItem == null) {
            firstItem = host.commands[i];
          } else if (firstItem.type != 7 && firstItem.type != 3) {
            addItem(firstItem);
            firstItem = host.commands[i];
          } else {
            addItem(host.commands[i]);
          }
          break;
        }

        // Type 3 displaces any right key holder except type 7, and the displaced one goes to
        // addItem.
        case 3: {
          if (firstItem == null) {
            MenuCommand command2 = host.commands[i];
            if (firstItem == null) {
              firstItem = command2;
            } else {
              if (optionsMenu == null) {
                optionsMenu = new Menu("Options", "Options", null);
                optionsMenu.append(firstItem);
              }
              optionsMenu.append(command2);
            }
          } else if (firstItem.type != 7) {
            addItem(firstItem);
            firstItem = host.commands[i];
          } else {
            addItem(host.commands[i]);
          }
          break;
        }

        // Type 7 always takes the right key, handing the previous holder to addItem.
        case 7: {
          if (firstItem == null) {
            firstItem = host.commands[i];
          } else {
            addItem(firstItem);
            firstItem = host.commands[i];
          }
          break;
        }

        case 9: {
          addItem(host.commands[i]);
          break;
        }
      }
    }

    // Menus that got no listener from rootMenu report to the host's form.
    if (menu != null && menu.listener == null) {
      menu.listener = host.form;
    }
    host.getItem();
    if (menu != null) {
      menu.setCallback(display);
    }

  }

  /**
   * Fills the left key first, then the right key, then menu. The first overflow moves leftItem
   * into menu and puts optionsCommand on the left key.
   */
  private void addItem(MenuCommand command) {
    if (leftItem == null && leftCommand == null) {
      leftItem = command;
    } else if (firstItem == null && leftCommand == null) {
      firstItem = command;
    } else {
      if (menu == null) {
        menu = new Menu("Options", "Options", null);
        menu.listener = host.form;
        // type 9 commands go to the top of the menu
        if (leftItem.type == 9) {
          // Type 9 commands go to index 0, so a later type 9 lands above an earlier one.
          menu.insert(0, leftItem);
        } else {
          menu.append(leftItem);
        }
        leftCommand = optionsCommand;
        leftItem = null;
      }
      if (command.type == 9) {
        menu.insert(0, command);
      } else {
        menu.append(command);
      }
    }
  }

  /**
   * Returns true when the key was consumed, by an open menu or by a soft key action.
   */
  final boolean handleKey(int keyCode) {
    if (menu != null) {
      Menu root = menu;
      // The deepest open submenu gets the key first.
      while (root.submenu != null) {
        root = root.submenu;
      }
      boolean shown = root.isShown();
      if (root.handleKey(keyCode)) {
        return true;
      }

      // A select key the open menu left unconsumed (its root has no listener, and it has already
      // hidden the chain) runs the selected command on the focused item, and goes no further.
      if (shown && (keyCode == -6 || keyCode == -5)) {
        MenuCommand command = root.getItemCommand(root.selectedIndex);
        if (command != null) {
          Component item = host.getItem();
          if (item != null && item.dispatchCommand(command)) {
            root.hideChain();
            return true;
          }
        }
        return true;
      }
    } else if (optionsMenu != null) {
      Menu root = optionsMenu;
      while (root.submenu != null) {
        root = root.submenu;
      }
      if (root.handleKey(keyCode)) {
        return true;
      }
    }
    switch (keyCode) {
      case -6: {
        // leftCommand holds optionsCommand only once menu exists, so menu.show() has a target.
        if (leftCommand == optionsCommand) {
          menu.show();
        } else if (leftItem == null || host.form == null) {
          // With no command on the left key, the focused item gets the key as -5 instead.
          if (host.getItem() != null) {
            return host.getItem().keyPressed(-5);
          }
          return false;
        } else {
          host.form.onResult(leftItem, display);
        }
        return true;
      }

      // -7 acts on firstItem, or opens the options menu when there is none. When firstItem is the
      // cancel command, it closes any open menus instead of reporting a result.
      case -7: {
        if (firstItem == cancelCommand) {
          if (menu != null) {
            menu.hideChain();
          }
          if (optionsMenu != null) {
            optionsMenu.hideChain();
          }
        } else if (firstItem != null || optionsMenu != null) {
          if (firstItem == null) {
            optionsMenu.show();
          } else if (host.form != null) {
            host.form.onResult(firstItem, display);
          } else {
            return false;
          }
        } else {
          return false;
        }
        return true;
      }

      // Key -10 is swallowed with no action.
      case -10:
        return true;
    }
    return false;
  }

  /**
   * Chooses the two soft key labels: an open menu shows its own select and cancel commands;
   * otherwise the controller's key fields are shown.
   */
  final void paintMenu(Graphics g) {
    if (menu != null) {
      if (menu.isShown()) {
        drawnLeft = menu.getSelectCommand();
        drawnRight = menu.getCancelCommand();
      } else {
        drawnLeft = leftCommand;
        drawnRight = firstItem;
      }
    } else if (optionsMenu != null) {
      if (optionsMenu.isShown()) {
        drawnLeft = optionsMenu.getSelectCommand();
        drawnRight = optionsMenu.getCancelCommand();
      } else {
        drawnLeft = leftItem;
        drawnRight = rightCommand;
      }
    } else {
      drawnLeft = leftItem;
      drawnRight = firstItem;
    }
    // Splash and loading screens get no footer.
    if (!(display instanceof SplashScreen) && !(display instanceof LoadingScreen)) {
      Theme.getInstance().getScreen().paintFooter(g);
    }
    // With neither label set, nothing more is drawn, not even open menus.
    if (drawnLeft != null || drawnRight != null) {
      Theme.getInstance().getScreen().paintSoftKeys(g, drawnLeft, drawnRight);
      Theme.getInstance().getScreen().paintMenus(g,
              (menu != null) && menu.isShown() ? menu : null,
              menu != null && menu.isShown() ? menu.selectedIndex : 0,
              (optionsMenu != null) && optionsMenu.isShown() ? optionsMenu : null,
              (optionsMenu != null) && optionsMenu.isShown() ? optionsMenu.selectedIndex : 0);
    }
  }
}
