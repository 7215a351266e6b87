package com.telvetor.util;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.AppDelegate;
import unnamed.Theme;

/**
 * Base midlet. It sets up the viewport at the display's full size and the theme, shows the
 * initial form and starts the frame loop; when the loop ends, loopFinished is called.
 */
public abstract class Application extends MIDlet implements AppDelegate {

	private static Application instance;

	public Application() {
		instance = this;
		Canvas probe = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		probe.setFullScreenMode(true);
		AppController.create(probe.getWidth(), probe.getHeight());
		Theme.getInstance();
	}

	public static Application getInstance() {
		return instance;
	}

	protected void startApp() {
		if (!AppController.isStarted()) {
			AppController.showView(initialForm());
			AppController.start();
		}
		AppController.showViewport();
	}

	protected void pauseApp() {
	}

	/**
	 * Ends the frame loop, if it still runs.
	 */
	protected void destroyApp(boolean unconditional) {
		AppController.stop();
	}
}
