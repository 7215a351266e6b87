package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of the components that paint their own content, with the origin at the component's
 * top left corner. Left and right keys traverse inside the component.
 */
public abstract class BaseWidget extends Component
{
	BaseWidget(String label) {
		super(label);
	}

	protected abstract int computeWidth();

	protected abstract int computeHeight();

	protected abstract void paintContent(Graphics g, int width, int height);

	public int getPreferredHeight() {
		return computeHeight();
	}

	void paint(Graphics g, int x, int y, int width, int height, boolean hasFocus) {
		g.translate(x, y);
		paintContent(g, width, height);
		g.translate(-x, -y);
	}

	boolean keyPressed(int keyCode) {
		if ((keyCode == -3) || (keyCode == -4)) {
			return traverse(keyCode, 0, 0, null);
		}
		return super.keyPressed(keyCode);
	}
}
