package unnamed;

/**
 * Base of the records read from the server's JSON replies.
 */
public abstract class Deserializable
{
}
