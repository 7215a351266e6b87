package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoadingTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.register();
    }

    static void awaitTwo(Stack banners) throws Exception {
        for (int i = 0; i < 100 && banners.size() != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, banners.size());
    }

    /** Answers the question with its first answer; returns the view of the loading screen. */
    static Object answer() throws Exception {
        Emulator.press(-2);
        Emulator.press(-5);
        return Emulator.field(Emulator.waitFor("LoadingScreen"), "view");
    }

    /**
     * Banners (request -2) are kept two ahead; the loading screen shows the next one, or the blank
     * form when none is left, until the right soft key cancels and shows the question again; a
     * failed answer gives the alert, after which the question takes the answer again.
     */
    @Test
    public void loadingScreenShowsBannersUntilCancelledOrFailed() throws Exception {
        Stack banners = (Stack) Emulator.field(Emulator.call("unnamed.BannerManager", "getInstance"), "banners");
        awaitTwo(banners);
        Object used = banners.peek();
        Emulator.choose(0);
        Object question = PlayTest.next(null, "ItemListScreen");
        awaitTwo(banners);
        assertFalse(banners.contains(used));
        String port = System.getProperty("http.proxyPort");
        List<Socket> held = new Vector<>();
        try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and never answers
            new Thread(() -> {
                try {
                    while (true) held.add(silent.accept());
                } catch (Exception e) {
                }
            }).start();
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            for (int i = 0; i < 2; i++) { // the two banners ahead, cancelled
                used = banners.peek();
                assertSame(used, answer());
                Emulator.press(-7);
                assertSame(question, Emulator.waitFor("ItemListScreen"));
            }
            assertSame(Emulator.type("unnamed.GameImages").getField("splashImage").get(null),
                    Emulator.field(PlayTest.item(answer(), 0), "image")); // none left: the blank form
            silent.close(); // the connection's own retry is refused too
            for (Socket s : held) s.close();
            assertEquals(Emulator.text("ID_ERROR"), Emulator.field(Emulator.waitFor("DialogScreen"), "title"));
            Emulator.press(-7); // its right OK
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertSame(question, Emulator.waitFor("ItemListScreen"));
        Emulator.press(-2);
        Emulator.press(-5);
        PlayTest.next(null, "ChoiceList");
    }

    /** A request with no parameters to post (all in its URL) is sent once and answered. */
    @Test
    public void requestWithoutParametersIsAnswered() throws Exception {
        Object request = Emulator.type("unnamed.Event").getConstructors()[0].newInstance("http://portal.example/m/?code=-2",
                Emulator.call("unnamed.BannerManager", "getInstance"), null, -2, false);
        Object worker = Emulator.type("unnamed.HttpRequestWorker").newInstance();
        try {
            assertNotNull(Emulator.call(worker, "sendHttpRequest", request));
            assertEquals(200, Emulator.field(request, "status"));
        } finally {
            Emulator.call(worker, "stop");
        }
    }

    /** However long it shows, the loading screen reports its start once; a fling is taken. */
    @Test
    public void loadingScreenStartsOnceAndTakesAFling() throws Exception {
        Class type = Emulator.type("milavel.view.ConnectionListener");
        int[] starts = {0};
        Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            starts[0] += method.getName().equals("onStart") ? 1 : 0;
            return null;
        });
        Object screen = Emulator.type("milavel.view.LoadingScreen").getConstructors()[0].newInstance(listener, null);
        Emulator.call(screen, "onActivate");
        for (int i = 0; i < 3; i++) {
            Emulator.call(screen, "onTick", 1500L);
        }
        assertEquals(1, starts[0]);
        Emulator.call(screen, "onFling", 0, 40);
    }
}
