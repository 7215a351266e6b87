/*
 * A record holding one name, read from the required "name" string of a JSON object.
 */
package unnamed;

public final class NameEntry
  extends Deserializable
{
  private String name;
  
  public final void load(JsonObject element)
  {
    this.name = element.getRequiredString("name");
  }
  
  public final String getName()
  {
    return this.name;
  }
}
