#!/usr/bin/env python3
"""GPS stand-in: sends position fixes to the program in the emulator on this machine.

The program listens for datagrams on UDP port 5002; each holds ten Java UTF strings: latitude,
longitude, heading, speed, time of day (hhmmss.sss), satellites, three unused fields and the
valid flag. The program divides the speed field by 36 after scaling it by 100, and its GPS
screen shows that value / 1000 as km/h, so the speed given here in km/h is sent as km/h x 360.

    python3 stubs/gps.py --lat 52.370216 --lon 4.895168 --heading 90 --speed 50 --sats 7
    python3 stubs/gps.py --raw "not a fix"        (a datagram that is not a fix)
    python3 stubs/gps.py --lat 52.37 --lon 4.89 --to 52.38,4.89 --to 52.38,4.90 --speed 50
        (drives from the first point through the others, one fix a second)
"""
import argparse
import math
import socket
import struct
import time


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def fix(lat, lon, heading, speed_kmh, clock, sats, valid):
    fields = ["%.6f" % lat, "%.6f" % lon, str(heading), "%.2f" % (speed_kmh * 360), clock,
              str(sats), "", "", "", "1" if valid else "0"]
    return b"".join(utf(f) for f in fields)


def main():
    p = argparse.ArgumentParser(description="send GPS fixes to the emulator")
    p.add_argument("--lat", type=float, default=52.370216)
    p.add_argument("--lon", type=float, default=4.895168)
    p.add_argument("--heading", type=int, default=0)
    p.add_argument("--speed", type=float, default=0, help="km/h")
    p.add_argument("--time", default=None, help="hhmmss.sss, default now (UTC)")
    p.add_argument("--sats", type=int, default=7)
    p.add_argument("--invalid", action="store_true", help="mark the fix as not valid")
    p.add_argument("--raw", default=None, help="send these bytes instead of a fix")
    p.add_argument("--host", default="localhost")
    p.add_argument("--port", type=int, default=5002)
    p.add_argument("--to", action="append", default=[], help="LAT,LON to drive to at --speed")
    a = p.parse_args()
    out = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    lat, lon = a.lat, a.lon
    for point in a.to:
        lat2, lon2 = (float(v) for v in point.split(","))
        dy = (lat2 - lat) * 111000
        dx = (lon2 - lon) * 111000 * math.cos(math.radians(lat))
        heading = round(math.degrees(math.atan2(dx, dy))) % 360
        steps = max(1, math.ceil(math.hypot(dx, dy) / max(a.speed / 3.6, 0.1)))
        for i in range(steps):
            f = i / steps
            clock = time.strftime("%H%M%S.000", time.gmtime())
            out.sendto(fix(lat + (lat2 - lat) * f, lon + (lon2 - lon) * f, heading, a.speed, clock, a.sats, True),
                       (a.host, a.port))
            time.sleep(1)
        lat, lon = lat2, lon2
    if a.raw is not None:
        data = a.raw.encode("utf-8")
    else:
        clock = a.time or time.strftime("%H%M%S.000", time.gmtime())
        data = fix(lat, lon, a.heading, a.speed, clock, a.sats, not a.invalid)
    out.sendto(data, (a.host, a.port))


if __name__ == "__main__":
    main()
