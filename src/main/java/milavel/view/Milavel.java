/*
 * Application entry point. The constructor loads images and the text resource. initialForm loads
 * the background, switches to Arabic and opens the splash screen. loopFinished shuts the app down.
 */
package milavel.view;

import com.telvetor.util.Application;
import com.telvetor.util.Localizer;

import javax.microedition.io.PushRegistry;

import unnamed.View;
import unnamed.GameImages;
import unnamed.Preferences;
import unnamed.SingletonView;
import unnamed.UiConstants;

/**
* Main midlet class
*/
public class Milavel extends Application {

   
    public Milavel() {
        GameImages.loadImages();
        Localizer.init("text.res");
    }
    
    public View initialForm() {
        GameImages.loadBackground();
        Localizer.setLanguage("ar");
        return new SplashScreen();
    }

    public void sizeChanged(int width, int height) {
    }

    public void loopFinished() {
        Preferences.getInstance().saveRecords();
        SingletonView.getInstance().stop();
        // Registered push connections are removed only when a user code has been saved.
        if (UiConstants.savedUserCode != null) {
            String[] connections = PushRegistry.listConnections(false);

            if ((connections != null) && (connections.length > 0)) {
                for (int i = 0; i < connections.length; i++) {
                    PushRegistry.unregisterConnection(connections[i]);
                }
            }
        }

        // Runs only after preferences are saved and the view is stopped.
        notifyDestroyed();
        destroyApp(true);
    }

    public boolean callGCWhenSwitch() {
        return true;
    }
}
