package unnamed;

/**
 * Base class of the choice components.
 */
public abstract class Component3 extends Component
{
	Component3(String label) {
		super(label);
	}
}
