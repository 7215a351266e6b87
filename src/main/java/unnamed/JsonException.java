package unnamed;

/**
 * Thrown when JSON text cannot be parsed or a required value is missing.
 */
public class JsonException extends RuntimeException
{
	public JsonException(String message)
	{
		super(message);
	}
}
