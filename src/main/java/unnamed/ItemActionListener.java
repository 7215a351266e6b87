/*
 * Receives the menu command chosen on a component, together with that component.
 */
package unnamed;

public abstract interface ItemActionListener
{
  public abstract void onItemCommand(MenuCommand command, Component item);
}
