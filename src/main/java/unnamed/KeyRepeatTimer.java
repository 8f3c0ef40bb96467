/*
 * Scheduled task that repeats a key action for an InputController: startRepeat arms it after a
 * first delay, and each onTimer call runs the callback for the current state on the Scrollable
 * given to start, then sets the next interval. state picks the callback (2 dispatches the key, 4
 * reports its release, 5 repeat-fires) and 0 means idle; stop, cancel and restart reset it.
 */
package unnamed;

public final class KeyRepeatTimer extends ViewHandle implements Cancellable {
  private int delay;
  private int mode;
  private int maxDelay;
  private InputController owner;
  private Scrollable action;
  private int key;
  private int state;
  boolean active;

  KeyRepeatTimer(InputController owner) {
    super(70707);
    this.owner = owner;
  }

  public final void start(Scrollable action) {
    SchedulerThread.cancel(this);
    this.active = false;
    this.action = action;
    this.delay = 500;
    this.mode = 0;
    this.key = 0;
    this.state = 0;
  }

  public final void configure(int delay, int mode) {
    this.delay = delay;
    this.interval = delay;
    this.mode = mode;
  }

  public final void startRepeat(int key, int delay, int maxDelay) {
    if (this.scheduled) {
      SchedulerThread.cancel(this);
    }
    this.active = false;
    // Delays under 10 ms are raised to 10; a maxDelay of 0 or less is stored as -1, meaning no
    // fixed repeat interval.
    this.delay = (delay >= 10) ? delay : 10;
    if (maxDelay > 0) {
      this.maxDelay = (maxDelay >= 10) ? maxDelay : 10;
    } else {
      this.maxDelay = -1;
    }
    this.key = key;
    // Key 0x50001 uses the repeat-fire callback; every other key is dispatched as a key.
    this.state = (key == 0x50001) ? 5 : 2;
    SchedulerThread.schedule(this, this, this.delay);
    this.active = true;
  }

  public final void stop() {
    this.state = 0;
    this.key = 0;
    SchedulerThread.cancel(this);
    this.active = false;
  }

  public final void restart(int key, int maxDelay) {
    this.active = false;
    SchedulerThread.cancel(this);
    this.state = 0;
    // Only a restart for the same key with a positive maxDelay schedules a release callback after
    // maxDelay; any other call forgets the key.
    if ((key == this.key) && (maxDelay > 0)) {
      this.state = 4;
      this.delay = maxDelay;
      SchedulerThread.schedule(this, this, this.delay);
      this.active = true;
    }
    if (this.state == 0) {
      this.key = 0;
    }
  }

  public final void cancel() {
    this.state = 0;
    this.key = 0;
    if (this.scheduled) {
      SchedulerThread.cancel(this);
    }
    this.active = false;
  }

  public final boolean onTimer(int l) {
    int ret;

    if ((this.state != 0) && ((this.key != 0) || (this.state == 1))) {
      ret = -1;
      switch (this.state) {
        case 2:
          ret = this.action.dispatchKey(this.key);
          break;
          
        case 4:
          this.action.onKeyReleased(this.key);
          break;
          
        case 5:
          ret = this.action.repeatFire();
          break;
      }
      // A result of 0 is treated as 1 unless the owner asks to keep repeating.
      if ((ret == 0) && (!this.owner.keepRepeating)) {
        ret = 1;
      }
      if (ret != -1) {
        this.active = true;
        // A fixed maxDelay wins; mode 0 uses a quarter of delay (500 gives 125); mode 2 halves the
        // last interval each tick, e.g. 80, 40, 20, 10. The interval never drops below 10 ms.
        if (this.maxDelay > 0) {
          this.interval = this.maxDelay;
        } else if (this.mode == 0) {
          this.interval = this.delay >> 2;
        } else if (this.mode == 2) {
          this.interval >>= 1;
        }
        if (this.interval < 10) {
          this.interval = 10;
        }
      } else {
        this.active = false;
        this.key = 0;
      }
      if (ret == 1) {
        return true;
      } else {
        return false;
      }
    }
    this.active = false;
    return false;
  }
}
