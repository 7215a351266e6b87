/*
 * A record of a name and a score, both read as required strings from a JSON object; the score
 * stays a string.
 */
package unnamed;

public final class ScoreEntry
  extends Deserializable
{
  private String name;
  private String score;
  
  public final void load(JsonObject element)
  {
    this.name = element.getRequiredString("name");
    this.score = element.getRequiredString("score");
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  public final String getScore()
  {
    return this.score;
  }
}
