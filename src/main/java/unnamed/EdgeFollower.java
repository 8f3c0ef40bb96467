/*
 * Follows a chain of items linked through their mark ids from a start id, and sums each item's
 * node cost along the way. It classifies the stretch it follows into state, kind, turnType,
 * priority and target fields, which getDirectionCode maps to a numeric code. trace drives the
 * walk: it loads each item through walls and decides whether that item starts a run. It then
 * extends pathEdges along mark links, loads the run's first and last items into leftEdge and
 * rightEdge, and calls the classifier methods in a fixed order, because each reads fields that
 * earlier ones set. Angles between items come from measureAngle, which sweeps point lists held in
 * Bucket records; ItemState and Bucket objects are borrowed from the ObjectPool and handed back
 * after use. trace does not clear earlier results when it starts; clearState runs only when a
 * trace fails, or through release.
 */
package unnamed;

public final class EdgeFollower {
    private int anchor;
    private boolean blocked;
    private int count;
    /**
     * Pool that lends and takes back ItemState and Bucket objects. getAngles writes its
     * lock.itemId into a slot to mark that slot excluded, and the slot loops here skip entries
     * equal to it.
     */
    private ObjectPool graph;
    /**
     * Level minus node cost of the last walked item that had a side branch on the lower-angle side
     * (see hasAngleBelow); selectTarget uses it for turnType 14.
     */
    private int leftTarget;
    /**
     * Smallest turn that planTwoSided finds, folded into 0..180; it is reset to 180.
     */
    private int minTurn;
    /**
     * Nesting counter shared by all stepOffsetOf calls, because stepOffsetOf reaches sweepAngle
     * through measureAngle and sweepAngle calls stepOffsetOf again.
     */
    private int recursionDepth = 0;
    /**
     * Level minus node cost of the last walked item that had a side branch on the higher-angle
     * side (see hasAngleAbove); selectTarget uses it for turnType 15.
     */
    private int rightTarget;
    /**
     * Ids, not angles, of neighbors that planTwoSided found close to straight. Only the first
     * count entries are valid, and the array holds ten.
     */
    private int[] bestAngles;
    /**
     * Cursor indices that hasMatchingSlot compares, in this order. The order only decides which
     * match ends the loop first; the result is the same either way.
     */
    private int[] cycleOrder = new int[]{1, 2, 0, 3};
    /**
     * Ids of the run that trace is building; its first and last entries are loaded into leftEdge
     * and rightEdge.
     */
    IntList pathEdges = new IntList();
    public boolean dirty;
    /**
     * Ids that trace has already passed, in order. countSteps continues from the last entry.
     */
    IntList visitedPath = new IntList();
    MapDataStore walls;
    /**
     * Level of the start item; it is the default target.
     */
    int baseRef;
    public int kind;
    /**
     * Largest non-negative Helpers.edgeAngle result seen during the walk.
     */
    int maxAngle;
    /**
     * 180 minus the angle from leftEdge to rightEdge, kept in 1..360 by chooseTurn;
     * getDirectionCode sorts it into 45-degree sectors for state 2.
     */
    int shortAngle;
    /**
     * Smallest Bucket group seen on the walk, starting from 6 after clearState.
     */
    int stepLimit;
    /**
     * Offset into the last item that countSteps reached; -1 when unset.
     */
    int stepOffset;
    public int turnType;
    /**
     * Nested follower owned by this one; release frees it recursively and drops the reference.
     */
    public EdgeFollower child;
    /**
     * leftEdge and rightEdge are taken from the pool once, reset between runs rather than
     * returned, and handed back only by release.
     */
    ItemState leftEdge;
    ItemState rightEdge;
    /**
     * Set by setSideFlag and read by updateThreshold.
     */
    boolean sideFlag;
    /**
     * Set to 1 or 2 by planTwoSided; getDirectionCode reads it in state 4 for kinds 1 and 2.
     */
    byte mode;
    /**
     * -1 after clearState, then 1 to 5 as trace decides; it selects the branch in
     * getDirectionCode.
     */
    public int state;
    int target;
    /**
     * leftBound is the run start's level minus its cost, not below 0; rightBound is the level of
     * the run's last item.
     */
    int leftBound;
    int rightBound;
    /**
     * Angle from leftEdge to rightEdge as measured by checkSideObstacle.
     */
    public int bestAngle;
    int priority;
    /**
     * Neighbor id chosen by pickBestEdge, or 0 when none; getDirectionCode compares it with
     * leftEdge.mark.
     */
    int pivot;
    /**
     * Set by checkSideObstacle when turnType becomes 16 on a selected item.
     */
    boolean flagged;

    public EdgeFollower(ObjectPool graph, MapDataStore walls) {
        this.graph = graph;
        this.walls = walls;
        // The edge objects must exist before clearState runs, because clearState resets both.
        bestAngles = new int[10];
        leftEdge = this.graph.acquire();
        rightEdge = this.graph.acquire();
        clearState();
    }

    /**
     * Walks mark links from startId until the summed node costs pass maxSteps. It returns 1 when a
     * run has been classified. It returns -1 when no run is found, or when the right edge's
     * itemCost is Integer.MIN_VALUE. It returns -2 when an invisible, selected item stops the
     * walk. It returns -4 when strict is set, walls.isOpen() holds and the last load reported -3.
     * cornerLimit applies only to the start item. Only the corner case writes outIds[0], with
     * walls.getItemAt.
     */
    final int trace(int startId, int cornerLimit, int maxSteps, boolean strict, int[] outIds) {
        // dirty is set here and cleared only by clearState.
        dirty = true;
        boolean done = false;
        int currentId = startId;
        int costSum = 0;
        int result = -1;
        ItemState item = graph.acquire();
        int status;
        // If the start item cannot be loaded, nothing is walked, and the result stays -1 unless
        // the -4 case applies.
        if ((status = walls.indexImage(startId, item)) == 1) {
            baseRef = item.level;
            rightTarget = baseRef;
            leftTarget = baseRef;
            l1: while (!done) {
                int stepped = 1;
                // The cost is added after the load. An item whose cost pushes the sum past
                // maxSteps therefore stops the walk before it is examined.
                if ((status = walls.indexImage(currentId, item)) != 1
                        || (costSum += Helpers.nodeCost(walls, item)) > maxSteps) {
                    break;
                }
                // cornerLimit is zeroed after the first pass. Later items count as corners
                // whenever hasCornerAt finds their id with a key of at least 0.
                int savedLimit = cornerLimit;
                cornerLimit = 0;
                if (hasCornerAt(item.itemId, savedLimit)) {
                    visitedPath.add(item.itemId);
                    pathEdges.add(item.itemId);
                    state = 5;
                    if (walls.getTypeAt(item.itemId) <= 2) {
                        kind = 4;
                    } else {
                        kind = 1;
                    }
                    turnType = 13;
                    priority = 3;
                    // baseRef can still be negative here only if the start item's level was.
                    if (baseRef < 0) {
                        baseRef = item.level;
                    }
                    target = baseRef;
                    int[] ids = walls.getIds();
                    int[] keys = walls.getKeys();
                    // anchor becomes level minus the key stored for this id, clamped at 0; for
                    // example, level 5 and key 8 give -3, which becomes 0. With duplicate ids the
                    // last match wins.
                    for (int k = 0; k < ids.length; k++) {
                        if (item.itemId == ids[k]) {
                            anchor = item.level - keys[k];
                            anchor = anchor < 0 ? 0 : anchor;
                            leftBound = anchor;
                            rightBound = anchor;
                        }
                    }
                    // When pathEdges was empty before the add above, both edges load the corner
                    // item itself.
                    int firstId = pathEdges.items[0];
                    walls.indexImage(firstId, leftEdge);
                    int lastId = pathEdges.items[pathEdges.count - 1];
                    walls.indexImage(lastId, rightEdge);
                    outIds[0] = walls.getItemAt(item.itemId);
                    done = true;
                    break;
                }
                // An invisible item ends the walk without a run. If the item is also selected, the
                // result becomes -2.
                if (!item.visible) {
                    if (item.selected) {
                        result = -2;
                    }
                    break;
                }
                // This bucket is released on every path below: after a findRecord failure, in the
                // fits branch and in the non-fit branch.
                Bucket bucket = graph.acquireTimer();
                if (walls.findRecord(item.itemId, bucket) != 1) {
                    graph.releaseTimer(bucket);
                    break;
                }
                byte group;
                if ((group = bucket.group) < stepLimit) {
                    stepLimit = group;
                }
                int angle;
                if ((angle = Helpers.edgeAngle(item, graph, walls)) >= 0 && angle > maxAngle) {
                    maxAngle = angle;
                }
                boolean fits = false;
                int slotCount = 0;
                // Counts the slots that are checked, whose type is not 6, and whose value is not
                // minus this item's id.
                for (int s = 0; s < item.size; s++) {
                    if (item.checked[s] && walls.getTypeAt(item.values[s]) != 6
                            && item.itemId != -item.values[s]) {
                        slotCount++;
                    }
                }
                // With at least Params.minSlots such slots, the item fits if the mark's byte is 4,
                // or if the item is pinned (which also sets blocked). Otherwise it fits unless the
                // angle to the mark lies within Params.angleMin of 0 or 360 and pickBestEdge then
                // picks the mark itself. A pivot of 0 also counts as fitting.
                if (slotCount >= Params.minSlots) {
                    if (walls.getByte(item.mark) == 4) {
                        fits = true;
                    } else if (!item.pinned) {
                        int idx = -1;
                        for (int j = 0; j < item.size; j++) {
                            if (item.values[j] == item.mark) {
                                idx = j;
                                break;
                            }
                        }
                        int[] angles = getAngles(item, bucket, true, false);
                        int angle2;
                        if ((angle2 = measureAngle(item.itemId, angles[idx], 2, bucket, null)) < Params.angleMin
                                || angle2 > 360 - Params.angleMin) {
                            int[] diffs = new int[item.size];
                            for (int j = 0; j < item.size; j++) {
                                diffs[j] = measureAngle(item.itemId, angles[j], 2, bucket, null);
                            }
                            pivot = pickBestEdge(item, bucket, angles, diffs);
                            if (pivot != item.mark) {
                                fits = true;
                            }
                        } else {
                            fits = true;
                        }
                    } else {
                        fits = true;
                        blocked = true;
                    }
                } else {
                    // With fewer slots, the item fits when the mark has byte 1 and this item does
                    // not, or when the angle to the mark lies within Params.turnTolerance of 180.
                    byte typeCur = walls.getByte(item.itemId);
                    if (walls.getByte(item.mark) == 1 && typeCur != 1) {
                        fits = true;
                    } else {
                        int angle3;
                        if ((angle3 = measureAngle(item.itemId, item.mark, 2, bucket, null)) >= 180 - Params.turnTolerance
                                && angle3 <= 180 + Params.turnTolerance) {
                            fits = true;
                        }
                    }
                }
                // A fitting item starts a run. The do loop extends the run along mark links while
                // isCollidable reports the run's first item against the newest one, and the run is
                // then classified.
                if (fits) {
                    graph.releaseTimer(bucket);
                    pathEdges.add(item.itemId);
                    anchor = item.level;
                    // Example: level 12 and cost 15 give -3, so leftBound is clamped to 0.
                    leftBound = anchor - Helpers.nodeCost(walls, item);
                    leftBound = leftBound < 0 ? 0 : leftBound;
                    boolean again;
                    do {
                        visitedPath.add(item.itemId);
                        int markId = item.mark;
                        // A failed load leaves the labelled loop, so the trace ends with done
                        // still false.
                        if ((status = walls.indexImage(markId, item)) != 1) {
                            break l1;
                        }
                        // An invisible next item closes the run only if it is a corner; otherwise
                        // the whole trace stops.
                        if (!item.visible) {
                            if (!hasCornerAt(item.itemId, 0)) {
                                break l1;
                            }
                            pathEdges.add(item.itemId);
                            break;
                        }
                        pathEdges.add(item.itemId);
                        if (pathEdges.count <= 0) {
                            break;
                        }
                        int firstEdge = pathEdges.items[0];
                        again = false;
                        // isCollidable receives the current item's id in its type argument and
                        // tests its byte.
                        Bucket edgeBucket = graph.acquireTimer();
                        if (walls.findRecord(firstEdge, edgeBucket) == 1) {
                            again = isCollidable(firstEdge, edgeBucket, item.itemId, true);
                        }
                        graph.releaseTimer(edgeBucket);
                    } while (again);
                    rightBound = item.level;
                    boolean ok;
                    // Both edge loads must succeed; otherwise the walk stops without a result.
                    if (pathEdges.count > 0) {
                        int firstId2 = pathEdges.items[0];
                        int status1 = walls.indexImage(firstId2, leftEdge);
                        int lastId2 = pathEdges.items[pathEdges.count - 1];
                        int status2 = walls.indexImage(lastId2, rightEdge);
                        if (status1 != 1 || status2 != 1) {
                            ok = false;
                        } else {
                            ok = true;
                        }
                    } else {
                        ok = true;
                    }
                    if (!ok) {
                        break;
                    }
                    // Both buckets are released on the failure path and again after
                    // classification.
                    Bucket bl = graph.acquireTimer();
                    Bucket br = graph.acquireTimer();
                    if (walls.findRecord(leftEdge.itemId, bl) != 1 || walls.findRecord(rightEdge.itemId, br) != 1) {
                        graph.releaseTimer(bl);
                        graph.releaseTimer(br);
                        break;
                    }
                    // The order matters. setSideFlag sets sideFlag for updateThreshold.
                    // chooseTurn, allEdgesClear and planTwoSided are tried in turn, and the first
                    // that succeeds fixes state; planTwoSided also sets mode, count and
                    // bestAngles. classifyEndpoints sets kind. checkSideObstacle sets turnType.
                    // updateThreshold and selectTarget then read state and turnType.
                    setSideFlag(leftEdge, bl, rightEdge);
                    if (chooseTurn(leftEdge, bl, rightEdge, br)) {
                        state = 2;
                    } else if (allEdgesClear(leftEdge, bl)) {
                        state = 3;
                    } else if (planTwoSided(leftEdge, bl)) {
                        state = 4;
                    } else {
                        state = 1;
                    }
                    classifyEndpoints(leftEdge.itemId, rightEdge.itemId);
                    checkSideObstacle(leftEdge, bl, rightEdge, br);
                    // A state 4 run whose turnType came out as 16 drops to state 1 before priority
                    // and target are computed.
                    if (state == 4 && turnType == 16) {
                        state = 1;
                    }
                    updateThreshold(leftEdge, bl);
                    selectTarget();
                    // computeMode returns 1 to finish. It returns 2 or 3 to restart from the run's
                    // first item after resetTracking, and 2 also makes the next step follow
                    // hasAngleBelowFrom instead of the mark.
                    stepped = computeMode(leftEdge, bl);
                    graph.releaseTimer(bl);
                    graph.releaseTimer(br);
                    if (stepped == 1) {
                        done = true;
                    } else {
                        // The walk reloads the run's first item, so the side-branch checks below
                        // measure from it.
                        int nextId = resetTracking();
                        if (walls.indexImage(nextId, item) != 1) {
                            break;
                        }
                    }
                } else {
                    // A non-fitting item is only recorded as visited; the walk then moves on to
                    // its mark.
                    visitedPath.add(item.itemId);
                    graph.releaseTimer(bucket);
                }
                // For the current item, a side branch below or above the angle to its mark sets
                // leftTarget or rightTarget to this item's level minus its cost.
                Bucket tm = graph.acquireTimer();
                if (walls.findRecord(item.itemId, tm) != 1) {
                    graph.releaseTimer(tm);
                    break;
                }
                int[] nextAngles = new int[item.size];
                for (int k = 0; k < item.size; k++) {
                    nextAngles[k] = measureAngle(item.itemId, item.values[k], 2, tm, null);
                }
                int mainAngle = measureAngle(item.itemId, item.mark, 2, tm, null);
                graph.releaseTimer(tm);
                if (hasAngleBelow(item, mainAngle, nextAngles)) {
                    leftTarget = item.level - Helpers.nodeCost(walls, item);
                }
                if (hasAngleAbove(item, mainAngle, nextAngles)) {
                    rightTarget = item.level - Helpers.nodeCost(walls, item);
                }
                if (stepped == 2) {
                    // If hasAngleBelowFrom finds nothing it returns 0, and 0 becomes the next id
                    // to load.
                    currentId = hasAngleBelowFrom(item, nextAngles);
                    continue;
                }
                currentId = item.mark;
            }
        }
        graph.release(item);
        if (!done) {
            if (strict && walls.isOpen() && status == -3) {
                result = -4;
            } else {
                clearState();
            }
        }
        if (done) {
            result = 1;
            // Such a run reports -1 even though its fields stay set.
            if (Helpers.itemCost(rightEdge, walls) == Integer.MIN_VALUE) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Clears per-trace state, returns both edge objects to the pool and releases any child. After
     * this call leftEdge and rightEdge belong to the pool again.
     */
    final void release() {
        clearState();
        graph.release(leftEdge);
        graph.release(rightEdge);
        if (child != null) {
            child.release();
            child = null;
        }
    }

    /**
     * Moves the current run into visitedPath, empties the run and resets the per-run fields. It
     * returns the run's first id, which is read before leftEdge is reset below.
     */
    private int resetTracking() {
        int startId = leftEdge.itemId;
        int n = pathEdges.count;
        for (int k = 0; k < n; k++) {
            int id = pathEdges.items[k];
            visitedPath.add(id);
        }
        pathEdges.clear();
        leftEdge.reset();
        rightEdge.reset();
        flagged = false;
        blocked = false;
        stepOffset = -1;
        pivot = 0;
        minTurn = 180;
        shortAngle = 180;
        bestAngle = 180;
        return startId;
    }

    /**
     * Returns 3 when priority is below Params.minPriority. It returns 2 when state is not 2,
     * turnType is 16, the item's dirtyFlag is clear, and some visible neighbor lies within
     * Params.nearAngle of straight. Otherwise it returns 1. The angles are measured from leftEdge
     * using the bucket passed in.
     */
    private int computeMode(ItemState item, Bucket bucket) {
        int[] angles = new int[leftEdge.size];
        for (int k = 0; k < leftEdge.size; k++) {
            angles[k] = measureAngle(leftEdge.itemId, leftEdge.values[k], 2, bucket, null);
        }
        int result = 1;
        if (priority < Params.minPriority) {
            result = 3;
        } else if (state != 2 && turnType == 16 && !item.dirtyFlag && hasAngleBelowFrom(item, angles) != 0) {
            result = 2;
        }
        return result;
    }

    /**
     * Returns the first neighbor id whose item loads, is visible, and whose entry in angles lies
     * within Params.nearAngle of 0 or 360. 0 means no match, so a neighbor id of 0 cannot be told
     * apart from no match.
     */
    private int hasAngleBelowFrom(ItemState item, int[] angles) {
        int result = 0;
        ItemState probe = graph.acquire();
        for (int k = 0; k < item.size; k++) {
            int a;
            if (walls.indexImage(item.values[k], probe) == 1 && probe.visible && ((a = angles[k]) <= Params.nearAngle
                    || a >= 360 - Params.nearAngle)) {
                result = item.values[k];
                break;
            }
        }
        graph.release(probe);
        return result;
    }

    /**
     * Starts true when the other item's byte is 6, or when it is 4 and flag is set; since && binds
     * first, flag only matters for byte 4. A byte 6 result is cleared if the depth-2 angle lies in
     * Params.lowAngle..highAngle, or if the depth-3 angle lies within twice Params.cornerAngle of
     * 0 or 360. A byte 4 result is never cleared.
     */
    private boolean isCollidable(int id, Bucket bucket, int type, boolean flag) {
        boolean result = false;
        byte t;
        if ((t = walls.getByte(type)) == 4 && flag || t == 6) {
            result = true;
        }
        if (result) {
            int a;
            if ((a = measureAngle(id, type, 2, bucket, null)) >= Params.lowAngle && a <= Params.highAngle && t == 6) {
                result = false;
            }
            int a1;
            if (((a1 = measureAngle(id, type, 3, bucket, null)) <= Params.cornerAngle << 1
                    || a1 >= 360 - (Params.cornerAngle << 1)) && t == 6) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True when an interior run item (neither first nor last) has byte 4. shortAngle then becomes
     * 180 minus the angle from item to other, with 360 added while it is not positive: 30 gives
     * 150, 180 gives 0 and then 360, and 250 gives -70 and then 290. A run of fewer than three
     * items gives false.
     */
    private boolean chooseTurn(ItemState item, Bucket bucket, ItemState other, Bucket otherBucket) {
        boolean found = false;
        int n = pathEdges.count;
        int k = 1;
        while (k < n - 1) {
            int id = pathEdges.items[k];
            if (walls.getByte(id) != 4) {
                k++;
                continue;
            }
            found = true;
            shortAngle = 180 - measureAngle(item.itemId, other.itemId, 2, bucket, otherBucket);
            while (shortAngle <= 0) {
                shortAngle += 360;
            }
            break;
        }
        return found;
    }

    /**
     * First way: with exactly minSlots + 1 slots, a is the mark slot and b is the last slot that
     * is neither the mark nor minus the item's id. mode is set from the two neighbor records. If
     * the depth-1 angle c between those neighbors lies within Params.tightAngle of 0 or 360, both
     * are recorded, and minTurn is c folded into 0..180 (c 350 gives 10).
     */
    private boolean planTwoSided(ItemState item, Bucket bucket) {
        boolean found = false;
        mode = 2;
        int[] angles = computeAngles(item, bucket, true, false);
        if (item.size == Params.minSlots + 1) {
            int a = -1;
            int b = -1;
            for (int k = 0; k < item.size; k++) {
                if (item.values[k] == item.mark) {
                    a = k;
                } else if (item.values[k] != -item.itemId) {
                    b = k;
                }
            }
            int c = -1;
            int ida = angles[a];
            int idb = angles[b];
            Bucket ba = graph.acquireTimer();
            Bucket bb = graph.acquireTimer();
            if (walls.findRecord(ida, ba) == 1 && walls.findRecord(idb, bb) == 1) {
                if (ba.type == 5 && bb.type != 5 && bucket.type != 5 || ba.type != bb.type
                        || ba.group != bb.group || pivot != 0) {
                    mode = 2;
                } else {
                    mode = 1;
                }
                c = measureAngle(ida, idb, 1, ba, bb);
            }
            graph.releaseTimer(ba);
            graph.releaseTimer(bb);
            if (c != -1 && (c <= Params.tightAngle || c >= 360 - Params.tightAngle)) {
                count = 2;
                bestAngles[0] = angles[a];
                bestAngles[1] = angles[b];
                minTurn = c < 180 ? c : 360 - c;
                found = true;
            }
        }
        // Second way: if the mark's angle lies within tightAngle of straight, it is recorded, and
        // every other usable slot in that range is appended. minTurn tracks the smallest folded
        // StringRecordStore.angleDifference against the mark's angle. count is already 1 even when
        // found stays false.
        if (!found) {
            int a = -1;
            for (int k = 0; k < item.size; k++) {
                if (item.values[k] == item.mark) {
                    a = k;
                }
            }
            int ang;
            if ((ang = measureAngle(item.itemId, angles[a], 2, bucket, null)) <= Params.tightAngle
                    || ang >= 360 - Params.tightAngle) {
                count = 1;
                bestAngles[0] = angles[a];
                for (int k = 0; k < item.size; k++) {
                    if (angles[k] != graph.lock.itemId) {
                        int a1 = measureAngle(item.itemId, angles[k], 2, bucket, null);
                        if (k != a && (a1 <= Params.tightAngle || a1 >= 360 - Params.tightAngle)) {
                            bestAngles[count++] = angles[k];
                            int a2 = StringRecordStore.angleDifference(ang, a1);
                            if (minTurn > a2 || a2 > 180 && minTurn > 360 - a2) {
                                minTurn = a2 < 180 ? a2 : 360 - a2;
                            }
                            mode = 2;
                            found = true;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * For an unselected item, true when every usable neighbor angle lies in
     * Params.lowAngle..highAngle. markEnds makes getAngles also exclude mark chains that end on
     * byte 6. With every slot excluded, minA stays 360 and maxA stays 0, and the result depends on
     * how those compare with the bounds.
     */
    private boolean allEdgesClear(ItemState item, Bucket bucket) {
        boolean result = false;
        if (!item.selected) {
            int[] angles = computeAngles(item, bucket, true, true);
            int maxA = 0;
            int minA = 360;
            for (int k = 0; k < item.size; k++) {
                if (angles[k] != graph.lock.itemId) {
                    int a;
                    if ((a = measureAngle(item.itemId, angles[k], 2, bucket, null)) > maxA) {
                        maxA = a;
                    }
                    if (a < minA) {
                        minA = a;
                    }
                }
            }
            result = minA >= Params.lowAngle && maxA <= Params.highAngle;
        }
        return result;
    }

    /**
     * kind is 4 when both endpoint types are at most 2, 3 when only the left one is, 2 when only
     * the right one is, and 1 when neither is. A right edge with byte 5 then turns kind 1 into 2.
     * For kind 3, the right edge's mark chain is followed through byte 5 items, and kind becomes 4
     * when the first item without byte 5 is blocked.
     */
    private void classifyEndpoints(int leftId, int rightId) {
        kind = 1;
        byte typeL = walls.getTypeAt(leftId);
        byte typeR = walls.getTypeAt(rightId);
        if (typeL <= 2) {
            if (typeR <= 2) {
                kind = 4;
            } else {
                kind = 3;
            }
        } else if (typeR <= 2) {
            kind = 2;
        } else {
            kind = 1;
        }
        if (walls.getByte(rightEdge.itemId) == 5) {
            if (kind == 1) {
                kind = 2;
                return;
            }
            if (kind == 3) {
                ItemState item = graph.acquire();
                // The walk uses a copy so that the loads below do not overwrite rightEdge, which
                // later steps still read.
                rightEdge.copyTo(item);
                int a;
                do {
                    if ((a = walls.indexImage(item.mark, item)) == 1
                            && walls.getByte(item.itemId) != 5 && Helpers.isBlocked(item.itemId, walls)) {
                        kind = 4;
                    }
                } while (item.mark != 0 && a == 1 && walls.getByte(item.itemId) == 5);
                graph.release(item);
                return;
            }
        }
    }

    /**
     * sideFlag is true when stepOffsetOf picks a slot whose id differs from other's. With no
     * unique slot, sideFlag is the negation of hasMatchingSlot for other, using its item cost, and
     * it is left unchanged when other's record cannot be loaded.
     */
    void setSideFlag(ItemState item, Bucket bucket, ItemState other) {
        int[] angles = computeAngles(item, bucket, true, false);
        int a;
        if ((a = stepOffsetOf(item, bucket, true, angles, true)) >= 0) {
            sideFlag = angles[a] != other.itemId;
        } else {
            Bucket b = graph.acquireTimer();
            if (walls.findRecord(other.itemId, b) == 1) {
                sideFlag = !hasMatchingSlot(bucket, other, true);
            }
            graph.releaseTimer(b);
        }
    }

    /**
     * Always returns true, and trace ignores the value; the method's effect is on bestAngle,
     * turnType and flagged.
     */
    private boolean checkSideObstacle(ItemState item, Bucket bucket, ItemState other, Bucket otherBucket) {
        bestAngle = measureAngle(item.itemId, other.itemId, 2, bucket, otherBucket);
        int code;
        // In state 2, turnType is the number of interior run items that have byte 4, more than
        // Params.minSlots slots, and at least one expanded neighbor without byte 4. A count of 1
        // to 12 is kept as it is; any other count, including 0, gives 0.
        if (state == 2) {
            int n = 0;
            ItemState probe = graph.acquire();
            int len = pathEdges.count;
            for (int k = 1; k < len - 1; k++) {
                int id = pathEdges.items[k];
                if (walls.indexImage(id, probe) == 1 && probe.size > Params.minSlots
                        && walls.getByte(id) == 4) {
                    for (int j = 0; j < probe.size; j++) {
                        if (walls.getByte(probe.values[j]) != 4 && probe.expanded[j]) {
                            n++;
                            break;
                        }
                    }
                }
            }
            graph.release(probe);
            switch (n) {
                case 1:
                    code = 1;
                    break;
                case 2:
                    code = 2;
                    break;
                case 3:
                    code = 3;
                    break;
                case 4:
                    code = 4;
                    break;
                case 5:
                    code = 5;
                    break;
                case 6:
                    code = 6;
                    break;
                case 7:
                    code = 7;
                    break;
                case 8:
                    code = 8;
                    break;
                case 9:
                    code = 9;
                    break;
                case 10:
                    code = 10;
                    break;
                case 11:
                    code = 11;
                    break;
                case 12:
                    code = 12;
                    break;
                default:
                    code = 0;
                    break;
            }
            turnType = code;
        } else {
            int[] angles = computeAngles(item, bucket, true, false);
            // wideSweep is true when measureAngleDetail took its fine sweep for the turn onto the
            // mark, since only then is its raw result at least 1000; it then makes the per-slot
            // measurements strict.
            boolean wideSweep = measureAngleDetail(item.itemId, item.mark, 2, bucket, null, false, false) >= 1000;
            int[] diffs = new int[item.size];
            for (int k = 0; k < item.size; k++) {
                diffs[k] = measureAngleFiltered(item.itemId, angles[k], 2, bucket, null, wideSweep);
            }
            int a1 = measureAngle(item.itemId, other.itemId, 2, bucket, otherBucket);
            int a2;
            // When pickBestEdge chooses the right edge itself, the side of a1 decides: 15 for
            // nearAngle..180, and 14 for 180..360-nearAngle. Otherwise the result is 13, except in
            // state 4, which falls through to setSideFlagDetail.
            if ((a2 = pickBestEdge(item, bucket, angles, diffs)) == other.itemId) {
                if (a1 > Params.nearAngle && a1 < 180) {
                    turnType = 15;
                    return true;
                }
                if (a1 < 360 - Params.nearAngle && a1 > 180) {
                    turnType = 14;
                    return true;
                }
                if (state != 4) {
                    turnType = 13;
                    return true;
                }
            } else {
                // Otherwise, a turn within turnTolerance of 180 gives 16.
                if (a1 >= 180 - Params.turnTolerance && a1 <= 180 + Params.turnTolerance) {
                    turnType = 16;
                    if (item.selected) {
                        flagged = true;
                    }
                    return true;
                }
                // When another neighbor a2 was chosen and both angles lie on the same side of 180,
                // the larger a1 gives 15 and the smaller gives 14; for example, a1 120 and a3 60
                // give 15. On opposite sides, a1 alone decides, and inside the tolerance band
                // turnType is left as it was.
                if (a2 != 0) {
                    int a3;
                    if ((a3 = measureAngleFiltered(item.itemId, a2, 2, bucket, null, wideSweep)) > 180 && a1 > 180
                            || a3 < 180 && a1 < 180) {
                        if (a1 > a3) {
                            turnType = 15;
                            return true;
                        }
                        turnType = 14;
                        return true;
                    }
                    if (a1 >= 0 && a1 < 180 - Params.turnTolerance) {
                        turnType = 15;
                        return true;
                    }
                    if (a1 > 180 + Params.turnTolerance && a1 < 360) {
                        turnType = 14;
                    }
                    return true;
                }
                // When nothing was chosen and there are exactly minSlots + 1 slots, the first
                // other usable slot's filtered angle is compared in the same way.
                if (item.size == Params.minSlots + 1) {
                    int best = 0;
                    for (int k = 0; k < item.size; k++) {
                        if (item.values[k] != item.mark && item.values[k] != -item.itemId
                                && angles[k] != graph.lock.itemId) {
                            best = diffs[k];
                            break;
                        }
                    }
                    if (best > 180 && a1 > 180 || best < 180 && a1 < 180) {
                        if (a1 > best) {
                            turnType = 15;
                            return true;
                        }
                        turnType = 14;
                        return true;
                    }
                    if (a1 >= 0 && a1 < 180 - Params.turnTolerance) {
                        turnType = 15;
                        return true;
                    }
                    if (a1 > 180 + Params.turnTolerance && a1 < 360) {
                        turnType = 14;
                    }
                    return true;
                }
            }
            setSideFlagDetail(item, bucket, other, otherBucket, angles, diffs);
        }
        return true;
    }

    /**
     * Sets turnType only. In state 4 with two best neighbors or two usable slots, best is the
     * filtered angle of the last slot found in both bestAngles and the unfiltered ids, or of the
     * first such slot within tightAngle of straight; it stays 0 if none is found. best is then
     * compared with the angle to the other item as in checkSideObstacle. Otherwise only the side
     * of that angle relative to 180 ± turnTolerance decides.
     */
    private void setSideFlagDetail(ItemState item, Bucket bucket, ItemState other, Bucket otherBucket, int[] angles, int[] diffs) {
        int[] all = computeAngles(item, bucket, false, false);
        int n = 0;
        for (int k = 0; k < all.length; k++) {
            if (all[k] != graph.lock.itemId) {
                n++;
            }
        }
        int a = measureAngle(item.itemId, other.itemId, 2, bucket, otherBucket);
        if (state == 4 && (count == 2 || n == 2)) {
            int best = 0;
            for (int k = 0; k < item.size; k++) {
                if (item.values[k] != item.mark && item.values[k] != -item.itemId && angles[k] != graph.lock.itemId) {
                    int found = 0;
                    for (int j = 0; j < count; j++) {
                        if (bestAngles[j] == angles[k]) {
                            found = 1;
                            break;
                        }
                    }
                    if (found != 0) {
                        int present = 0;
                        for (int j = 0; j < all.length; j++) {
                            if (all[j] == angles[k]) {
                                present = 1;
                                break;
                            }
                        }
                        if (present != 0 && ((best = diffs[k]) <= Params.tightAngle
                                || best >= 360 - Params.tightAngle)) {
                            break;
                        }
                    }
                }
            }
            if (best > 180 && a > 180 || best < 180 && a < 180) {
                if (a > best) {
                    turnType = 15;
                } else {
                    turnType = 14;
                }
            } else if (a >= 0 && a < 180 - Params.turnTolerance) {
                turnType = 15;
            } else if (a > 180 + Params.turnTolerance && a < 360) {
                turnType = 14;
            }
        } else if (a >= 0 && a < 180 - Params.turnTolerance) {
            turnType = 15;
        } else if (a > 180 + Params.turnTolerance && a < 360) {
            turnType = 14;
        }
    }

    /**
     * priority starts at 3 and becomes 1 for turnType 13 in any state. In state 4 it also becomes
     * 1 when exactly one best neighbor is among the item's usable ids. It also becomes 1 when more
     * are, provided all of these hold: turnType is 13 or sideFlag is clear; the right edge's byte
     * is not 5; the last best neighbor other than the right edge is not blocked; blocked is unset;
     * item and right edge share byte and type; the item's byte is 0 with type at most 4; and every
     * best neighbor is the mark or has type 5.
     */
    private void updateThreshold(ItemState item, Bucket bucket) {
        priority = 3;
        if (state == 4) {
            int[] angles = computeAngles(item, bucket, false, false);
            int hits = 0;
            for (int k = 0; k < count; k++) {
                for (int j = 0; j < angles.length; j++) {
                    if (angles[j] == bestAngles[k]) {
                        hits++;
                        break;
                    }
                }
            }
            boolean sideOk = false;
            boolean flag = false;
            boolean lead = false;
            boolean lead2 = false;
            boolean lead3 = false;
            if (hits > 1) {
                sideOk = walls.getByte(rightEdge.itemId) == 5;
                flag = false;
                for (int k = 0; k < count; k++) {
                    if (bestAngles[k] != rightEdge.itemId) {
                        flag = Helpers.isBlocked(bestAngles[k], walls);
                    }
                }
                byte b = walls.getByte(item.itemId);
                byte typeItem = walls.getTypeAt(item.itemId);
                lead3 = b == 0 && typeItem <= 4;
                byte b1 = walls.getByte(rightEdge.itemId);
                byte typeRight = walls.getTypeAt(rightEdge.itemId);
                lead2 = b1 == b && typeRight == typeItem;
                lead = true;
                for (int k = 0; k < count; k++) {
                    if (bestAngles[k] != item.mark && walls.getTypeAt(bestAngles[k]) != 5) {
                        lead = false;
                    }
                }
            }
            if (hits == 1 || (turnType == 13 || !sideFlag) && !sideOk && !flag && !blocked && lead2
                    && lead3 && lead) {
                priority = 1;
            }
        }
        if (state == 1 && turnType == 13 && !blocked) {
            priority = 1;
        }
        if (turnType == 13) {
            priority = 1;
        }
    }

    /**
     * States 1 and 4 pick rightTarget for turnType 15 and leftTarget for 14; every other case uses
     * baseRef.
     */
    private void selectTarget() {
        if (state != 1 && state != 4) {
            target = baseRef;
        } else if (turnType == 15) {
            target = rightTarget;
        } else if (turnType == 14) {
            target = leftTarget;
        } else {
            target = baseRef;
        }
    }

    /**
     * Restores the per-trace fields: most numbers go to -1 and the angle fields to 180.
     * recursionDepth is zeroed too, and the edge objects are reset but kept.
     */
    private void clearState() {
        visitedPath.clear();
        pathEdges.clear();
        stepOffset = -1;
        state = -1;
        kind = -1;
        stepLimit = 6;
        turnType = -1;
        target = -1;
        baseRef = -1;
        anchor = -1;
        leftBound = -1;
        rightBound = -1;
        priority = -1;
        minTurn = 180;
        shortAngle = 180;
        bestAngle = 180;
        maxAngle = 0;
        recursionDepth = 0;
        dirty = false;
        leftEdge.reset();
        rightEdge.reset();
    }

    /**
     * Returns a neighbor id from item.values, or 0 when none qualifies. a is the unique slot that
     * stepOffsetOf matches; when there is none, a is the straightest slot if that lies within
     * Params.alignAngle of straight. pick is the usable slot with the smallest folded diff, the
     * first on ties. The rules below run in order, each only while result is still 0.
     */
    private int pickBestEdge(ItemState item, Bucket bucket, int[] angles, int[] diffs) {
        int result = 0;
        int a;
        boolean ok = (a = stepOffsetOf(item, bucket, false, angles, true)) >= 0;
        int pick = -1;
        // 181 lies above any folded diff, so the first usable slot always sets pick.
        int bestDist = 181;
        for (int k = 0; k < item.size; k++) {
            if (angles[k] != graph.lock.itemId) {
                int d;
                if ((d = diffs[k]) > 180) {
                    d = 360 - d;
                }
                if (d < bestDist) {
                    pick = k;
                    bestDist = d;
                }
            }
        }
        if (a < 0 && pick >= 0 && (diffs[pick] <= Params.alignAngle || diffs[pick] >= 360 - Params.alignAngle)) {
            a = pick;
        }
        if (a >= 0) {
            // Rule 1: the matched slot is also the straightest and lies at or beyond lowAngle or
            // highAngle. It wins unless some other usable slot shares the item's blocked state, or
            // is blocked while the item is not. Mode 3 is used when the match came from
            // stepOffsetOf and the types agree.
            if (pick == a && (diffs[pick] <= Params.lowAngle || diffs[pick] >= Params.highAngle)) {
                boolean hit = false;
                for (int k = 0; k < item.size; k++) {
                    if (angles[k] != angles[a] && item.values[k] != -item.itemId && angles[k] != graph.lock.itemId) {
                        // This local mode shadows the field mode, which is left untouched.
                        int mode = 2;
                        if (ok && walls.getTypeAt(item.itemId) == walls.getTypeAt(angles[a])) {
                            mode = 3;
                        }
                        if (isNear(item.itemId, item.values[k], mode) || isBoundaryPair(item.values[k], item.itemId)) {
                            hit = true;
                            break;
                        }
                    }
                }
                if (!hit) {
                    result = item.values[a];
                }
            }
            // Rule 2: the item and the matched neighbor are both blocked and neither has byte 5.
            // The matched slot wins if it lies within nearAngle of straight and no other usable
            // slot is blocked with a byte other than 5.
            if (result == 0 && Helpers.isBlocked(item.itemId, walls) && walls.getByte(item.itemId) != 5
                    && Helpers.isBlocked(angles[a], walls) && walls.getByte(angles[a]) != 5) {
                boolean hit = false;
                for (int k = 0; k < item.size; k++) {
                    if (k != a && item.values[k] != -item.itemId && angles[k] != graph.lock.itemId
                            && Helpers.isBlocked(angles[k], walls)
                            && (walls.getByte(item.itemId) == 5 || walls.getByte(angles[k]) != 5)) {
                        hit = true;
                    }
                }
                if (!hit && (diffs[a] <= Params.nearAngle || diffs[a] >= 360 - Params.nearAngle)) {
                    result = item.values[a];
                }
            }
            // Rule 3: the matched diff lies strictly outside lowAngle..highAngle. It wins if no
            // other usable slot lies within alignAngle of straight.
            if (result == 0 && (diffs[a] < Params.lowAngle || diffs[a] > Params.highAngle)) {
                boolean hit = false;
                for (int k = 0; k < item.size; k++) {
                    if (angles[k] != angles[a] && item.values[k] != -item.itemId
                            && angles[k] != graph.lock.itemId
                            && (diffs[k] <= Params.alignAngle || diffs[k] >= 360 - Params.alignAngle)) {
                        hit = true;
                    }
                }
                if (!hit) {
                    result = item.values[a];
                }
            }
            // Rule 4: the matched diff lies within nearAngle of straight. It wins when the nearest
            // other slot is at least three times further from straight and is not a boundary pair
            // with the item, and either the matched diff reaches cornerAngle or the other reaches
            // three times it. Example: selfDiff 8 and otherMin 30 pass the ratio test, since 30 >=
            // 24.
            if (result == 0 && (diffs[a] <= Params.nearAngle || diffs[a] >= 360 - Params.nearAngle)) {
                int otherMin = 180;
                int otherIdx = -1;
                for (int k = 0; k < item.size; k++) {
                    if (k != a && (diffs[k] < otherMin || 360 - diffs[k] < otherMin)) {
                        otherMin = diffs[k] < 180 ? diffs[k] : 360 - diffs[k];
                        otherIdx = k;
                    }
                }
                int selfDiff = diffs[a] < 180 ? diffs[a] : 360 - diffs[a];
                if (otherMin >= selfDiff * 3 && !isBoundaryPair(angles[otherIdx], item.itemId)
                        && (selfDiff >= Params.cornerAngle || otherMin >= Params.cornerAngle * 3)) {
                    result = item.values[a];
                }
            }
            // Rule 5: the matched slot lies in lowAngle..highAngle while the straightest slot lies
            // within nearAngle. The straightest slot wins if no other slot lies within alignAngle
            // and it shares the item's blocked state.
            if (result == 0 && diffs[a] >= Params.lowAngle && diffs[a] <= Params.highAngle
                    && (diffs[pick] <= Params.nearAngle || diffs[pick] >= 360 - Params.nearAngle)) {
                boolean hit = false;
                for (int k = 0; k < item.size; k++) {
                    if (k != pick && angles[k] != -item.itemId && angles[k] != graph.lock.itemId
                            && (diffs[k] <= Params.alignAngle || diffs[k] >= 360 - Params.alignAngle)) {
                        hit = true;
                        break;
                    }
                }
                if (!hit) {
                    if (isNear(item.itemId, angles[pick], 2)) {
                        result = item.values[pick];
                    }
                }
            }
            // Rule 6: the straightest slot lies within cornerAngle of straight, the matched one is
            // at least wideAngle away from straight, and the item and the straightest neighbor
            // share a type.
            if (result == 0 && (diffs[pick] <= Params.cornerAngle || diffs[pick] >= 360 - Params.cornerAngle)
                    && diffs[a] >= Params.wideAngle && diffs[a] <= 360 - Params.wideAngle
                    && walls.getTypeAt(item.itemId) == walls.getTypeAt(item.values[pick])) {
                result = item.values[pick];
            }
            // Rule 7: the mark slot wins when item and mark both have byte 0 and the same type of
            // at most 4, and no other expanded usable slot has a byte other than 6.
            if (result == 0) {
                int idx = graph.lock.itemId;
                for (int k = 0; k < item.size; k++) {
                    if (item.values[k] == item.mark) {
                        idx = k;
                        break;
                    }
                }
                byte b = walls.getByte(item.itemId);
                byte b1 = walls.getByte(angles[idx]);
                byte typeItem = walls.getTypeAt(item.itemId);
                byte typeOther = walls.getTypeAt(angles[idx]);
                if (b == 0 && b1 == 0 && typeItem <= 4 && typeOther <= 4 && typeItem == typeOther) {
                    boolean ok2 = true;
                    for (int k = 0; k < item.size; k++) {
                        if (k != idx && item.values[k] != -item.itemId && item.expanded[k]
                                && angles[k] != graph.lock.itemId && walls.getByte(item.values[k]) != 6) {
                            ok2 = false;
                            break;
                        }
                    }
                    if (ok2) {
                        result = item.values[idx];
                    }
                    return result;
                }
                return result;
            }
        } else {
            // Without any matched slot, the straightest slot wins only if it lies within nearAngle
            // of straight.
            int diff;
            if (pick >= 0 && ((diff = diffs[pick]) <= Params.nearAngle || diff >= 360 - Params.nearAngle)) {
                result = item.values[pick];
            }
        }
        return result;
    }

    // Strips the +/-1000 marker that tells whether the fine sweep was taken.
    private int measureAngle(int fromId, int toId, int depth, Bucket from, Bucket to) {
        int a;
        // Example: a fine-sweep 30 arrives as 1030 and a coarse 30 as -970, and both return 30.
        if ((a = measureAngleDetail(fromId, toId, depth, from, to, false, false)) <= 0) {
            return a + 1000;
        }
        return a - 1000;
    }

    /**
     * Strips the marker in the same way as measureAngle, with filtered set and strict passed on.
     * The call always uses depth 2 and loads the target record itself.
     */
    private int measureAngleFiltered(int fromId, int toId, int depth, Bucket from, Bucket to, boolean strict) {
        int a;
        if ((a = measureAngleDetail(fromId, toId, 2, from, null, true, strict)) <= 0) {
            return a + 1000;
        }
        return a - 1000;
    }

    // Result is the angle plus 1000 when the fine sweep was used, minus 1000 otherwise.
    private int measureAngleDetail(int id, int target, int depth, Bucket from, Bucket to, boolean filtered, boolean strict) {
        boolean loose = !strict;
        // This local flagged shadows the field of the same name, which this method never changes.
        boolean flagged = false;
        int best = 180;
        int status = 1;
        Bucket tmp = graph.acquireTimer();
        // When to is given, its contents are copied, so the target record is not loaded again.
        if (to == null) {
            status = walls.indexRecord(target, tmp);
        } else {
            to.copyTo(tmp);
        }
        if (status == 1) {
            int s1;
            int s2;
            // When the item has byte 5 and the target does not, the steps become stepSize*2 and
            // stepSize/2 instead of stepSize and stepSize/4.
            if (walls.getByte(id) == 5 && walls.getByte(target) != 5) {
                s1 = Params.stepSize << 1;
                s2 = Params.stepSize / 2;
            } else {
                s1 = Params.stepSize;
                s2 = Params.stepSize / 4;
            }
            Bucket bk1 = graph.acquireTimer();
            Bucket bk2 = graph.acquireTimer();
            // sweepAngle can overwrite its to bucket while it follows continuations. Both inputs
            // are therefore copied into scratch buckets, and copied again before the second sweep,
            // so the caller's buckets are left as passed.
            from.copyTo(bk1);
            tmp.copyTo(bk2);
            int a;
            best = a = sweepAngle(id, target, depth, s1, s1, bk1, bk2);
            // Because && binds first, the fine sweep runs when the coarse result is at least
            // highAngle, or when it is at most lowAngle and the call is unfiltered or strict.
            if ((!filtered || !loose) && best <= Params.lowAngle || best >= Params.highAngle) {
                from.copyTo(bk1);
                tmp.copyTo(bk2);
                int a1 = sweepAngle(id, target, depth, s2, s2, bk1, bk2);
                int coarse = a > 180 ? 360 - a : a;
                int fine = a1 > 180 ? 360 - a1 : a1;
                // If this test fails, the fine result is taken outright. If it passes, the fine
                // result is taken only when both sweeps are off 0 and 180 and fall on opposite
                // sides of 180. Example: coarse 10 and fine 350 both fold to 10, pass the test
                // when unfiltered, and lie on opposite sides, so 350 is kept.
                if ((!filtered || !strict) && (fine < Params.tightAngle || fine <= coarse)
                        && (fine > Params.nearAngle || fine >= coarse)) {
                    if (a != 180 && a != 0 && a1 != 0 && a1 != 180) {
                        int coarseSide = a > 0 && a < 180 ? 1 : 0;
                        int fineSide = a1 > 0 && a1 < 180 ? 1 : 0;
                        if (coarseSide != 0 && fineSide == 0 || coarseSide == 0 && fineSide != 0) {
                            best = a1;
                            flagged = true;
                        }
                    }
                } else {
                    best = a1;
                    flagged = true;
                }
            }
            graph.releaseTimer(bk1);
            graph.releaseTimer(bk2);
        }
        graph.releaseTimer(tmp);
        if (flagged) {
            return best + 1000;
        } else
            return best - 1000;
    }

    /**
     * Returns the target segment's bearing minus the source segment's bearing, brought into
     * 0..359. The sign of each id picks the direction along its point list.
     * StringRecordStore.findIndexAlongPath locates the point at the step distance, and the list
     * end is used when it returns a negative value.
     */
    private int sweepAngle(int fromId, int toId, int sweepMode, int fromStep, int toStep, Bucket from, Bucket to) {
        int none;
        none = -1;
        boolean forward = toId > 0;
        int startIdx;
        int dir;
        // For a positive fromId, mode 1 runs from point 0 to the point found fromStep forward.
        // Other modes run from the point found fromStep backward to the last point. Negative ids
        // mirror this.
        if (sweepMode == 1) {
            if (fromId > 0) {
                startIdx = 0;
                if ((dir = StringRecordStore.findIndexAlongPath(from.xs, from.ys, from.size, fromStep, true)) < 0) {
                    dir = from.size - 1;
                }
            } else {
                startIdx = from.size - 1;
                if ((dir = StringRecordStore.findIndexAlongPath(from.xs, from.ys, from.size, fromStep, false)) < 0) {
                    dir = 0;
                }
            }
        } else if (fromId > 0) {
            if ((startIdx = StringRecordStore.findIndexAlongPath(from.xs, from.ys, from.size, fromStep, false)) < 0) {
                startIdx = 0;
            }
            dir = from.size - 1;
        } else {
            if ((startIdx = StringRecordStore.findIndexAlongPath(from.xs, from.ys, from.size, fromStep, true)) < 0) {
                startIdx = from.size - 1;
            }
            dir = 0;
        }
        int x1;
        int y1;
        int x2;
        int y2;
        // Outside mode 3, x1,y1 stay at the entry end of the first target record. When the list is
        // too short for toStep, the walk moves to the single continuation that stepOffsetOf picks,
        // reloads to with it, adds the negative value returned to toStep, and retries. With no
        // continuation, the far end is kept.
        if (sweepMode != 3) {
            if (forward) {
                x1 = to.xs[0];
                y1 = to.ys[0];
                x2 = to.xs[to.size - 1];
                y2 = to.ys[to.size - 1];
            } else {
                x1 = to.xs[to.size - 1];
                y1 = to.ys[to.size - 1];
                x2 = to.xs[0];
                y2 = to.ys[0];
            }
            ItemState probe = graph.acquire();
            while (none < 0) {
                if ((none = StringRecordStore.findIndexAlongPath(to.xs, to.ys, to.size, toStep, forward)) >= 0) {
                    continue;
                }
                int stepIdx;
                // stepOffsetOf can call back into measureAngle and so into this method; its
                // recursionDepth guard bounds that.
                if (walls.indexImage(toId, probe) != 1
                        || (stepIdx = stepOffsetOf(probe, to, false, (int[]) null, false)) < 0) {
                    break;
                }
                toId = probe.values[stepIdx];
                if (walls.findRecord(toId, to) != 1) {
                    break;
                }
                forward = toId > 0;
                toStep += none;
            }
            graph.release(probe);
            if (none >= 0) {
                x2 = to.xs[none];
                y2 = to.ys[none];
            }
        } else {
            // Mode 3 measures the target from the point toStep back from its far end to that far
            // end, without following continuations.
            int idx;
            int endIdx;
            if (toId > 0) {
                if ((idx = StringRecordStore.findIndexAlongPath(to.xs, to.ys, to.size, toStep, false)) < 0) {
                    idx = 0;
                }
                endIdx = to.size - 1;
            } else {
                if ((idx = StringRecordStore.findIndexAlongPath(to.xs, to.ys, to.size, toStep, true)) < 0) {
                    idx = to.size - 1;
                }
                endIdx = 0;
            }
            x1 = to.xs[idx];
            y1 = to.ys[idx];
            x2 = to.xs[endIdx];
            y2 = to.ys[endIdx];
        }
        int px = from.xs[startIdx];
        int py = from.ys[startIdx];
        int qx = from.xs[dir];
        int qy = from.ys[dir];
        int c1 = StringRecordStore.bearing(px, py, qx, qy);
        int diff;
        // Example: a source bearing of 350 and a target bearing of 20 give -330, which becomes 30.
        if ((diff = StringRecordStore.bearing(x1, y1, x2, y2) - c1) < 0) {
            diff += 360;
        }
        int result = diff;
        if (diff < 0) {
            result += 360;
        }
        return result;
    }

    /**
     * Returns the index of the single usable slot whose neighbor's record matches bucket through
     * hasMatchingSlot, using the item cost for the mark slot and the row count otherwise. It
     * returns -1 when no slot or several slots match. With withFallback, no match falls back to
     * findSafe, and a fallback pick whose angle lies in lowAngle..highAngle is rejected. A direct
     * match is never rejected in this way.
     */
    private int stepOffsetOf(ItemState item, Bucket bucket, boolean includeCollapsed, int[] angles, boolean withFallback) {
        // Guards the recursion through sweepAngle.
        recursionDepth++;
        // At a depth of five, the call gives up with -1 and undoes its own increment, so the
        // counter stays balanced.
        if (recursionDepth >= 5) {
            recursionDepth--;
            return -1;
        }
        int found = -1;
        int[] ids = getAngles(item, bucket, false, false);
        ItemState probe = graph.acquire();
        for (int k = 0; k < item.size; k++) {
            if (item.values[k] != -item.itemId && ids[k] != graph.lock.itemId) {
                int st = walls.indexImage(ids[k], probe);
                boolean isMark = item.values[k] == item.mark;
                if (st == 1 && hasMatchingSlot(bucket, probe, isMark)) {
                    if (found != -1) {
                        found = -1;
                        break;
                    }
                    found = k;
                }
            }
        }
        graph.release(probe);
        if (withFallback) {
            int pickAngle = 0;
            if (found == -1) {
                if (includeCollapsed) {
                    if (angles != null) {
                        if ((found = findSafe(item.itemId, item.size, angles)) >= 0) {
                            pickAngle = angles[found];
                        }
                    } else {
                        int[] alt = getAngles(item, bucket, true, false);
                        if ((found = findSafe(item.itemId, item.size, alt)) >= 0) {
                            pickAngle = alt[found];
                        }
                    }
                } else if ((found = findSafe(item.itemId, item.size, ids)) >= 0) {
                    pickAngle = ids[found];
                }
            }
            int a;
            if (found >= 0 && pickAngle != 0 && (a = measureAngle(item.itemId, pickAngle, 2, bucket, null))
                    >= Params.lowAngle && a <= Params.highAngle) {
                found = -1;
            }
        }
        recursionDepth--;
        return found;
    }

    /**
     * Returns the only slot among the first n that is not minus id, is not excluded, and shares
     * id's blocked state at mode 2. It returns -1 when none or more than one qualify, because a
     * second hit resets result while picked stays set.
     */
    private int findSafe(int id, int n, int[] angles) {
        int result = -1;
        boolean picked = false;
        for (int k = 0; k < n; k++) {
            if (angles[k] != -id && angles[k] != graph.lock.itemId
                    && isNear(id, angles[k], 2)) {
                if (!picked) {
                    picked = true;
                    result = k;
                } else {
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Loads the record numbered by item's rowCount, or by Helpers.itemCost when useCost is set. It
     * reports whether any of the cursors listed in cycleOrder sits at the same pos in both
     * buckets. A number of 0 or below, a failed load, or a null cursor on either side gives no
     * match.
     */
    private boolean hasMatchingSlot(Bucket bucket, ItemState item, boolean useCost) {
        boolean result = false;
        Bucket tmp = graph.acquireTimer();
        int rows = item.rowCount;
        if (useCost) {
            rows = Helpers.itemCost(item, walls);
        }
        if (rows > 0 && walls.findRecord(rows, tmp) == 1) {
            for (int k = 0; k < cycleOrder.length; k++) {
                int idx = cycleOrder[k];
                CursorState c1 = bucket.cursorAt(idx);
                CursorState c2 = tmp.cursorAt(idx);
                if (c1 != null && c2 != null && c1.pos == c2.pos) {
                    result = true;
                    break;
                }
            }
        }
        graph.releaseTimer(tmp);
        return result;
    }

    /**
     * True when both ids give the same Helpers.isBlockedAt result for mode, whether blocked or
     * not.
     */
    private boolean isNear(int id, int target, int mode) {
        boolean result = false;
        if (Helpers.isBlockedAt(id, walls, mode) && Helpers.isBlockedAt(target, walls, mode)
                || !Helpers.isBlockedAt(id, walls, mode) && !Helpers.isBlockedAt(target, walls, mode)) {
            result = true;
        }
        return result;
    }

    /**
     * True only when id is blocked and other is not, so the order of the arguments matters.
     */
    private boolean isBoundaryPair(int id, int other) {
        boolean result = false;
        if (Helpers.isBlocked(id, walls) && !Helpers.isBlocked(other, walls)) {
            result = true;
        }
        return result;
    }

    private int[] computeAngles(ItemState item, Bucket bucket, boolean includeCollapsed, boolean markEnds) {
        return getAngles(item, bucket, includeCollapsed, markEnds);
    }

    /**
     * Returns one id per slot: graph.lock.itemId for an excluded slot, the resolved neighbor id
     * when its item loaded, and the raw slot value otherwise. For an invisible item it returns
     * item.values itself, so writing to the result would change the item.
     */
    private int[] getAngles(ItemState item, Bucket bucket, boolean includeCollapsed, boolean markEnds) {
        ItemState probe = graph.acquire();
        int status = -1;
        boolean hitFlag = false;
        int[] angles;
        if (item.visible) {
            angles = new int[item.size];
            for (int k = 0; k < item.size; k++) {
                boolean ok = false;
                // A slot is usable when it is checked and is either expanded, or not blocked with
                // includeCollapsed set.
                if (item.checked[k] && (item.expanded[k] || !Helpers.isBlocked(item.values[k], walls))
                        && (item.expanded[k] || includeCollapsed)) {
                    ok = true;
                }
                if (ok) {
                    status = walls.indexImage(item.values[k], probe);
                    boolean sameMark;
                    if (item.mark == probe.itemId) {
                        sameMark = true;
                    } else {
                        sameMark = false;
                    }
                    int steps = 0;
                    // Only the mark slot is followed. While the reached item collides with this
                    // one and its mark is not minus its own id, the walk moves to that mark if the
                    // item is visible. Otherwise it moves once through an invisible item without
                    // byte 4 that has exactly one expanded neighbor. When neither applies, the
                    // walk stops, and the slot is excluded if markEnds is set and the last item
                    // has byte 6.
                    while (status == 1 && isCollidable(item.itemId, bucket, probe.itemId, sameMark)
                            && item.values[k] == item.mark && probe.mark != -probe.itemId) {
                        int id = graph.lock.itemId;
                        if (probe.visible) {
                            id = probe.mark;
                        } else if (steps < 1) {
                            steps++;
                            byte type;
                            if ((type = walls.getByte(probe.itemId)) != 4) {
                                int cnt = 0;
                                int single = graph.lock.itemId;
                                for (int j = 0; j < probe.size; j++) {
                                    if (probe.expanded[j]) {
                                        cnt++;
                                        single = probe.values[j];
                                    }
                                }
                                if (cnt == 1 && single != -probe.itemId) {
                                    id = single;
                                }
                            }
                        }
                        if (id != graph.lock.itemId) {
                            status = walls.indexImage(id, probe);
                            continue;
                        }
                        if (markEnds && walls.getByte(probe.itemId) == 6) {
                            hitFlag = true;
                        }
                        break;
                    }
                    // Without markEnds, a collapsed slot that ends on an invisible byte-6 item is
                    // excluded. With Params.checkAlt set, any end of type 6 is excluded.
                    if (!probe.visible && walls.getByte(probe.itemId) == 6 && !markEnds && !item.expanded[k]) {
                        hitFlag = true;
                    }
                    if (Params.checkAlt && walls.getTypeAt(probe.itemId) == 6) {
                        hitFlag = true;
                    }
                } else {
                    hitFlag = true;
                }
                // hitFlag is cleared after each use, so one excluded slot does not carry over to
                // the next.
                if (hitFlag) {
                    angles[k] = graph.lock.itemId;
                    hitFlag = false;
                } else if (status == 1) {
                    angles[k] = probe.itemId;
                } else {
                    angles[k] = item.values[k];
                }
            }
        } else {
            angles = item.values;
        }
        graph.release(probe);
        return angles;
    }

    /**
     * True when some expanded slot that is neither the mark nor minus the item's id lies below
     * angle on the same side of 180, or lies above 180 while angle lies below. Example: angle 90
     * with slot 45 or slot 200 gives true, and slot 120 alone does not. A value of exactly 180
     * never counts.
     */
    private static boolean hasAngleBelow(ItemState item, int angle, int[] angles) {
        boolean result = false;
        for (int k = 0; k < item.size; k++) {
            if (item.values[k] != item.mark && item.values[k] != -item.itemId && item.expanded[k]) {
                int a;
                if ((a = angles[k]) > 180 && angle > 180 || a < 180 && angle < 180) {
                    if (a < angle) {
                        result = true;
                    }
                } else if (a > 180 && angle < 180) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of hasAngleBelow: a larger value on the same side counts, and so does a slot below
     * 180 while angle lies above. Example: angle 200 with slot 30 or slot 250 gives true.
     */
    private static boolean hasAngleAbove(ItemState item, int angle, int[] angles) {
        boolean result = false;
        for (int k = 0; k < item.size; k++) {
            if (item.values[k] != item.mark && item.values[k] != -item.itemId && item.expanded[k]) {
                int a;
                if ((a = angles[k]) > 180 && angle > 180 || a < 180 && angle < 180) {
                    if (a > angle) {
                        result = true;
                    }
                } else if (a < 180 && angle > 180) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * True when any entry of walls.getIds() equals id and its parallel key is at least limit; with
     * limit 0, any non-negative key qualifies.
     */
    private boolean hasCornerAt(int id, int limit) {
        boolean result = false;
        int[] ids = walls.getIds();
        int[] keys = walls.getKeys();
        for (int k = 0; k < ids.length; k++) {
            if (id == ids[k] && limit <= keys[k]) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Extends visitedPath from its last entry along mark links, adding node costs until the sum
     * reaches steps, a corner comes next, or a load fails. It returns how many ids were added.
     * visitedPath must not be empty, since the tail read uses index count - 1.
     */
    public final int countSteps(int steps, int mode) {
        int result = 0;
        ItemState probe = graph.acquire();
        int tail = visitedPath.items[visitedPath.count - 1];
        int sum = 0;
        int status = -1;
        boolean flag = false;
        if (mode == Params.flagCode) {
            flag = true;
        }
        if (walls.indexImage(tail, probe) == 1) {
            while (sum < steps) {
                int markId = probe.mark;
                if (hasCornerAt(markId, 0) || (status = walls.indexImage(markId, probe)) != 1) {
                    break;
                }
                sum += Helpers.nodeCost(walls, probe);
                // Without the flag code every step is added. Example: steps 10 with costs 4, 4 and
                // 4 adds three ids, the sum reaches 12, and stepOffset becomes 4 - 2 = 2.
                if (!flag) {
                    visitedPath.add(probe.itemId);
                    result++;
                    continue;
                }
                // With the flag code only one id is added. stepOffset is its cost minus 7 when the
                // sum stays within steps; otherwise it is its cost minus the overshoot.
                if (sum <= steps) {
                    visitedPath.add(probe.itemId);
                    result++;
                    stepOffset = Helpers.nodeCost(walls, probe) - 7;
                } else {
                    visitedPath.add(probe.itemId);
                    result++;
                    stepOffset = Helpers.nodeCost(walls, probe) - (sum - steps);
                }
                break;
            }
            // status is 1 only after a successful load, so a corner stop on the first step leaves
            // stepOffset alone, while a later corner stop uses the previous item.
            if (status == 1 && !flag) {
                stepOffset = Helpers.nodeCost(walls, probe) - (sum - steps);
            }
        }
        graph.release(probe);
        return result;
    }

    /**
     * Maps state, kind, turnType, pivot, mode and shortAngle to a code. turnType 14 picks the
     * first value of each reversed pair, and alternate picks the first value of each alternate
     * pair. The result is -1 when nothing matches, or 0 in that case when turnType is 13.
     */
    public final int getDirectionCode(boolean alternate, int variant) {
        int code = -1;
        boolean reversed = turnType == 14;
        if (state == 1) {
            if (turnType == 16) {
                code = alternate ? 21 : 22;
            } else if (kind == 1 || kind == 2) {
                code = reversed ? 1 : 2;
            } else if (kind == 3) {
                code = reversed ? 24 : 25;
            } else if (kind == 4) {
                // For kind 4, a pivot equal to leftEdge.mark selects 30/31 instead of 3/4.
                if (pivot == leftEdge.mark) {
                    code = reversed ? 30 : 31;
                } else {
                    code = reversed ? 3 : 4;
                }
            }
        } else if (state == 4) {
            if (kind == 3) {
                code = reversed ? 24 : 25;
            } else if (kind == 4) {
                if (pivot == leftEdge.mark) {
                    code = reversed ? 30 : 31;
                } else {
                    code = reversed ? 3 : 4;
                }
            } else if (kind == 1 || kind == 2) {
                switch (mode) {
                    case 1:
                        code = reversed ? 26 : 27;
                        break;
                    case 2:
                        code = reversed ? 3 : 4;
                        break;
                    default:
                        break;
                }
            }
        } else if (state == 3) {
            if (turnType == 16) {
                code = alternate ? 21 : 22;
            } else if (kind == 1 || kind == 2) {
                code = reversed ? 28 : 29;
            } else if (kind == 3) {
                code = reversed ? 24 : 25;
            } else if (kind == 4) {
                if (pivot == leftEdge.mark) {
                    code = reversed ? 30 : 31;
                } else {
                    code = reversed ? 3 : 4;
                }
            }
        } else if (state == 2) {
            int l;
            int sector;
            // Adding 22 before the integer division rounds shortAngle to the nearest multiple of
            // 45: 100 gives 122/45 = 2, so sector 90, and 338 gives 360. Values from 1 to 360 all
            // land on one of the listed cases.
            switch (sector = ((l = shortAngle) + 22) / 45 * 45) {
                case 0:
                case 45:
                    code = alternate ? 13 : 11;
                    break;
                case 90:
                    code = alternate ? 14 : 10;
                    break;
                case 135:
                    code = alternate ? 15 : 9;
                    break;
                case 180:
                    code = alternate ? 16 : 8;
                    break;
                case 225:
                    code = alternate ? 17 : 7;
                    break;
                case 270:
                    code = alternate ? 18 : 6;
                    break;
                case 315:
                    code = alternate ? 19 : 5;
                    break;
                case 360:
                    code = alternate ? 20 : 12;
                    break;
                default:
                    break;
            }
        } else if (state == 5) {
            // In state 5, every variant yields 23.
            switch (variant) {
                case 0:
                    code = 23;
                    break;
                case 2:
                    code = 23;
                    break;
                default:
                    code = 23;
                    break;
            }
        }
        if (code == -1 && turnType == 13) {
            code = 0;
        }
        return code;
    }
}
