/*
 * Shows a dialog that always carries the shared Ok command, is painted by the current theme and
 * ends with a move to another view. The constructor adds Ok and passes this dialog, itself a
 * Listener, to setForm. A command result arrives in onResult: Ok is not forwarded, any other
 * command goes to the listener given to setCommandListener, and in every case
 * AppController.showView receives the view from setNextScreen. If setNextScreen was never called,
 * that argument is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogScreen extends Item implements Listener {
	protected String title;
	/**
	 * The field is static, so every dialog shares one Ok instance, and the == checks in
	 * setDefaultCommand, addCommand and onResult compare against that identity.
	 */
	public static final MenuCommand okCommand = new MenuCommand("Ok", 4, 0);
	private View nextScreen;
	private Listener commandListener;

	public DialogScreen(String label) {
		// The label-only form leaves title null until setTitle is called.
		this(label, null, null, null);
	}

	public DialogScreen(String label, String title, Image image, Mode mode) {
		super(label);
		this.title = title;
		super.addCommand(okCommand);
		super.setForm(this);
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setDefaultCommand(MenuCommand command) {
		if (command == null) {
			throw new NullPointerException();
		}
		// Passing Ok itself changes nothing; any other command is added after Ok is re-added.
		if (command != okCommand) {
			super.addCommand(okCommand);
			super.addCommand(command);
		}
	}

	public final void addCommand(MenuCommand command) {
		if (command != okCommand) {
			super.addCommand(command);
			// commandCount is read after the super call, so Ok is added only if that call left the
			// count at zero.
			if (commandCount == 0) {
				super.addCommand(okCommand);
			}
		}
	}

	public final void setCommandListener(Listener commandListener) {
		this.commandListener = commandListener;
	}

	public final void setNextScreen(View nextScreen) {
		this.nextScreen = nextScreen;
	}

	public void paintItem(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip is narrowed to the soft-key bar strip along the bottom, so paintBackground
		// repaints only that strip. The clip is then restored before the dialog body and soft keys
		// are painted.
		g.setClip(0,
						ScreenTransitionCanvas.getScreenHeight() - Theme.getInstance().getScreen().getSoftKeyBarHeight(),
				ScreenTransitionCanvas.getScreenWidth(), Theme.getInstance().getScreen().getSoftKeyBarHeight());
		Theme.getInstance().getScreen().paintBackground(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		Theme.getInstance().getScreen().paintDialog(g,this);
		paintSoftKeys(g);
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	protected final void onKey(int keyCode) {
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerReleased(int x, int y) {
	}

	/**
	 * In wide-screen mode the hit areas sit on the right edge, one footer image wide. For example,
	 * with a 240 px screen and a 40 px image, x must be 200..240: the top footer-height band sends
	 * -7 and the bottom band sends -6. Otherwise y must lie in the footer-height band just above
	 * getSoftKeyY, and x near the left or right soft-key position picks -6 or -7.
	 */
	public final void handleSoftKeys(int x, int y) {
		if (AppController.isWideScreen()) {
			if ((x >= ScreenTransitionCanvas.getScreenWidth() - GameImages.footerLeftImage.getWidth()) && (x <= ScreenTransitionCanvas.getScreenWidth())) {
				if ((y >= 0) && (y <= GameImages.footerLeftImage.getHeight())) {
					handleKey(-7);
				} else if ((y > ScreenTransitionCanvas.getScreenHeight() - GameImages.footerLeftImage.getHeight()) && (y <= ScreenTransitionCanvas.getScreenHeight())) {
					handleKey(-6);
				}
			}
		} else if ((y >= (Theme.getInstance().getScreen().getSoftKeyY() - GameImages.footerLeftImage.getHeight())) && (y <= Theme.getInstance().getScreen().getSoftKeyY())) {
			if ((x >= Theme.getInstance().getScreen().getLeftSoftKeyX()) && (x <= (Theme.getInstance().getScreen().getLeftSoftKeyX() + GameImages.footerLeftImage.getWidth()))) {
				handleKey(-6);
			} else if ((x <= Theme.getInstance().getScreen().getRightSoftKeyX()) && (x >= (Theme.getInstance().getScreen().getRightSoftKeyX() - GameImages.footerLeftImage.getWidth()))) {
				handleKey(-7);
			}
		}
	}

	public final void onResult(MenuCommand command, View screen) {
		if (command == okCommand) {
			System.err.println("dismess command");
		} else if (commandListener != null) {
			commandListener.onResult(command, screen);
		}
		AppController.showView(nextScreen);
	}

	final void setBounds(int x, int y, int screenWidth, int screenHeight) {
		// After the bounds change, the whole app is laid out again.
		super.setBounds(x, y, screenWidth, screenHeight);
		AppController.relayout();
	}

	public final void onDestroy() {
	}
}
