package unnamed;

/**
 * Kind of a dialog. Only the default kind is used.
 */
public final class Mode
{
    public static final Mode DEFAULT = new Mode();

    private Mode()
    {
    }
}
