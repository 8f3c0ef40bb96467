package unnamed;

/**
 * A pooled graph item; index is its place in ObjectPool's array, free says whether it may be
 * handed out.
 */
final class Handle extends ItemState {
    boolean free = true;
    final int index;

    Handle(ObjectPool pool, int index) {
        this.index = index;
    }
}
