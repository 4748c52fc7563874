package com.zenriza.ui.common.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tells the parts of the application that listen when repositories were refreshed or session
 * reports were created.
 */
public class NotificationManager {

	private static final NotificationManager INSTANCE = new NotificationManager();

	/**
	 * Copy-on-write lists let listeners be added while a notification runs. A listener added
	 * during a loop is not called by that loop.
	 */
	private final List<Consumer<Boolean>> repositoryRefreshListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<String>> criteriaCreationListeners = new CopyOnWriteArrayList<>();

	public static NotificationManager getInstance() {
		return INSTANCE;
	}

	public void addEERepositoryRefreshListener(Consumer<Boolean> listener) {
		repositoryRefreshListeners.add(listener);
	}

	public void addCriteriaCreationListener(Consumer<String> listener) {
		criteriaCreationListeners.add(listener);
	}

	public void notifyEERepositoryRefreshListeners(boolean refresh) {
		// Listeners run on the caller's thread in the order they were added. An exception from one
		// stops the rest. There is no removal, so listeners stay for the manager's life.
		for (Consumer<Boolean> listener : repositoryRefreshListeners) {
			listener.accept(refresh);
		}
	}

	/**
	 * @param access the name of the access (public or private) whose reports were created
	 */
	public void notifyCriteriaCreationListeners(String access) {
		for (Consumer<String> listener : criteriaCreationListeners) {
			listener.accept(access);
		}
	}
}
