package unnamed;

/**
 * Base class of the choice components.
 */
public abstract class ChoiceComponent extends Component
{
	ChoiceComponent(String label) {
		super(label);
	}
}
