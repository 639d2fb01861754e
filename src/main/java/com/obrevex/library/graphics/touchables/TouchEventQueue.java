/*
 * Buffers touch events in a ring of 20 preallocated objects, so no event objects are allocated
 * while queueing. Both methods synchronize on the queue, so adding and draining may run on
 * different threads. When the queue is full the oldest unread event is dropped. getTouchEvent
 * returns the pooled object itself, so read its fields before later adds can reuse that slot.
 */
package com.obrevex.library.graphics.touchables;

public class TouchEventQueue {
  public enum TouchEventType {
    DOWN, DRAG, UP
  }

  public class TouchEvent {
    public TouchEventType type;
    public int id;
    public long time;
    public float fromx;
    public float fromy;
    public float tox, toy;

    public TouchEvent(TouchEventType type, int id, long time, float fromx,
        float fromy, float tox, float toy) {
      this.type = type;
      this.id = id;
      this.time = time;
      this.fromx = fromx;
      this.fromy = fromy;
      this.tox = tox;
      this.toy = toy;
    }

    public TouchEvent() {
      this(TouchEventType.DOWN, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f);
    }
  }

  private static final int MAX_EVENT_QUEUE_SIZE = 20;

  private int startIndex;
  private int numEvents;
  private int thisIndex;

  private TouchEvent[] events = new TouchEvent[MAX_EVENT_QUEUE_SIZE];

  public TouchEventQueue() {
    for (int i = 0; i < MAX_EVENT_QUEUE_SIZE; ++i) {
      events[i] = new TouchEvent();
    }

    startIndex = 0;
    numEvents = 0;
  }

  public synchronized void addTouchEvent(TouchEventType type, int id, long time,
      float fromx, float fromy, float tox, float toy) {
    if (numEvents == MAX_EVENT_QUEUE_SIZE) {
      // Full: the oldest unread event gives way to the new one.
      startIndex = (startIndex + 1) % MAX_EVENT_QUEUE_SIZE;
      --numEvents;
    }
    // The next free slot sits numEvents past startIndex, wrapping: a start of 18 with 5 queued
    // writes slot 3.
    thisIndex = (startIndex + numEvents) % MAX_EVENT_QUEUE_SIZE;

    events[thisIndex].type = type;
    events[thisIndex].id = id;
    events[thisIndex].time = time;
    events[thisIndex].fromx = fromx;
    events[thisIndex].fromy = fromy;
    events[thisIndex].tox = tox;
    events[thisIndex].toy = toy;

    ++numEvents;
  }

  public synchronized TouchEvent getTouchEvent() {
    if (numEvents == 0) {
      return null;
    } else {
      // startIndex moves past the returned slot, wrapping from 19 to 0.
      thisIndex = startIndex;
      ++startIndex;
      if (startIndex >= MAX_EVENT_QUEUE_SIZE)
        startIndex = 0;
      --numEvents;

      return events[thisIndex];
    }
  }
}
