/*
 * Holds a menu command's label, type and optional JSON action, either built directly or parsed by
 * fromRecord from a record's nested command object.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuCommand
{
	String label;
	Image icon;
	int type;
	private JsonObject action;

	private MenuCommand(String label, String longLabel, Image icon, int type, int priority)
	{
		this.label = label;
		this.icon = null;
		this.type = type;
	}

	public MenuCommand(String label, int type, int priority)
	{
		this.label = label;
		this.type = type;
	}

	public final int getType()
	{
		return type;
	}

	public final String getLabel()
	{
		return label;
	}

	public final JsonObject getAction()
	{
		return action;
	}

	/**
	 * Reads short-label, command-type and priority from the command object and takes its
	 * action.action object as the command's action. A null record, a missing command object or an
	 * exception from any lookup returns null.
	 */
	public static MenuCommand fromRecord(JsonObject rec)
	{
		MenuCommand cmd = null;
		String text = null;
		String longText = null;
		Image icon = null;
		int actionType = 0;
		int priority = 0;

		try
		{
			if ((rec != null) && ((rec = rec.getObject("command")) != null))
			{
				text = rec.getString("short-label");
				actionType = rec.getInt("command-type");
				priority = rec.getInt("priority");
				longText = rec.getString("long-label", "");

				// rec is reused here. If the first getObject returns null, the command ends up with a null
				// action.
				if ((rec = rec.getObject("action")) != null)
				{
					rec = rec.getObject("action");
				}

				cmd = new MenuCommand(text, longText, icon, actionType, priority);
				cmd.action = rec;
			}
		}
		catch (Exception e)
		{
		}

		return cmd;
	}
}
