package unnamed;

/**
 * Passed to ItemLayout.addCell, which keeps only a Bounds for the component.
 */
final class LayoutCell {
}
