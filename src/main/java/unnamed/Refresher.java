package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Calls run() of every registered Runnable on its own Timer about every 100 ms, for animation,
 * cursor blinking and polling. A Throwable from one of them is printed and the others still run.
 */
public final class Refresher extends TimerTask {
    public final static Refresher instance = new Refresher();

    private Vector clients = new Vector();

    private Refresher() {
        new Timer().schedule(this, 100, 100);
    }

    public final void register(Runnable client) {
        synchronized (clients) {
            clients.addElement(client);
        }
    }

    public final void unregister(Runnable client) {
        clients.removeElement(client);
    }

    public final void run() {
        Runnable[] current;
        // Run outside the lock, so a slow client (a poll) never blocks register/unregister.
        synchronized (clients) {
            current = new Runnable[clients.size()];
            clients.copyInto(current);
        }
        for (int i = 0; i < current.length; i++) {
            try {
                current[i].run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
