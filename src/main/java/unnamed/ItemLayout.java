package unnamed;

import java.util.Hashtable;

/**
 * Root class to handle different layout types.
 */
public abstract class ItemLayout
{
	/**
	 * Sub-class must call the inherited constructor and use {@link
	 * #addCell(Component, LayoutCell)}
	 * @param owner the list whose items are laid out
	 */
	protected ItemLayout(ItemListScreen owner)
	{
		this.owner = owner;
		// Creates one Bounds for each item the owner holds at construction. Items added later have
		// no entry until addCell, and the getters and setters throw NullPointerException on them.
		cells = new Hashtable(owner.getItemCount());

		for (int i = 0; i < owner.getItemCount(); i++)
		{
			Component component = owner.getItem(i);
			// Hashtable rejects null keys, so a null item throws here. An item that appears twice
			// shares a single entry.
			cells.put(component, new Bounds(this));
		}
	}

	protected ItemListScreen owner;
	
	/**
	 * used to hold a mapping of the component to its cell bound, thus
	 * mapping directly to the cell itself
	 */
	protected Hashtable cells;

	/**
	 * Every layout overrides this method and lays out its cells.
	 * @param left the left edge of the laid-out area
	 * @param top the top edge of the laid-out area
	 * @param width the width of the laid-out area
	 * @param size reference variable for the result: width and total height
	 */
	protected abstract void layoutCells(int left, int top, int width, int[] size);

	/**
	 * The component coordinates
	 * @param component the owner component
	 * @return the X component of the location
	 */
	protected final int getX(Component component)
	{
		Bounds b = (Bounds) cells.get(component);

		return b.left;
	}

	/**
	 * The component coordinates
	 * @param component the owner component
	 * @return the Y component of the location
	 */
	protected final int getY(Component component)
	{
		Bounds b = (Bounds) cells.get(component);

		return b.top;
	}

	/**
	 * The component coordinates
	 * @param component the owner component
	 * @return the width.
	 */
	protected final int getWidth(Component component)
	{
		Bounds b = (Bounds) cells.get(component);

		return b.width;
	}

	/**
	 * The component coordinates
	 * @param component the owner component
	 * @return the height
	 */
	protected final int getHeight(Component component)
	{
		Bounds b = (Bounds) cells.get(component);

		return b.height;
	}

	/**
	 * Used by a layout to register a sub-component that has no bounds yet.
	 * @param cell
	 */
	protected final void addCell(Component component, LayoutCell cell)
	{
		if (!cells.containsKey(component))
		{
			cells.put(component, new Bounds(this));
		}

		cells.get(component);
	}

	/**
	 * This function is to be used by the layout
	 * @param component the holder component
	 * @param left left coordinate
	 * @param top top coordinate
	 */
	protected final void setPosition(Component component, int left, int top)
	{
		// The component must already be registered, either in the constructor or through addCell.
		// Otherwise bounds is null.
		Bounds bounds = (Bounds) cells.get(component);

		bounds.left = left;
		bounds.top = top;
	}

	/**
	 * This function is to be used by the layout
	 * @param component the holder component
	 * @param width width size
	 * @param height height size
	 */
	protected final void setSize(Component component, int width, int height)
	{
		Bounds bounds = (Bounds) cells.get(component);

		bounds.width = width;
		bounds.height = height;
	}
}
