package com.ralmetix.craps.states;

import com.ralmetix.craps.command.ICommand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Contains commands that should be executed in the update loop.
 * Commands may be added from other threads.
 * 
 */
public class CommandsAppState extends BaseAppState {

	/**
	 * Guards the list because commands can be added from threads other than the update loop.
	 */
	private final Lock lock = new ReentrantLock();

	private final List<ICommand> commands = new ArrayList<ICommand>();

	public void addCommand(ICommand command) {
		lock.lock();
		try {
			commands.add(command);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void update(float tpf) {
		// Runs at most one command per frame, oldest first. It executes outside the lock so adding
		// threads are not held up.
		if (!commands.isEmpty()) {
			ICommand command = pullCommand();
			command.execute(app);
		}
	}

	private ICommand pullCommand() {
		lock.lock();
		try {
			return commands.remove(0);
		} finally {
			lock.unlock();
		}
	}

}
