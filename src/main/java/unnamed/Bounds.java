package unnamed;

/**
 * All four values start at zero.
 */
final class Bounds {
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    
    Bounds(ItemLayout itemLayout) {
        super();
    }
}
