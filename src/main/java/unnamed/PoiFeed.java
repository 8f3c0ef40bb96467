/*
 * Decodes position records into one shared Buffer and gives readers consistent copies of it.
 * parseRecord, available to subclasses, reads ten UTF strings, converts them to integers and,
 * under the lock, writes the fix fields and bumps updateCount. readFix copies the buffer and
 * returns the count in the same locked step, so a caller can compare counts to tell whether a
 * newer record arrived.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class PoiFeed implements Navigable {
    protected int lastUpdate;
    /**
     * Guards both fix and updateCount; every reader and the writer take it.
     */
    private Object lock = new Object();
    private Buffer fix;
    private int updateCount;

    public PoiFeed() {
        this.lastUpdate = 0;
        this.fix = new Buffer();
        this.updateCount = 0;
    }

    public final int getSequence() {
        return this.lastUpdate;
    }

    /**
     * The copy and the returned count come from one locked section, so they always describe the
     * same record.
     */
    public final int readFix(Buffer out) {
        synchronized (this.lock) {
            out.copyFrom(this.fix);
            return this.updateCount;
        }
    }

    public final int getUpdateCount() {
        synchronized (this.lock) {
            return this.updateCount;
        }
    }

    protected final void parseRecord(byte[] recordBuf, int count) throws IOException {
        DataInputStream stream;
        stream = new DataInputStream(new ByteArrayInputStream(recordBuf, 0, count));

        String latStr = stream.readUTF();
        String lonStr = stream.readUTF();
        String headingStr = stream.readUTF();
        String speedStr = stream.readUTF();
        String timeStr = stream.readUTF();
        String levelStr = stream.readUTF();
        // Fields seven to nine are read only to advance the stream.
        stream.readUTF();
        stream.readUTF();
        stream.readUTF();
        String validStr = stream.readUTF();
        stream.close();
        int lat = parseFixed6(latStr);
        int lon = parseFixed6(lonStr);
        // Negative headings wrap into 0 to 359, e.g. -90 becomes 270.
        int heading = Short.parseShort(headingStr);
        if (heading < 0) {
            heading += 360;
        }

        // Speed is parsed in hundredths and then divided by 36, e.g. "36.00" gives 3600 and then
        // 100.
        int speed = this.parseDecimal(speedStr, 2) / 36;
        byte level = Byte.parseByte(levelStr);

        int valid;
        // A 0,0 position forces quality 2 without parsing validStr; otherwise "1" keeps 1 and any
        // other value gives 2.
        int quality = lat == 0 && lon == 0 || (valid = Integer.parseInt(validStr)) != 1 ? 2 : valid;

        // time of day given as hhmmss.sss, converted to milliseconds
        int time = this.parseDecimal(timeStr, 3);
        // Example "123456.789" parses to 123456789: 12 hours, 34 minutes, 56 seconds, 789 ms, so
        // fixTime is 45296789.
        int hours = time / 10000000;
        int rest = time - hours * 10000000;
        int minutes = rest / 100000;
        int secondsOfDay = hours * 3600 + minutes * 60;
        rest -= minutes * 100000;
        int seconds = rest / 1000;
        int fixTime = (secondsOfDay + seconds) * 1000 + (rest - seconds * 1000);
        synchronized (this.lock) {
            // A zero time leaves the previous position fields in place; the timestamp and count
            // still advance.
            if (fixTime == 0) {
                this.fix.isValid();
            } else {
                this.fix.quality = quality;
                this.fix.level = level;
                this.fix.lat = lat;
                this.fix.lon = lon;
                this.fix.heading = heading;
                this.fix.speed = speed;
                this.fix.fixTime = fixTime;
            }

            this.fix.timestamp = System.currentTimeMillis();
            ++this.updateCount;
        }
    }

    private static int parseFixed6(String text) {
        return Codec.encode(text.toCharArray(), (short) text.length(), 0, 6);
    }

    /**
     * Returns the number scaled by 10^decimals: "-12.5" with 2 gives -1250. Missing fraction
     * digits are padded with zeros, extra ones are dropped, and a comma ends the fraction.
     */
    private int parseDecimal(String text, int decimals) {
        int value = 0;
        int pos = 0;
        int length = text.length();
        boolean negative = text.charAt(0) == '-';
        if (negative) {
            pos++;
        }

        // Digits are taken as char minus '0' with no other check, up to the dot or the end.
        while (pos < length && text.charAt(pos) != '.') {
            value = value * 10 + (text.charAt(pos++) - 48);
        }

        if (value > 0 && decimals > 0) {
            int scale;
            if (decimals == 0) {
                scale = 1;
            } else if (decimals == 1) {
                scale = 10;
            } else {
                scale = 10;
                for (int i = 1; i < decimals; i++) {
                    scale *= 10;
                }
            }

            value *= scale;
        }

        if (pos < length && text.charAt(pos++) == '.') {
            int fraction = 0;
            for (int i = 0; i < decimals; i++) {
                fraction *= 10;
                // Once a comma is reached, the remaining places still multiply by ten, so "1.2,3"
                // with 3 gives 1200.
                if (pos < length && text.charAt(pos) != ',') {
                    fraction += text.charAt(pos++) - 48;
                }
            }

            value += fraction;
        }

        if (negative) {
            value = -value;
        }

        return value;
    }
}
