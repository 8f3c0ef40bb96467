package unnamed;

/**
 * A link's road as the map draws it: its points in metres as loaded, then on the screen once
 * transformed, around the origin (the view's centre); linkId walks it backwards when negative.
 */
final class Way extends Road {
    int linkId;
    int originX;
    int originY;
    // the street name, once the names are loaded
    String name;

    void bind(int id) {
        this.linkId = id;
    }

    /** Each point's offset from the map centre turned and scaled onto the screen. */
    void transform(int centerX, int centerY, int m00, int m01, int m10, int m11) {
        for (int i = 0; i < this.pointCount; i++) {
            long dx = this.xs[i] - centerX;
            long dy = this.ys[i] - centerY;
            this.xs[i] = this.originX + (int) (dx * m00 + dy * m01 >> 16);
            this.ys[i] = this.originY + (int) (dy * m11 + dx * m10 >> 16);
        }
    }

    /** Draws the road's visible parts; 15 when none of it is on the screen. */
    int draw(Clipper clipper, Painter painter) {
        boolean seen = false;
        for (int i = 0; i < this.pointCount; i++) {
            int k = this.linkId < 0 ? this.pointCount - 1 - i : i;
            clipper.addPoint(this.xs[k], this.ys[k], i > 0);
            if (i > 0 && !clipper.isClipped()) {
                if (painter.needsMove(clipper.fromX, clipper.fromY)) {
                    painter.flush();
                    painter.addPoint(clipper.fromX, clipper.fromY, false);
                }
                painter.addPoint(clipper.toX, clipper.toY, i == this.pointCount - 1);
                seen = true;
            }
        }
        clipper.finish();
        return seen ? 0 : 15;
    }

    NameInfo label() {
        return this.name == null || this.name.length() == 0 ? null : new NameInfo(this.name);
    }
}
