/*
 * Turns a token into a route segment by tracing the edges it names, filling the segment's index
 * list with the traced item ids and its entry list with text, number, distance and code rows.
 * computeResult drives everything: it traces a head EdgeFollower, may chain and merge further
 * followers, copies every dirty follower's visited path into the segment, then appends entries
 * chosen by the bits of its mode argument, using helpers that read name atoms from the store's
 * records. showMessage must run first, because it sets the store, the id list and the label that
 * later calls read. Objects borrowed from the static shared pool during a call are all handed back
 * by releaseBuffers before computeResult returns.
 */
package unnamed;

// Turns a traced chain of edge followers into the index list and the entry
// list of a route segment.

public final class LineLayouter implements NetworkListener {

    /**
     * Reused id list that assignSlots clears and then fills with the ids that become slots; it is
     * created by showMessage, so assignSlots needs showMessage to have run.
     */
    private IntList pathIds;
    /**
     * Static, so every instance borrows followers, buckets and timers from the same pool;
     * releaseBuffers marks all of them free again at the end of each computeResult.
     */
    private static ObjectPool sharedWork = new ObjectPool();
    /**
     * Static scratch that holds names and codes while a segment is filled; it is reset before each
     * capture, so it carries nothing from one follower to the next.
     */
    private static ScratchState sharedState;
    /**
     * Store behind every lookup; it is null until showMessage runs, and computeResult then fails
     * on the isLocked call, which the catch turns into result -1.
     */
    private MapDataStore tables;
    /**
     * Whether the distance entries of emitAnnotations have been written; emitAnnotations resets
     * it, so they appear at most once per call.
     */
    private boolean sawHeader = false;
    /**
     * Set once a measured entry has been written in emitAnnotations, so a later follower knows
     * there is an earlier row it may refine.
     */
    private boolean hadPrefix = false;
    /**
     * Running sum of baseRef minus leftBound over the followers seen so far in emitAnnotations,
     * compared with the distance limits there.
     */
    private int accumulatedWidth = 0;
    /**
     * Passed to every trace call; showMessage sets it to false and no shown code sets it to true.
     */
    private boolean fast;
    /**
     * Language code compared with "enus" when emitAnnotations picks a distance limit, so it must
     * be set by showMessage before entries are built.
     */
    private String label = null;
    /**
     * In-out value for trace, carried in a one-element array and read back after each call;
     * getDirectionCode and fillRow also receive it.
     */
    private int cursor;

    static {
        new ObjectPool();
        // The only assignment of sharedState, so every instance writes into this one object.
        sharedState = new ScratchState();
        new ScratchState();
    }

    /**
     * Starts a new document: keeps the store and label, gives the instance a fresh id list and
     * sets the cursor to 1, before any computeResult call.
     */
    public final void showMessage(MapDataStore store, boolean flag, String s) {
        tables = store;
        pathIds = new IntList();
        fast = false;
        cursor = 1;
        label = s;
    }

    public final void setMode(int factor) {
        // Integer division on static parameters affects all instances; each call divides the
        // unscaled widths. Factor 3 turns 100 into 33, and factor 0 throws ArithmeticException.
        Params.baseWidth = Params.widths[0] / factor;
        Params.minWidth = Params.widths[1] / factor;
        Params.maxWidth = Params.widths[2] / factor;
        Params.bonusWidth = Params.widths[3] / factor;
    }

    /**
     * True when the token is of type 1 or 4 and its kind appears among the segment's first count
     * indices. For a match at the last index with a limit other than -1, the token position must
     * also be below that limit. Example: indices {7, 8, 9}, count 3, limit 50: kind 8 gives true,
     * kind 9 at position 60 gives false, kind 9 at position 40 gives true.
     */
    public final boolean checkAccess(Token token, Segment segment) {
        boolean flag = false;
        if (isSimpleKind(token))
            for (int i = 0; i < segment.count; i++)
                if (token.kind == segment.indices[i]) {
                    if (i == segment.count - 1 && segment.limit != -1) {
                        if (token.position < segment.limit)
                            return true;
                    } else {
                        return true;
                    }
                }
        return flag;
    }

    /**
     * Returns 1 when the head trace gives 1 or -4, -4 when it gives -2, -3 for any other trace
     * result, -2 for token types other than 1 and 4, and -1 when anything throws. flag1 allows
     * chaining; flag picks codes and limits in the entry builders; the bits of i choose which
     * entry kinds are written.
     */
    public final int computeResult(Token token, Segment first, Segment segment, boolean flag, boolean flag1, int i) {
        int result;
        try {
            if (isSimpleKind(token)) {
                ObjectPool pool = sharedWork;
                ScratchState state = sharedState;
                // Decides which turn type, 14 or 15, may merge below, and is passed on to
                // getDirectionCode.
                boolean leftHand = tables.isLocked();
                EdgeFollower head = new EdgeFollower(pool, tables);
                EdgeFollower current = head;
                int k = -1;
                // A one-element array lets trace hand back the updated cursor as well as its
                // status.
                int ai[] = new int[1];
                ai[0] = cursor;
                // The head starts at the token's own kind and position with no span limit; later
                // followers start at position 0 with a bounded span.
                int j = head.trace(token.kind, token.position, Integer.MAX_VALUE, fast, ai);
                cursor = ai[0];
                // A head result of -4 fills the segment from the head alone and skips chaining and
                // all other entry building.
                if (j == -4)
                    fillSingleCandidate(segment, head, pool, state);
                else if (j == 1) {
                    // Running number of indices to write; it starts at the head's path length and
                    // grows with each successful chained trace.
                    int total = head.visitedPath.count;
                    // Counts unmerged followers in the chain; a merge folds into the previous
                    // follower without raising it, and the loop stops when it reaches
                    // Params.maxSteps.
                    int l = 1;
                    // Chaining runs only when flag1 is set and the head's state is not 5; state 5
                    // also ends the loop below.
                    if (flag1 && head.state != 5) {
                        boolean firstStep = true;
                        boolean traced;
                        do {
                            EdgeFollower previous = current;
                            // Each new follower starts from the item on the current follower's
                            // right edge.
                            int nextId = current.rightEdge.itemId;
                            int span;
                            // Span by step limit: 1 or 2 short, 3 or 4 medium, anything else long;
                            // steep followers add bonusWidth, and every step after the first keeps
                            // two thirds. Example: a medium span of 300 on a later step becomes
                            // 300 * 2 / 3 = 200.
                            if (current.stepLimit == 1 || current.stepLimit == 2)
                                span = Params.shortSpan;
                            else if (current.stepLimit == 3 || current.stepLimit == 4)
                                span = Params.mediumSpan;
                            else
                                span = Params.longSpan;
                            if (Helpers.isSteep(current))
                                span += Params.bonusWidth;
                            if (!firstStep)
                                span = span * 2 / 3;
                            // The child is linked before it is traced, so it stays in the chain
                            // even when trace does not return 1; later walks stop at the first
                            // follower that is not dirty.
                            current.child = new EdgeFollower(pool, tables);
                            current = current.child;
                            // Chained traces start from tables.getSize() rather than the current
                            // cursor, and the cursor takes whatever trace leaves in the array.
                            ai[0] = tables.getSize();
                            // k holds the last chained result; it stays -1 when no chaining ran,
                            // which leads to the normal fill below.
                            k = current.trace(nextId, 0, span, fast, ai);
                            cursor = ai[0];
                            traced = k == 1;
                            if (traced) {
                                total += current.visitedPath.count;
                                int limit;
                                // Allowed drop in leftBound, taken from the smaller step limit of
                                // the pair: 35 for 1 or 2, 30 for 3 or 4, 25 otherwise. Example:
                                // step limits 4 and 3 give 30, so leftBounds 100 and 80 (drop 20)
                                // pass.
                                switch (Math.min(current.stepLimit, previous.stepLimit)) {
                                    case 1:
                                        limit = 35;
                                        break;

                                    case 2:
                                        limit = 35;
                                        break;

                                    case 3:
                                        limit = 30;
                                        break;

                                    case 4:
                                        limit = 30;
                                        break;

                                    case 5:
                                        limit = 25;
                                        break;

                                    default:
                                        limit = 25;
                                        break;
                                }
                                // The two best angles must add up to a straight line within
                                // Params.angleTolerance; 90 and 95 give 185, accepted when the
                                // tolerance is at least 5.
                                int angle = (previous.bestAngle + current.bestAngle) % 360;
                                // the new follower continues the previous one along the same line
                                boolean mergeable = false;
                                // Merging needs all of these: both states 1 or 3, equal turn
                                // types, turn type 14 when leftHand or 15 when not, a leftBound
                                // drop below the limit, both followers dirty, the angle test, and
                                // current.target at least its baseRef.
                                if ((previous.state == 1 || previous.state == 3) && (current.state == 1 || current.state == 3) && previous.turnType == current.turnType && (previous.turnType == 14 && leftHand || previous.turnType == 15 && !leftHand) && previous.leftBound - current.leftBound < limit && previous.dirty && current.dirty && angle >= 180 - Params.angleTolerance && angle <= 180 + Params.angleTolerance && current.target >= current.baseRef)
                                    mergeable = true;
                                if (mergeable) {
                                    // Current's edges and visited ids move into previous and
                                    // current is emptied; total already counts those ids, and they
                                    // are still written because they now sit in previous.
                                    current.pathEdges.copyTo(previous.pathEdges);
                                    current.rightEdge.copyTo(previous.rightEdge);
                                    current.pathEdges.clear();
                                    current.rightEdge.reset();
                                    current.leftEdge.reset();
                                    current.visitedPath.copyTo(previous.visitedPath);
                                    current.visitedPath.clear();
                                    int previousKind = previous.kind;
                                    int currentKind = current.kind;
                                    // Merged kind: a previous kind of 1 or 2 gives 1 or 2, a
                                    // previous kind of 3 or 4 gives 3 or 4, by whether the current
                                    // kind is 1 or 3 versus 2 or 4. Example: previous 2 and
                                    // current 3 give 1; any other pairing leaves 1.
                                    int kind = 1;
                                    if (previousKind == 2 || previousKind == 1) {
                                        if (currentKind == 1 || currentKind == 3)
                                            kind = 1;
                                        else if (currentKind == 2 || currentKind == 4)
                                            kind = 2;
                                    } else if (previousKind == 4 || previousKind == 3) {
                                        if (currentKind == 1 || currentKind == 3)
                                            kind = 3;
                                        else if (currentKind == 2 || currentKind == 4)
                                            kind = 4;
                                    }
                                    previous.kind = kind;
                                    // Turn type 16 marks a merged follower; emitAnnotations will
                                    // not write a partial distance row for it.
                                    previous.turnType = 16;
                                    // The merged follower keeps the smaller step limit and the
                                    // larger maxAngle and priority, takes current's rightBound,
                                    // and its target falls back to its own baseRef.
                                    previous.stepLimit = current.stepLimit >= previous.stepLimit ? previous.stepLimit : current.stepLimit;
                                    previous.maxAngle = current.maxAngle <= previous.maxAngle ? previous.maxAngle : current.maxAngle;
                                    previous.rightBound = current.rightBound;
                                    previous.target = previous.baseRef;
                                    previous.priority = current.priority <= previous.priority ? previous.priority : current.priority;
                                    // The timer record is borrowed only for this lookup; the side
                                    // flag is recomputed only when the wall record for the left
                                    // edge is found.
                                    Bucket record = pool.acquireTimer();
                                    if (previous.walls.findRecord(previous.leftEdge.itemId, record) == 1)
                                        previous.setSideFlag(previous.leftEdge, record, previous.rightEdge);
                                    pool.releaseTimer(record);
                                    // Previous takes over current's child and becomes current
                                    // again, so the next round extends the merged follower.
                                    previous.child = current.child;
                                    previous.dirty |= current.dirty;
                                    previous.flagged |= current.flagged;
                                    current = previous;
                                } else {
                                    l++;
                                }
                            }
                            firstStep = false;
                        } while (traced && l < Params.maxSteps && current.state != 5);
                    }
                    // A chained result of -4 throws away the chain and fills the segment from the
                    // head alone.
                    if (k == -4) {
                        fillSingleCandidate(segment, head, pool, state);
                    } else {
                        // last becomes the final follower in the leading run of dirty followers;
                        // if the head is not dirty it stays the head.
                        EdgeFollower last = head;
                        for (EdgeFollower node = head; node != null && node.dirty; node = node.child)
                            if (node.child == null || !node.child.dirty)
                                last = node;

                        // Unless the last follower is in state 5, the steps counted past it with
                        // bonusWidth (steep) or costB are added to total, which sizes the index
                        // array and becomes the segment count.
                        if (last.state != 5) {
                            if (Helpers.isSteep(last))
                                total += last.countSteps(Params.bonusWidth, l);
                            else
                                total += last.countSteps(Params.costB, l);
                        }
                        // The index array only grows; count is set to total even when the old
                        // array is longer.
                        if (segment.indices.length < total)
                            segment.indices = new int[total];
                        segment.count = total;
                        int index = 0;
                        // Visited ids are written in chain order, head first, stopping at the
                        // first follower that is not dirty.
                        for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
                            for (int n = 0; n < node.visitedPath.count; n++) {
                                segment.indices[index] = node.visitedPath.items[n];
                                index++;
                            }

                        }

                        // checkAccess compares token positions against this limit when the token
                        // matches the last index.
                        segment.limit = last.stepOffset;
                        // Asking for index 6 leaves at least seven entries; an array of length 3
                        // grows to 11.
                        ensureCapacity(segment, 6);
                        int entry = 0;
                        // Bit 4 writes entry 0 with flags 4, the head's slot buffer and an anchor
                        // of the head's baseRef raised to at least Params.minTarget.
                        if ((i & 4) != 0 && head != null && head.dirty) {
                            ensureCapacity(segment, 1);
                            segment.entries[0].flags = 4;
                            assignSlots(head, segment.entries[0].buffer, pool);
                            int width = head.baseRef;
                            if (width < Params.minTarget)
                                width = Params.minTarget;
                            segment.entries[0].anchor = width;
                            entry++;
                            segment.entryCount++;
                        }
                        // Bit 8 writes one number entry per dirty follower with its direction
                        // code; only followers in state 2 pass their turn type, the rest pass -1.
                        if ((i & 8) != 0) {
                            for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
                                int code = node.getDirectionCode(leftHand, cursor);
                                ensureCapacity(segment, entry + 1);
                                int width = node.baseRef;
                                if (width < Params.minTarget)
                                    width = Params.minTarget;
                                addNumberEntry(segment, code, width, entry, node.state == 2 ? node.turnType : -1);
                                entry++;
                            }

                        }
                        // emitAnnotations continues at the next free entry index and returns the
                        // index after its last entry.
                        entry = emitAnnotations(head, i, segment, pool, state, flag, entry);
                        // Distance rows run from the head's baseRef to the rightBound of the last
                        // dirty follower, 800 less when that follower is in state 4.
                        if (Flags.enabled && (i & 2) != 0 && head.visitedPath.count > 0) {
                            EdgeFollower tail;
                            for (tail = head; tail.child != null && tail.child.dirty;)
                                tail = tail.child;

                            int end = tail.rightBound;
                            if (tail.state == 4)
                                end -= 800;
                            entry = addPairEntries(head.baseRef, end, head.baseRef, segment, entry, flag);
                        }
                        // Bit 0x20 writes one flags-32 entry for the first follower in state 5
                        // only, anchored at its leftBound raised to Params.minTarget.
                        if ((i & 0x20) != 0) {
                            for (EdgeFollower node = head; node != null && node.dirty; node = node.child)
                                if (node.state == 5) {
                                    int bound = node.leftBound;
                                    ensureCapacity(segment, entry + 1);
                                    segment.entries[entry].flags = 32;
                                    segment.entries[entry].anchor = bound < Params.minTarget ? Params.minTarget : bound;
                                    entry++;
                                    segment.entryCount++;
                                    break;
                                }

                        }
                        // Segment end is the head's leftBound, plus half the mean neighbour width
                        // from averageWidth when the head state is 1 or 3.
                        if (head.state != 1 && head.state != 3) {
                            segment.end = head.leftBound;
                        } else {
                            int extra = averageWidth(head.leftEdge);
                            segment.end = head.leftBound + extra;
                        }
                        segment.base = head.baseRef;
                        // codes receives the left edge id of each dirty follower in chain order.
                        int n = 0;
                        for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
                            segment.codes[n] = node.leftEdge.itemId;
                            n++;
                        }

                    }
                }
                // Result codes are set only after the segment has been filled; a thrown error
                // anywhere above skips straight to -1.
                if (j == 1 || j == -4)
                    result = 1;
                else if (j == -2)
                    result = -4;
                else
                    result = -3;
                releaseBuffers(head, pool);
            } else {
                result = -2;
            }
        } catch (Throwable throwable) {
            result = -1;
        }
        return result;
    }

    /**
     * Returns the head follower, then marks every pooled handle and timer free again, resets them
     * and zeroes both counts, making sure slot 0 and timer 0 exist for the next call.
     */
    private static void releaseBuffers(EdgeFollower follower, ObjectPool pool) {
        follower.release();
        for (int i = 0; i < pool.slots.length; i++)
            if (pool.slots[i] != null && !pool.slots[i].free) {
                pool.slots[i].free = true;
                pool.slots[i].reset();
            }

        if (pool.slots.length < 0)
            pool.growSlots();
        if (pool.slots[0] == null)
            pool.slots[0] = new Handle(pool, 0);
        pool.count = 0;
        for (int j = 0; j < pool.timers.length; j++)
            if (pool.timers[j] != null && !pool.timers[j].enabled) {
                pool.timers[j].enabled = true;
                pool.timers[j].reset();
            }

        if (pool.timers.length < 0)
            pool.growTimers();
        if (pool.timers[0] == null)
            pool.timers[0] = new AutoStartTask(pool, 0);
        pool.timerCount = 0;
    }

    /**
     * Fills the segment from one follower: ready flag, end at leftBound and a copy of its visited
     * ids. With more than one id, the first id's image supplies the level and the last id names
     * the record; with a single id, lastId stays 0 and level -1. A text entry goes to index 0 when
     * the record is found, and the number entry takes the next index, 1 or 0. An empty path writes
     * no entries.
     */
    private void fillSingleCandidate(Segment segment, EdgeFollower follower, ObjectPool pool, ScratchState state) {
        segment.ready = true;
        segment.end = follower.leftBound;
        int count = follower.visitedPath.count;
        segment.count = count;
        if (count > 0) {
            if (segment.indices.length < count)
                segment.indices = new int[count];
            for (int i = 0; i < count; i++)
                segment.indices[i] = follower.visitedPath.items[i];

            int lastId = 0;
            int level = -1;
            if (follower.visitedPath.count > 1) {
                int firstId = follower.visitedPath.items[0];
                lastId = follower.visitedPath.items[follower.visitedPath.count - 1];
                ItemState bucket = pool.acquire();
                if (tables.indexImage(firstId, bucket) == 1) {
                    level = bucket.level;
                }
                pool.release(bucket);
            }
            int entry = 0;
            Bucket record = pool.acquireTimer();
            // Two entries may be written, at index 0 and 1, so capacity for index 2 is asked.
            ensureCapacity(segment, 2);
            if (tables.findRecord(lastId, record) == 1) {
                state.reset();
                captureNames(1, follower, record, state);
                String s = Helpers.joinNames(state.first, state.second, state.text);
                entry++;
                addTextEntry(segment, s, level, 0);
            }
            addNumberEntry(segment, 0, level, entry, -1);
            pool.releaseTimer(record);
        }
    }

    /**
     * Averages the widths of a node's neighbours by type (1 to 5), skipping the entry whose id is
     * the node's own id negated and any type that gives no positive width, and returns half that
     * mean. Example: widths 10 and 20 give 30 / (2 * 2) = 7. It returns 0 for a null or empty
     * bucket or when no width is found.
     */
    private int averageWidth(ItemState bucket) {
        int i = 0;
        int j = 0;
        int k = 0;
        if (bucket != null && bucket.size > 0 && bucket.values != null && bucket.values.length >= bucket.size) {
            for (int l = 0; l < bucket.size; l++) {
                int id = bucket.values[l];
                if (bucket.itemId != -id) {
                    int width = 0;
                    byte type = tables.getTypeAt(id);
                    switch (type) {
                        case 5:
                            width = Params.widthOfType5;
                            break;

                        case 4:
                            width = Params.widthOfType4;
                            break;

                        case 3:
                            width = Params.widthOfType3;
                            break;

                        case 2:
                            width = Params.widthOfType2;
                            break;

                        case 1:
                            width = Params.widthOfType1;
                            break;
                    }
                    if (width > 0) {
                        j += width;
                        k++;
                    }
                }
            }

            if (k > 0 && j > 0)
                i = j / (k * 2);
        }
        return i;
    }

    /**
     * Used when only the tertiary and quaternary pages exist: atoms on page j go to the first
     * buffer and page k to the second, joined as "a/b" under bit 1. With flag set, page 3 atoms
     * become the special atom under bit 2. Bit 0x40 takes the code from the other record with kind
     * 3 when a special atom exists, otherwise from this record with kind j when j is not -1.
     */
    private void collectNames(int i, Bucket record, Bucket other, ScratchState state, int j, int k, boolean flag) {
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        for (int l = 0; l < record.count; l++) {
            CursorState atom = record.atoms[l];
            if (flag && atom.page == 3) {
                if ((i & 2) != 0)
                    state.special = atom;
            } else if (atom.page == j) {
                if ((i & 1) != 0)
                    appendSlashed(atom, stringbuffer);
            } else if (atom.page == k) {
                if ((i & 1) != 0)
                    appendSlashed(atom, stringbuffer1);
            }
        }

        if (flag)
            captureFirst(i, state, other);
        if ((i & 1) != 0)
            state.text = joinSlashed(stringbuffer, stringbuffer1);
        if ((i & 0x40) != 0)
            if (state.special != null) {
                state.code = other.group;
                state.kind = 3;
            } else if (j != -1) {
                state.code = record.group;
                state.kind = j;
            }
    }

    /**
     * The first atom on page j becomes primary (bit 2) and first (bit 1), each only when still
     * unset; later atoms on page j are ignored. Pages k and l are joined into the text only when
     * at least one of them was chosen. Bit 0x40 sets a code only for a special atom.
     */
    private void collectNamesWithIndex(int i, Bucket record, Bucket other, ScratchState state, int j, int k, int l, boolean flag) {
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        for (int i1 = 0; i1 < record.count; i1++) {
            CursorState atom = record.atoms[i1];
            if (atom.page == j) {
                if ((i & 2) != 0 && state.primary == null) {
                    state.primary = atom;
                    state.group = record.group;
                }
                if ((i & 1) != 0 && state.first == null)
                    state.first = atom;
            } else if (atom.page == k) {
                if ((i & 1) != 0)
                    appendSlashed(atom, stringbuffer);
            } else if (atom.page == l && (i & 1) != 0)
                appendSlashed(atom, stringbuffer1);
        }

        if (flag)
            captureFirst(i, state, other);
        if ((i & 1) != 0 && (k != -1 || l != -1))
            state.text = joinSlashed(stringbuffer, stringbuffer1);
        if ((i & 0x40) != 0 && state.special != null) {
            state.code = other.group;
            state.kind = 3;
        }
    }

    /**
     * Like collectNamesWithIndex, but the first two atoms on page j fill primary and secondary and
     * also first and second. Under bit 0x40 a follower of kind 3 with a special atom takes the
     * other record's group with kind 3; every other case takes this record's group with kind j.
     */
    private void collectNamesWithNode(int i, Bucket record, Bucket other, ScratchState state, int j, int k, int l, EdgeFollower follower, boolean flag) {
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        for (int i1 = 0; i1 < record.count; i1++) {
            CursorState atom = record.atoms[i1];
            if (atom.page == j) {
                if ((i & 2) != 0) {
                    if (state.primary == null) {
                        state.primary = atom;
                        state.group = record.group;
                    } else if (state.secondary == null) {
                        state.secondary = atom;
                    }
                }
                if ((i & 1) != 0) {
                    if (state.first == null)
                        state.first = atom;
                    else if (state.second == null)
                        state.second = atom;
                }
            } else if (atom.page == k) {
                if ((i & 1) != 0)
                    appendSlashed(atom, stringbuffer);
            } else if (atom.page == l && (i & 1) != 0)
                appendSlashed(atom, stringbuffer1);
        }

        if (flag)
            captureFirst(i, state, other);
        if ((i & 1) != 0 && (k != -1 || l != -1))
            state.text = joinSlashed(stringbuffer, stringbuffer1);
        if ((i & 0x40) != 0)
            if (follower.kind == 3) {
                if (state.special != null) {
                    state.code = other.group;
                    state.kind = 3;
                } else {
                    state.code = record.group;
                    state.kind = j;
                }
            } else {
                state.code = record.group;
                state.kind = j;
            }
    }

    /**
     * Gives "a/b" when both buffers hold text, the single non-empty one otherwise, and null when
     * both are empty; the first buffer is appended to in place.
     */
    private static String joinSlashed(StringBuffer stringbuffer, StringBuffer stringbuffer1) {
        String s = null;
        if (stringbuffer.length() > 0)
            if (stringbuffer1.length() > 0) {
                stringbuffer.append("/");
                stringbuffer.append(stringbuffer1);
                s = stringbuffer.toString();
            } else {
                s = stringbuffer.toString();
            }
        else if (stringbuffer1.length() > 0)
            s = stringbuffer1.toString();
        return s;
    }

    /**
     * Separates texts with "/", so atoms "A" then "B" build "A/B".
     */
    private static void appendSlashed(CursorState atom, StringBuffer stringbuffer) {
        if (stringbuffer.length() > 0)
            stringbuffer.append("/");
        stringbuffer.append(atom.getText());
    }

    /**
     * CursorState type t from 4 to 15 sets bit 1 << (t - 4), so types 4 and 9 give 0x21. Other types are
     * ignored.
     */
    private static int flagsOf(Bucket record) {
        int i = 0;
        for (int j = 0; j < record.count; j++)
            switch (record.atoms[j].page) {
                case 4:
                    i |= 1;
                    break;

                case 5:
                    i |= 2;
                    break;

                case 6:
                    i |= 4;
                    break;

                case 7:
                    i |= 8;
                    break;

                case 8:
                    i |= 0x10;
                    break;

                case 9:
                    i |= 0x20;
                    break;

                case 10:
                    i |= 0x40;
                    break;

                case 11:
                    i |= 0x80;
                    break;

                case 12:
                    i |= 0x100;
                    break;

                case 13:
                    i |= 0x200;
                    break;

                case 14:
                    i |= 0x400;
                    break;

                case 15:
                    i |= 0x800;
                    break;
            }
        return i;
    }

    /**
     * Maps flagsOf bits to a page: bit 1 gives page 4 in both directions; otherwise forward uses
     * bit 2 for page 5 and backward uses bit 4 for page 6; -1 when nothing applies. Example: flags
     * 0x6 give 5 forward and 6 backward.
     */
    private static int choosePrimaryFlag(int i, boolean flag) {
        int j = -1;
        if ((i & 1) != 0)
            j = 4;
        else if (flag) {
            if ((i & 2) != 0)
                j = 5;
        } else if ((i & 4) != 0)
            j = 6;
        return j;
    }

    /**
     * Same pattern one group up: bit 8 gives page 7; forward uses 0x10 for page 8, backward 0x20
     * for page 9; -1 otherwise.
     */
    private static int chooseSecondaryFlag(int i, boolean flag) {
        int j = -1;
        if ((i & 8) != 0)
            j = 7;
        else if (flag) {
            if ((i & 0x10) != 0)
                j = 8;
        } else if ((i & 0x20) != 0)
            j = 9;
        return j;
    }

    /**
     * Bit 0x40 gives page 10; forward uses 0x80 for page 11, backward 0x100 for page 12; -1
     * otherwise.
     */
    private static int chooseTertiaryFlag(int i, boolean flag) {
        int j = -1;
        if ((i & 0x40) != 0)
            j = 10;
        else if (flag) {
            if ((i & 0x80) != 0)
                j = 11;
        } else if ((i & 0x100) != 0)
            j = 12;
        return j;
    }

    /**
     * Bit 0x200 gives page 13; forward uses 0x400 for page 14, backward 0x800 for page 15; -1
     * otherwise.
     */
    private static int chooseQuaternaryFlag(int i, boolean flag) {
        int j = -1;
        if ((i & 0x200) != 0)
            j = 13;
        else if (flag) {
            if ((i & 0x400) != 0)
                j = 14;
        } else if ((i & 0x800) != 0)
            j = 15;
        return j;
    }

    /**
     * Flagged followers get a cleared entry. Otherwise kind 4 without its side flag is written as
     * kind 1, and state 3 as state 1 when the row code i is 1 or 2, before fillRow combines them
     * with the captured atoms and the cursor.
     */
    private void fillEntry(EdgeFollower follower, ScratchState state, int i, boolean flag, ScrollState entry) {
        if (follower.flagged) {
            Helpers.clear(entry);
            return;
        }
        int j = follower.kind;
        if (j == 4 && !follower.sideFlag)
            j = 1;
        int k = follower.state;
        if (follower.state == 3 && (i == 1 || i == 2))
            k = 1;
        Helpers.fillRow(k, j, follower.turnType, i, flag, entry, state.primary, state.group, state.secondary, state.special, cursor, state.flag);
    }

    /**
     * Callers must have made room at index; each entry builder also raises entryCount by one.
     */
    private static void addTextEntry(Segment segment, String text, int width, int index) {
        ScrollState entry = segment.entries[index];
        entry.flags = 1;
        entry.title = text;
        entry.anchor = width;
        segment.entryCount++;
    }

    /**
     * Number entries keep the code in focusRow and the turn type, or -1, in focusCol.
     */
    private static void addNumberEntry(Segment segment, int code, int width, int index, int turnType) {
        ScrollState entry = segment.entries[index];
        entry.flags = 8;
        entry.focusRow = code;
        entry.focusCol = turnType;
        entry.anchor = width;
        segment.entryCount++;
    }

    /**
     * Flags-2 mode-1 rows; the follower's row is built with code i and the position, count and
     * level are stored as given.
     */
    private void addEntry(Segment segment, EdgeFollower follower, ScratchState state, int i, boolean flag, int width, int topIndex, int count, int level, int index) {
        ScrollState entry = segment.entries[index];
        entry.flags = 2;
        entry.mode = 1;
        fillEntry(follower, state, i, false, entry);
        entry.anchor = width;
        entry.topIndex = topIndex;
        entry.count = count;
        entry.selectedIndex = level;
        segment.entryCount++;
    }

    /**
     * Builds the slot list for the head's chain. The ids run from a span's worth of cost before
     * the head's left edge, through all dirty followers' edges, to a span's worth past the last
     * one, unless a follower in state 5 ends the path. measureSpan supplies the ids that carry
     * start and end offsets. State-2 followers then pull in linked edges of byte 4, and
     * averageMetrics supplies the slot buffer's start and end.
     */
    private void assignSlots(EdgeFollower head, Slots slots, ObjectPool pool) {
        pathIds.clear();
        int range[] = new int[2];
        boolean flag = false;
        int span = Helpers.spanOf(head);
        if (head.state == 5) {
            int width = Helpers.nodeCost(tables, head.leftEdge);
            int key = 0;
            int keys[] = tables.getKeys();
            // key is the value in getKeys at the position where getIds holds the left edge id; the
            // last match wins and it stays 0 when there is none.
            for (int n = 0; n < keys.length; n++)
                if (tables.getIds()[n] == head.leftEdge.itemId)
                    key = keys[n];

            if (width >= span << 1) {
                range[0] = key - span;
                range[1] = key + span;
            } else {
                range[0] = 0;
                range[1] = width;
            }
            pathIds.add(head.leftEdge.itemId);
            flag = true;
        } else {
            int start = head.visitedPath.indexOf(head.leftEdge.itemId);
            int from = start;
            int id = head.visitedPath.items[start];
            ItemState bucket = pool.acquire();
            if (tables.indexImage(id, bucket) == 1) {
                int width;
                // Walks back from the left edge, adding item costs until the span is reached or
                // index 0. Example: costs of 40 each and a span of 100 give 40, 80, 120, so the
                // two ids before the start are added; the start itself is not.
                for (width = Helpers.nodeCost(tables, bucket); width < span && from > 0; width += Helpers.nodeCost(tables, bucket)) {
                    from--;
                    int previousId = head.visitedPath.items[from];
                    if (tables.indexImage(previousId, bucket) != 1)
                        break;
                }

                for (int n = from; n < start; n++)
                    pathIds.add(head.visitedPath.items[n]);

                range[0] = width - span;
            }
            pool.release(bucket);
        }
        // Skipped when the head is in state 5, whose left edge already stands for the whole path.
        if (!flag)
            for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
                // The head contributes only its path edges here; later followers add their visited
                // ids first, and one in state 5 also adds its left edge and stops the forward
                // extension below.
                if (node != head) {
                    int count = node.visitedPath.count;
                    for (int n = 0; n < count; n++)
                        pathIds.add(node.visitedPath.items[n]);

                    if (node.state == 5) {
                        int key = 0;
                        int keys[] = tables.getKeys();
                        for (int n = 0; n < keys.length; n++)
                            if (tables.getIds()[n] == node.leftEdge.itemId)
                                key = keys[n];

                        range[1] = key + span;
                        pathIds.add(node.leftEdge.itemId);
                        flag = true;
                    }
                }
                int count = node.pathEdges.count;
                for (int n = 0; n < count; n++)
                    pathIds.add(node.pathEdges.items[n]);

            }

        int tailSpan = Helpers.spanOf(head);
        // Extends past the last id by following mark links, adding each looked-up item until the
        // added cost reaches tailSpan or a lookup fails.
        if (!flag && pathIds.count > 0) {
            int lastId = pathIds.items[pathIds.count - 1];
            ItemState bucket = pool.acquire();
            if (tables.indexImage(lastId, bucket) == 1) {
                pathIds.add(bucket.itemId);
                int width = Helpers.nodeCost(tables, bucket);
                while (width < tailSpan) {
                    int nextId = bucket.mark;
                    if (tables.indexImage(nextId, bucket) != 1)
                        break;
                    width += Helpers.nodeCost(tables, bucket);
                    pathIds.add(bucket.itemId);
                }
                range[1] = Helpers.nodeCost(tables, bucket) - (width - tailSpan);
            }
            pool.release(bucket);
        }
        int half = Helpers.spanOf(head) / 2;
        // Offsets of half the span on each side mark where the slot range starts and ends.
        int bounds[] = measureSpan(head, pool, half, half);
        int size = pathIds.count;
        for (int n = 0; n < size; n++) {
            int id = pathIds.items[n];
            Slot slot = new Slot();
            slot.id = id;
            // The start id gets offset bounds[1] with start type 3; the end id gets bounds[3] with
            // end type 2, or 1 when that id is one of tables.getIds(). Both offsets are cast to
            // short.
            if (slot.id == bounds[0]) {
                slot.startValue = (short) bounds[1];
                slot.startType = 3;
            }
            if (slot.id == bounds[2]) {
                slot.endValue = (short) bounds[3];
                slot.endType = 2;
                int ids[] = tables.getIds();
                for (int m = 0; m < ids.length; m++)
                    if (slot.id == ids[m]) {
                        slot.endType = 1;
                        break;
                    }

            }
            findSlotValue(pool, slot.id);
            slots.add(slot);
        }

        // facility followers also take the linked edges that follow their last one
        for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
            if (node.state == 2) {
                int n;
                // Finds the last path edge of byte 4 to continue from.
                for (n = node.pathEdges.count - 1; n >= 0 && tables.getByte(node.pathEdges.items[n]) != 4; n--)
                    ;
                ItemState bucket = pool.acquire();
                int found = tables.indexImage(node.pathEdges.items[n], bucket);
                boolean known = false;
                boolean linked = true;
                // Each round looks for a checked and expanded neighbour of byte 4, adds it as a
                // new slot and moves on from it; the walk ends when that neighbour is already a
                // slot, none qualifies, a lookup fails or the node has fewer than Params.minLinks
                // neighbours.
                while (found == 1 && !known && linked) {
                    linked = false;
                    if (bucket.size < Params.minLinks)
                        break;
                    for (int m = 0; m < bucket.size; m++)
                        if (bucket.checked[m] && bucket.expanded[m]) {
                            linked = tables.getByte(bucket.values[m]) == 4;
                            if (linked) {
                                int id = bucket.values[m];
                                boolean present = false;
                                for (int s = 0; s < slots.count; s++)
                                    if (slots.items[s].id == id) {
                                        present = true;
                                        break;
                                    }

                                if (!present) {
                                    Slot slot = new Slot();
                                    slot.id = bucket.values[m];
                                    findSlotValue(pool, slot.id);
                                    slots.add(slot);
                                    found = tables.indexImage(bucket.values[m], bucket);
                                    break;
                                }
                                known = true;
                                break;
                            }
                        }

                }
                pool.release(bucket);
            }
        }

        // averageMetrics returns null after a failed lookup, which leaves the slot buffer's start
        // and end unchanged.
        int average[] = averageMetrics(head, pool);
        if (average != null) {
            slots.start = average[0];
            slots.end = average[1];
        }
        int bearing = 0;
        Bucket record = pool.acquireTimer();
        int headId = head.leftEdge.itemId;
        if (tables.indexRecord(headId, record) == 1) {
            int to = 0;
            boolean forward = true;
            if (headId > 0) {
                forward = false;
                to = record.size - 1;
            }
            int from = StringRecordStore.findIndexAlongPath(record.xs, record.ys, record.size, Helpers.spanOf(head), forward);
            if (from < 0)
                if (forward)
                    from = record.size - 1;
                else
                    from = 0;
            bearing = StringRecordStore.bearing(record.xs[from], record.ys[from], record.xs[to], record.ys[to]);
        }
        pool.releaseTimer(record);
        int n = head.visitedPath.count - 1;
        int sum = 0;
        ItemState bucket = pool.acquire();
        for (; n > 0; n--) {
            int id = head.visitedPath.items[n];
            if (tables.indexImage(id, bucket) == 1 && (sum += Helpers.nodeCost(tables, bucket)) >= Params.limitSum)
                break;
        }

        pool.release(bucket);
    }

    /**
     * With two ids, returns the key of the matching id. With one id, returns its key, or, for the
     * item whose id is the negated stored id, the record total minus that key. Any other case
     * gives -1, and results are cast to short.
     */
    private short findSlotValue(ObjectPool pool, int i) {
        short value = -1;
        int ids[];
        if ((ids = tables.getIds()) != null)
            if (ids.length == 2) {
                if (ids[0] == i)
                    value = (short) tables.getKeys()[0];
                else if (ids[1] == i)
                    value = (short) tables.getKeys()[1];
            } else if (ids.length == 1) {
                if (ids[0] == i)
                    value = (short) tables.getKeys()[0];
                else if (ids[0] == -i) {
                    Bucket record = pool.acquireTimer();
                    if (tables.indexRecord(i, record) == 1)
                        value = (short) (Calc.total(record) - tables.getKeys()[0]);
                    pool.releaseTimer(record);
                }
            }
        return value;
    }

    /**
     * bounds[0] and bounds[1] hold the id where a backward walk reaches before and the overshoot:
     * costs 40, 40, 40 with before 100 give 120, so 20. bounds[2] and bounds[3] hold the end id
     * and offset: the key of a state-5 head or of the last dirty follower in state 5, else a
     * forward walk by mark. Costs 50, 50, 50 with after 120 give 150, so 50 - 30 = 20.
     */
    private int[] measureSpan(EdgeFollower head, ObjectPool pool, int before, int after) {
        int bounds[] = new int[4];
        boolean found = false;
        ItemState bucket = pool.acquire();
        int start = head.visitedPath.indexOf(head.leftEdge.itemId);
        int n = start;
        int width = 0;
        int id = head.visitedPath.items[start];
        if (tables.indexImage(id, bucket) == 1)
            width = Helpers.nodeCost(tables, bucket);
        while (width < before && n > 0) {
            n--;
            id = head.visitedPath.items[n];
            if (tables.indexImage(id, bucket) == 1)
                width += Helpers.nodeCost(tables, bucket);
        }
        bounds[0] = id;
        bounds[1] = width - before;
        if (head.state == 5) {
            int key = 0;
            int keys[] = tables.getKeys();
            for (int m = 0; m < keys.length; m++)
                if (tables.getIds()[m] == head.leftEdge.itemId)
                    key = keys[m];

            bounds[2] = head.leftEdge.itemId;
            bounds[3] = key;
            found = true;
        }
        if (!found) {
            ItemState edge = null;
            // After the walk, edge is the right edge of the last dirty follower and found reflects
            // only that follower's state.
            for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
                edge = node.rightEdge;
                found = node.state == 5;
            }

            if (found) {
                try {
                    bounds[2] = edge.itemId;
                } catch (Exception exception) {
                    System.err.println(":");
                }
                if (tables.getIds()[0] == edge.itemId)
                    bounds[3] = tables.getKeys()[0];
                else if (tables.getIds()[1] == edge.itemId)
                    bounds[3] = tables.getKeys()[1];
            } else {
                int total = Helpers.nodeCost(tables, edge);
                int nextId = edge.mark;
                int lastId = edge.itemId;
                int lastWidth = Helpers.nodeCost(tables, edge);
                for (; total < after && tables.indexImage(nextId, bucket) == 1; nextId = bucket.mark) {
                    total += Helpers.nodeCost(tables, bucket);
                    lastId = bucket.itemId;
                    lastWidth = Helpers.nodeCost(tables, bucket);
                }

                bounds[2] = lastId;
                bounds[3] = lastWidth - (total - after);
            }
        }
        pool.release(bucket);
        return bounds;
    }

    /**
     * Averages one point per dirty follower. State 5 uses Calc.range at its key; state 2 uses the
     * endpoints of its byte-4 path edges and of linked byte-4 edges after the second-to-last one;
     * others use the endpoints of all path edges but the last. A positive id takes a record's last
     * point, a negative id its first. Any failed record lookup makes the result null.
     */
    private int[] averageMetrics(EdgeFollower head, ObjectPool pool) {
        int average[] = null;
        Bucket record = pool.acquireTimer();
        int sumX = 0;
        int sumY = 0;
        int nodes = 0;
        boolean failed = false;
        chain:
        for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
            int x = 0;
            int y = 0;
            if (node.state != 5) {
                if (node.state == 2) {
                    int links = 0;
                    for (int n = 0; n < node.pathEdges.count; n++) {
                        int id = node.pathEdges.items[n];
                        if (tables.indexRecord(id, record) != 1) {
                            failed = true;
                            break chain;
                        }
                        if (record.kind == 4) {
                            if (id > 0) {
                                x += record.xs[record.size - 1];
                                y += record.ys[record.size - 1];
                            } else {
                                x += record.xs[0];
                                y += record.ys[0];
                            }
                            links++;
                        }
                    }

                    ItemState bucket = pool.acquire();
                    int found = tables.indexImage(node.pathEdges.items[node.pathEdges.count - 2], bucket);
                    // Linked kind-4 edges are followed until none is found, one already on the
                    // path is reached, or 100 links in all have been counted.
                    for (; found == 1 && links < 100; links++) {
                        boolean linked = false;
                        for (int n = 0; n < bucket.size; n++)
                            if (bucket.checked[n] && bucket.expanded[n]) {
                                found = tables.indexRecord(bucket.values[n], record);
                                if (found == 1 && record.kind == 4) {
                                    linked = true;
                                    found = tables.indexImage(bucket.values[n], bucket);
                                    break;
                                }
                            }

                        if (found != 1 || !linked || node.pathEdges.contains(bucket.itemId))
                            break;
                        if (bucket.itemId > 0) {
                            x += record.xs[record.size - 1];
                            y += record.ys[record.size - 1];
                        } else {
                            x += record.xs[0];
                            y += record.ys[0];
                        }
                    }

                    // Each follower's own mean is taken with integer division before it is added
                    // to the chain sums.
                    sumX += x / links;
                    sumY += y / links;
                    pool.release(bucket);
                } else {
                    for (int n = node.pathEdges.count - 2; n >= 0; n--) {
                        int id = node.pathEdges.items[n];
                        if (tables.indexRecord(id, record) != 1) {
                            failed = true;
                            break chain;
                        }
                        if (id > 0) {
                            x += record.xs[record.size - 1];
                            y += record.ys[record.size - 1];
                        } else {
                            x += record.xs[0];
                            y += record.ys[0];
                        }
                    }

                    sumX += x / (node.pathEdges.count - 1);
                    sumY += y / (node.pathEdges.count - 1);
                }
            } else {
                int id = node.leftEdge.itemId;
                if (tables.indexRecord(id, record) != 1) {
                    failed = true;
                    break;
                }
                int key;
                if (tables.getIds()[0] == id)
                    key = tables.getKeys()[0];
                else
                    key = tables.getKeys()[1];
                int point[];
                // A null range adds no point, yet the follower still counts in nodes below.
                if ((point = Calc.range(record, id > 0, key)) != null) {
                    sumX += point[0];
                    sumY += point[1];
                }
            }
            nodes++;
        }

        if (!failed) {
            average = new int[2];
            average[0] = sumX / nodes;
            average[1] = sumY / nodes;
        }
        pool.releaseTimer(record);
        return average;
    }

    /**
     * Guarantees index i exists: when the array length is at most i it grows to i + 5, keeping the
     * old entries and filling the new ones with fresh objects. Example: length 3 and i 4 give
     * length 9.
     */
    private static void ensureCapacity(Segment segment, int i) {
        if (segment.entries.length <= i) {
            ScrollState entries[] = new ScrollState[i + 5];
            for (int j = 0; j < entries.length; j++)
                if (j < segment.entries.length)
                    entries[j] = segment.entries[j];
                else
                    entries[j] = new ScrollState();

            segment.entries = entries;
        }
    }

    /**
     * Only token types 1 and 4 are traced; computeResult returns -2 and checkAccess false for all
     * others.
     */
    private static boolean isSimpleKind(Token token) {
        switch (token.type) {
            case 1:
            case 4:
                return true;
        }
        return false;
    }

    /**
     * Writes the per-follower entries from index j and returns the next free index. For each dirty
     * follower it fills the shared scratch with names and codes, then writes text rows (bit 1),
     * distance and measured rows (bit 2) and code rows (bit 0x40). k numbers the followers from 1.
     */
    private int emitAnnotations(EdgeFollower head, int i, Segment segment, ObjectPool pool, ScratchState state, boolean flag,
                                int j) {
        int k = 0;
        Bucket record = pool.acquireTimer();
        Bucket other = pool.acquireTimer();
        sawHeader = false;
        hadPrefix = false;
        accumulatedWidth = 0;
        for (EdgeFollower node = head; node != null && node.dirty; node = node.child) {
            k++;
            boolean isHead = node == head;
            // Anchor for text and code rows: the follower's baseRef raised to at least
            // Params.minTarget.
            int l = node.baseRef;
            if (l < Params.minTarget)
                l = Params.minTarget;
            state.reset();
            switch (node.kind) {
                case 2:
                {
                    // A positive left edge id counts as forward and decides which page each
                    // chooser returns.
                    boolean forward = node.leftEdge.itemId > 0;
                    // Names come from the records at the left and right edges' row counts; if
                    // either lookup fails the scratch stays reset and the rows carry no names.
                    if (tables.findRecord(node.leftEdge.rowCount, record) == 1 && tables.findRecord(node.rightEdge.rowCount, other) == 1) {
                        int flags = flagsOf(record);
                        int primary = choosePrimaryFlag(flags, forward);
                        int secondary = chooseSecondaryFlag(flags, forward);
                        int tertiary = chooseTertiaryFlag(flags, forward);
                        int quaternary = chooseQuaternaryFlag(flags, forward);
                        if (primary != -1) {
                            collectNamesWithNode(i, record, other, state, primary, tertiary, quaternary, node, false);
                            break;
                        }
                        if (secondary != -1) {
                            collectNamesWithIndex(i, record, other, state, secondary, tertiary, quaternary, false);
                            break;
                        }
                        if (tertiary == -1 && quaternary == -1) {
                            captureSpecial(i, node, state, other, pool);
                            break;
                        }
                        collectNames(i, record, other, state, tertiary, quaternary, false);
                    }
                    break;
                }

                case 3:
                {
                    boolean forward = node.leftEdge.itemId > 0;
                    if (tables.findRecord(node.leftEdge.rowCount, record) == 1 && tables.findRecord(node.rightEdge.rowCount, other) == 1) {
                        int flags = flagsOf(record);
                        int primary = choosePrimaryFlag(flags, forward);
                        int secondary = chooseSecondaryFlag(flags, forward);
                        int tertiary = chooseTertiaryFlag(flags, forward);
                        int quaternary = chooseQuaternaryFlag(flags, forward);
                        // Kind 3 tries the secondary page before the primary one, the reverse of
                        // kinds 2 and 4; kinds 3 and 4 also let page 3 atoms become special, kind
                        // 2 does not.
                        if (secondary != -1) {
                            collectNamesWithIndex(i, record, other, state, secondary, tertiary, quaternary, true);
                            break;
                        }
                        if (primary != -1) {
                            collectNamesWithNode(i, record, other, state, primary, tertiary, quaternary, node, true);
                            break;
                        }
                        if (tertiary == -1 && quaternary == -1) {
                            captureSpecial(i, node, state, other, pool);
                            break;
                        }
                        collectNames(i, record, other, state, tertiary, quaternary, true);
                    }
                    break;
                }

                case 4:
                {
                    boolean forward = node.leftEdge.itemId > 0;
                    if (tables.findRecord(node.leftEdge.rowCount, record) == 1 && tables.findRecord(node.rightEdge.rowCount, other) == 1) {
                        int flags = flagsOf(record);
                        int primary = choosePrimaryFlag(flags, forward);
                        int secondary = chooseSecondaryFlag(flags, forward);
                        int tertiary = chooseTertiaryFlag(flags, forward);
                        int quaternary = chooseQuaternaryFlag(flags, forward);
                        if (primary != -1) {
                            collectNamesWithNode(i, record, other, state, primary, tertiary, quaternary, node, true);
                            break;
                        }
                        if (secondary != -1) {
                            collectNamesWithIndex(i, record, other, state, secondary, tertiary, quaternary, true);
                            break;
                        }
                        if (tertiary == -1 && quaternary == -1) {
                            captureSpecial(i, node, state, other, pool);
                            break;
                        }
                        collectNames(i, record, other, state, tertiary, quaternary, true);
                    }
                    break;
                }

                default:
                    captureSpecial(i, node, state, other, pool);
                    break;
            }
            if ((i & 1) != 0) {
                int bound = node.leftBound;
                int nodeState = node.state;
                ensureCapacity(segment, j + 1);
                String s = Helpers.joinNames(state.first, state.second, state.text);
                addTextEntry(segment, s, l, j);
                j++;
                // A follower in state 5 gets a second text row from string 581, anchored at its
                // leftBound raised to Params.minTarget.
                if (nodeState == 5) {
                    ensureCapacity(segment, j + 1);
                    if (bound < Params.minTarget)
                        bound = Params.minTarget;
                    addTextEntry(segment, StringTable.get(581), bound, j);
                    j++;
                }
            }
            if ((i & 2) != 0) {
                accumulatedWidth = accumulatedWidth + (node.baseRef - node.leftBound);
                // Distance rows are written once per call, for the first follower with priority 3
                // or more.
                if (node.priority >= 3 && !sawHeader) {
                    ensureCapacity(segment, j + 2);
                    int firstLimit;
                    int firstCode;
                    int secondLimit;
                    int secondCode;
                    // The pair of limits and codes depends on whether maxAngle reaches
                    // Params.wideThreshold and on flag; without flag and on a narrow angle the
                    // second limit also depends on whether label equals "enus".
                    if (node.maxAngle >= Params.wideThreshold) {
                        if (flag) {
                            firstLimit = 2000;
                            firstCode = 6;
                            secondLimit = 500;
                            secondCode = 4;
                        } else {
                            firstLimit = 3218;
                            firstCode = 10;
                            secondLimit = 644;
                            secondCode = 8;
                        }
                    } else if (flag) {
                        firstLimit = 500;
                        firstCode = 4;
                        secondLimit = 200;
                        secondCode = 3;
                    } else {
                        firstLimit = 644;
                        firstCode = 8;
                        if (label.equals("enus"))
                            secondLimit = 322;
                        else
                            secondLimit = 274;
                        secondCode = 7;
                    }
                    // A row is placed at leftBound plus a limit once the accumulated width reaches
                    // it. Short of the second limit, a partial row at Params.percent of it may go
                    // in instead: percent 50 and a limit of 500 give a row at 250. State-5 and
                    // merged followers get no partial row.
                    if (accumulatedWidth >= firstLimit) {
                        addEntry(segment, node, state, firstCode, false, node.leftBound + firstLimit, -1, -1, 5, j);
                        j++;
                    }
                    if (accumulatedWidth >= secondLimit) {
                        addEntry(segment, node, state, secondCode, false, node.leftBound + secondLimit, -1, -1, 3, j);
                        j++;
                    } else if (accumulatedWidth >= secondLimit * Params.percent / 100 && node.state != 5
                            && node.turnType != 16) {
                        int partial = secondLimit * Params.percent / 100;
                        addEntry(segment, node, state, 2, false, node.leftBound + partial, -1, -1, 3, j);
                        j++;
                    }
                    sawHeader = true;
                }
                if (node.priority >= 2) {
                    int maxY = Integer.MAX_VALUE;
                    int minY = Integer.MIN_VALUE;
                    // After an earlier measured row, a later follower rewrites the latest flags-2
                    // entry with row code 1, selectedIndex 20 - k and minY at its own leftBound; k
                    // 3 gives 17. Its own row then takes its baseRef as maxY.
                    if (!isHead && hadPrefix) {
                        for (int n = segment.entryCount - 1; n >= 0; n--)
                            if (segment.entries[n].flags == 2) {
                                fillEntry(node, state, 1, true, segment.entries[n]);
                                segment.entries[n].selectedIndex = 10 + (10 - k);
                                segment.entries[n].minY = node.leftBound;
                                break;
                            }

                        maxY = node.baseRef;
                    }
                    int topIndex = Helpers.measure(node);
                    ensureCapacity(segment, j + 1);
                    // The measured width is capped at target, which also drops topIndex to -1, and
                    // raised to at least Params.minTarget.
                    int width = Helpers.measure(node, node.child != null && node.child.dirty);
                    if (width > node.target) {
                        width = node.target;
                        topIndex = -1;
                    }
                    if (width < Params.minTarget)
                        width = Params.minTarget;
                    addEntry(segment, node, state, 1, false, width, topIndex, node.leftBound, 9, j);
                    segment.entries[j].maxY = maxY;
                    segment.entries[j].minY = minY;
                    j++;
                    hadPrefix = true;
                }
            }
            if ((i & 0x40) != 0) {
                // Without a captured code, every follower after the first still gets a code row
                // with code 0 and kind -1.
                boolean flag3 = k > 1;
                if (state.code != 0) {
                    ensureCapacity(segment, j + 1);
                    ScrollState entry = segment.entries[j];
                    entry.flags = 64;
                    entry.anchor = l;
                    entry.lastRow = state.code;
                    entry.lastCol = state.kind;
                    segment.entryCount++;
                    j++;
                } else if (flag3) {
                    ensureCapacity(segment, j + 1);
                    ScrollState entry = segment.entries[j];
                    entry.flags = 64;
                    entry.anchor = l;
                    entry.lastRow = 0;
                    entry.lastCol = -1;
                    segment.entryCount++;
                    j++;
                }
            }
        }

        pool.releaseTimer(record);
        pool.releaseTimer(other);
        return j;
    }

    /**
     * For each candidate in range, gap is k minus its distance; rows go in at distance + 800, +
     * 400 and + 100 for every threshold the gap reaches. Example: gap 500 writes two rows, at +
     * 400 and + 100. The far and near codes depend on flag, and capacity for three rows is made
     * per candidate.
     */
    private int addPairEntries(int i, int j, int k, Segment segment, int l, boolean flag) {
        int farCode = flag ? 18 : 20;
        int nearCode = flag ? 19 : 21;
        Candidate candidates[];
        if ((candidates = tables.getRange(i, j)) != null) {
            for (int n = 0; n < candidates.length; n++) {
                ensureCapacity(segment, l + 3);
                Candidate candidate = candidates[n];
                int gap = k - candidate.distance;
                if (gap >= 800) {
                    addPairEntry(segment, farCode, candidate.distance + 800, 2, l);
                    l++;
                }
                if (gap >= 400) {
                    addPairEntry(segment, nearCode, candidate.distance + 400, 1, l);
                    l++;
                }
                if (gap >= 100) {
                    addPairEntry(segment, 17, candidate.distance + 100, 0, l);
                    l++;
                }
            }

        }
        return l;
    }

    /**
     * The encoded code is appended to rowHeights at the entry's running offset, and minY sits 200
     * below the anchor.
     */
    private static void addPairEntry(Segment segment, int i, int j, int k, int l) {
        ScrollState entry = segment.entries[l];
        entry.flags = 2;
        entry.mode = 2;
        entry.anchor = j;
        entry.selectedIndex = k;
        entry.rowHeights[entry.offset++] = Codes.encode(i);
        entry.minY = j - 200;
        segment.entryCount++;
    }

    /**
     * Under bit 2, atom 3 of the record becomes the special atom when it exists with a position
     * other than -1.
     */
    private static void captureFirst(int i, ScratchState state, Bucket record) {
        CursorState atom;
        if ((i & 2) != 0 && (atom = record.cursorAt(3)) != null && atom.pos != -1)
            state.special = atom;
    }

    /**
     * Names come from the record found through the right edge's item, when that id is positive.
     * For a follower in state 4, state.flag is set when the record of the left edge (by absolute
     * id) has a primary name whose non-empty text equals the current primary's text, and cleared
     * otherwise.
     */
    private void captureSpecial(int i, EdgeFollower follower, ScratchState state, Bucket record, ObjectPool pool) {
        int id = Helpers.itemCost(follower.rightEdge, tables);
        if (id > 0 && tables.findRecord(id, record) == 1)
            captureNames(i, follower, record, state);
        state.flag = false;
        if (follower.state == 4) {
            boolean same = false;
            // A separate scratch is used so the comparison does not overwrite the shared one.
            ScratchState otherState = new ScratchState();
            otherState.reset();
            Bucket otherRecord = pool.acquireTimer();
            int abs = Math.abs(follower.leftEdge.itemId);
            if (abs > 0 && tables.findRecord(abs, otherRecord) == 1) {
                captureNames(2, follower, otherRecord, otherState);
                String s = null;
                String s1 = null;
                if (otherState.primary != null && otherState.primary.pos != -1)
                    s = otherState.primary.getText();
                if (state.primary != null && state.primary.pos != -1)
                    s1 = state.primary.getText();
                if (s != null && s1 != null && s.length() > 0 && s.equals(s1))
                    same = true;
            }
            pool.releaseTimer(otherRecord);
            state.flag = same;
        }
    }

    private void captureNames(int i, EdgeFollower follower, Bucket record, ScratchState state) {
        if ((i & 1) != 0 || (i & 2) != 0) {
            int firstIndex;
            int secondIndex;
            // CursorState 0 is tried before atom 1, except for leaf-only records and kinds 2 and 4. The
            // second index is tried only when the first finds nothing.
            if (!Helpers.isLeafOnly(record) && follower.kind != 4 && follower.kind != 2) {
                firstIndex = 0;
                secondIndex = 1;
            } else {
                firstIndex = 1;
                secondIndex = 0;
            }
            if (!captureAt(record, i, state, firstIndex))
                captureAt(record, i, state, secondIndex);
            CursorState atom;
            if ((i & 2) != 0 && (atom = record.cursorAt(3)) != null && atom.pos != -1)
                state.special = atom;
        }
        // Under bit 0x40 a kind-3 follower with a special atom gets this record's group with kind
        // 3; otherwise a primary atom on page 1 gives the group with kind 1, and no code is set
        // when neither holds.
        if ((i & 0x40) != 0)
            if (follower.kind == 3) {
                if (state.special != null) {
                    state.code = record.group;
                    state.kind = 3;
                } else if (state.primary != null && state.primary.page == 1) {
                    state.code = record.group;
                    state.kind = 1;
                }
            } else if (state.primary != null && state.primary.page == 1) {
                state.code = record.group;
                state.kind = 1;
            }
    }

    /**
     * Returns true when atom j exists with a position other than -1 and fills first from it. For
     * index 1 it also sets primary and group, and takes atom 2 as second and secondary; for other
     * indices it sets primary only when still unset. A true result means captureNames does not try
     * the other index.
     */
    private static boolean captureAt(Bucket record, int i, ScratchState state, int j) {
        boolean flag = false;
        CursorState atom;
        if ((atom = record.cursorAt(j)) != null && atom.pos != -1) {
            flag = true;
            if ((i & 1) != 0)
                state.first = atom;
            if (j == 1) {
                if ((i & 2) != 0) {
                    state.primary = atom;
                    state.group = record.group;
                }
                CursorState atom1;
                if ((atom1 = record.cursorAt(2)) != null && atom1.pos != -1) {
                    if ((i & 1) != 0)
                        state.second = atom1;
                    if ((i & 2) != 0)
                        state.secondary = atom1;
                }
            } else if ((i & 2) != 0 && state.primary == null) {
                state.primary = atom;
                state.group = record.group;
            }
        }
        return flag;
    }
}
