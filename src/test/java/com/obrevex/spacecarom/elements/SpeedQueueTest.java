package com.obrevex.spacecarom.elements;

import static org.junit.Assert.assertEquals;

import com.obrevex.library.util.ScriptReader;

import org.junit.Test;

public class SpeedQueueTest {
	@Test
	public void twentyTargetsAreTimedFromTheOldestKept() {
		SpeedQueue queue = new SpeedQueue();
		for (int i = 1; i < 20; ++i) {
			assertEquals(0.0, queue.lightTarget(i * 2.0), 0); // fewer than 20: no time yet
		}
		assertEquals(40.0, queue.lightTarget(40.0), 1e-9); // the 20th, timed from the reset
		assertEquals(41.0 - 2.0, queue.lightTarget(41.0), 1e-9);
		queue.unlightTarget(); // that one went out again: 20 kept, none to time
		assertEquals(0.0, queue.lightTarget(42.0), 0);
		// saved and read back, the same targets count
		ScriptReader reader = new ScriptReader(queue.toString());
		reader.getNextLine();
		SpeedQueue restored = new SpeedQueue();
		restored.fromScriptReader(reader);
		assertEquals(50.0 - 4.0, restored.getTime(50.0), 1e-4);
		assertEquals(50.0 - 4.0, restored.lightTarget(50.0), 1e-4);
	}
}
