/*
 * A single shared Observable: notifySettings marks it changed and passes the flag to each
 * registered observer.
 */
package in.dalvidex.justremind;

import java.util.Observable;

public class Notifier extends Observable {

    private static Notifier instance = new Notifier();

    private Notifier() {
    }

    public static Notifier getInstance() {
	return instance;
    }

    public void notifySettings(boolean isDefault) {
	setChanged();
	notifyObservers(isDefault);
    }
}
