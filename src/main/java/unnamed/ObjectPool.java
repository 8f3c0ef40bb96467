/*
 * Hands out reusable Handle and AutoStartTask objects from two growable arrays. The acquire
 * methods return the cursor's entry and move the cursor to the next free or empty slot, and the
 * release methods reset an entry, mark it free and pull the cursor back if the entry sits lower.
 */
package unnamed;

/**
 * Pools Handle and AutoStartTask objects. Each counter is a cursor to the next object to hand out,
 * and it is always kept on an existing entry.
 */
public final class ObjectPool {

	public final ItemState lock;

	Handle[] slots;
	int count = 0;

	AutoStartTask[] timers;
	int timerCount = 0;
	
	public ObjectPool() {
		new Bucket();
		this.lock = new ItemState();
		this.slots = new Handle[100];
		this.timers = new AutoStartTask[20];
		this.slots[0] = new Handle(this, 0);
		this.count = 0;
		this.timers[0] = new AutoStartTask(this, 0);
		this.timerCount = 0;
	}

	/**
	 * Example: in a fresh pool count is 0, so this returns slots[0], finds slots[1] empty, creates
	 * a Handle there and leaves count at 1; releasing that first Handle sets count back to 0.
	 */
	public final ItemState acquire() {
		Handle element = this.slots[this.count];
		this.count++;
		element.free = false;

		// find free
		int found = -1;
		for (int i = this.count; i < this.slots.length; i++) {
			if (this.slots[i] == null) {
				this.slots[i] = new Handle(this, i);
				found = i;
				break;
			} else if (this.slots[i].free) {
				found = i;
				break;
			}
		}

		// no free, allocate more slots
		if (found == -1) {
			int oldLength = this.slots.length;
			this.growSlots();
			this.slots[oldLength] = new Handle(this, oldLength);
			found = oldLength;
		}

		this.count = found;
		return element;
	}

	void growSlots() {
		Handle[] oldSlots = this.slots;
		this.slots = new Handle[oldSlots.length + 100];
		System.arraycopy(oldSlots, 0, this.slots, 0, oldSlots.length);
	}

	public final void release( ItemState item ) {
		if (item != null) {
			// The index is read from the Handle itself, so the item must come from this pool; an
			// ItemState that is not a Handle makes the cast throw.
			int index = ((Handle) item).index;
			if (index >= 0 && index < this.slots.length) {
				this.slots[index].free = true;
				this.slots[index].reset();
				if (index < this.count) {
					this.count = index;
				}
			}
		}
	}

	public final Bucket acquireTimer() {
		AutoStartTask element = this.timers[this.timerCount];
		// For timers the flag works the other way round: enabled true marks an entry as free, and
		// it is cleared here on hand-out.
		element.enabled = false;
		this.timerCount++;

		// find free
		int found = -1;
		for (int i = this.timerCount; i < this.timers.length; i++) {
			if (this.timers[i] == null) {
				this.timers[i] = new AutoStartTask(this, i);
				found = i;
				break;
			} else if (this.timers[i].enabled) {
				found = i;
				break;
			}
		}

		// no free, allocate more timers
		if (found == -1) {
			int oldLength = this.timers.length;
			this.growTimers();
			this.timers[oldLength] = new AutoStartTask(this, oldLength);
			found = oldLength;
		}

		this.timerCount = found;
		return element;
	}

	void growTimers() {
		AutoStartTask[] oldTimers = this.timers;
		this.timers = new AutoStartTask[oldTimers.length + 20];
		System.arraycopy(oldTimers, 0, this.timers, 0, oldTimers.length);
	}

	public final void releaseTimer( Bucket timer ) {
		if (timer != null) {
			int index = ((AutoStartTask) timer).priority;
			if (index >= 0 && index < this.timers.length) {
				this.timers[index].enabled = true;
				this.timers[index].reset();
				if (index < this.timerCount) {
					this.timerCount = index;
				}
			}
		}
	}

}
