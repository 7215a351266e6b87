package unnamed;

/**
 * All four edges start at zero.
 */
final class Bounds {
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
    
    Bounds(ItemLayout itemLayout) {
        super();
    }
}
