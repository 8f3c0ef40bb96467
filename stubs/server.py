#!/usr/bin/env python3
"""Navigation server stand-in: answers the program's requests on this machine.

It stands for the navigation server, which cannot be had. Started by the README's command
(python3 stubs/server.py [port]), it listens on http://localhost:8080/nav (the address in src/main/resources/unnamed.jad) and answers
each request from what it reads:

- sign-in: every request carries a login name and token; without the ones in server.ini the
  answer is the text code -4, which makes the program show its sign-in form (resource sets are
  served without it);
- the status check (type 22): binary reply 35, the minutes to the next check;
- resource sets (type 10): replies 15 and 16 from the folder stubs/resources/<set>/, whose
  version is in stubs/resources/<set>.ver;
- the search for points of interest (type 7): reply 7 from stubs/places.txt, by category, text
  and distance from the place given, 20 rows a page; category -1 searches the addresses of
  stubs/addresses.txt;
- the values of a deck screen (type 17): the use-code screen's code against server.ini;
- a route (type 4): reply 18 and two alternatives (reply 33); the one picked comes as reply 5,
  two straight roads along the grid from the start (or the client's position) to the
  destination, timed at 50 km/h, and the traffic on it as reply 30.

Request:  UTF name, UTF token, byte type, byte version, int length, body.
Reply:    messages until the end: 0 code(byte) UTF text | 1 type(byte) length(int) bytes.
"""
import configparser
import io
import math
import os
import struct
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CONF = configparser.ConfigParser()
CONF.read(os.path.join(HERE, "server.ini"))
SETTINGS = CONF["server"]


class Reader:
    def __init__(self, data):
        self.f = io.BytesIO(data)

    def byte(self):
        return struct.unpack(">b", self.f.read(1))[0]

    def short(self):
        return struct.unpack(">h", self.f.read(2))[0]

    def int(self):
        return struct.unpack(">i", self.f.read(4))[0]

    def utf(self):
        n = struct.unpack(">H", self.f.read(2))[0]
        return self.f.read(n).decode("utf-8")

    def rest(self):
        return self.f.read()


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def text(code, message=""):
    return struct.pack(">bb", 0, code) + utf(message)


def binary(kind, data):
    return struct.pack(">bbi", 1, kind, len(data)) + data


def status(body):
    sys.stderr.write("server: status check, status %d\n" % Reader(body).byte())
    return binary(35, struct.pack(">b", SETTINGS.getint("status_minutes", 5)))


def resources(body):
    r = Reader(body)
    r.utf(), r.utf(), r.utf()
    wanted = [(r.utf(), r.utf()) for _ in range(r.short())]
    changed, files = [], []
    for name, held in wanted:
        folder = os.path.join(HERE, "resources", name)
        ver_file = folder + ".ver"
        if not os.path.isdir(folder) or not os.path.exists(ver_file):
            continue
        version = open(ver_file).read().strip()
        if version == held:
            continue
        changed.append((name, version))
        for root, _, names in os.walk(folder):
            for n in sorted(names):
                # stored by the program as "/<path in the set's folder>", where its loaders look
                path = os.path.relpath(os.path.join(root, n), folder).replace(os.sep, "/")
                data = open(os.path.join(root, n), "rb").read()
                files.append(binary(16, utf(name) + utf(path) + struct.pack(">b", 1) + utf(version)
                                    + struct.pack(">i", len(data)) + data))
    listing = struct.pack(">h", len(changed)) + b"".join(utf(n) + utf(v) + struct.pack(">h", 0) for n, v in changed)
    listing += struct.pack(">h", 0)
    return binary(15, listing) + b"".join(files)


PLACES = [l.rstrip("\n").split("|") for l in open(os.path.join(HERE, "places.txt"), encoding="utf-8")
          if l.strip() and not l.startswith("#")]
ADDRESSES = [l.rstrip("\n").split("|") for l in open(os.path.join(HERE, "addresses.txt"), encoding="utf-8")
              if l.strip() and not l.startswith("#")]
# categories that hold others, as in /poi.bin
SUBCATEGORIES = {0: None, 2: {21, 22}}


def place(kind, title, lat, lon, category, address, distance, phone):
    """A found place: kind, the common fields (seven texts, longitude, latitude, four numbers,
    state), then category, address, distance and phone."""
    return (struct.pack(">b", kind) + b"".join(utf(t) for t in (title, "", address, "", "", "", ""))
            + struct.pack(">ii", lon, lat) + struct.pack(">iiii", *([-2 ** 31] * 4)) + struct.pack(">b", 2)
            + struct.pack(">i", category) + utf(address) + struct.pack(">i", distance) + utf(phone))


def distance_m(lat1, lon1, lat2, lon2):
    dy = (lat2 - lat1) * 0.111
    dx = (lon2 - lon1) * 0.111 * math.cos(math.radians(lat1 / 1e6))
    return int(math.hypot(dx, dy))


def search(body):
    """Points of interest of the category whose name holds the text, nearest to the place first,
    the rows start..end of them."""
    r = Reader(body)
    category = r.int()
    near = read_place(r) if r.byte() else None
    text, mode, start, end = r.utf().lower(), r.byte(), r.int(), r.int()
    if category == -1:
        return addresses(text, near)
    wanted = SUBCATEGORIES.get(category, {category})
    found = []
    for cat, name, address, lat, lon, phone in PLACES:
        if wanted is not None and int(cat) not in wanted:
            continue
        if text and text not in name.lower():
            continue
        la, lo = round(float(lat) * 1e6), round(float(lon) * 1e6)
        d = distance_m(near[0], near[1], la, lo) if near else -1
        found.append((d, name, la, lo, int(cat), address, phone))
    found.sort(key=lambda f: (f[0], f[1]))
    page = found[start:end + 1]
    data = struct.pack(">iii", len(found), start, len(page))
    data += b"".join(place(13, n, la, lo, c, a, d, p) for d, n, la, lo, c, a, p in page)
    return binary(7, data)


def addresses(text, near):
    """The search of category -1: the text is city|street|number|cross street|postcode; the city
    starts the address's city, the street is in its street, a number or postcode is equal."""
    city, street, number, cross, postcode = (text.split("|") + [""] * 5)[:5]
    found = []
    for c, st, no, pc, lat, lon in ADDRESSES:
        if not c.lower().startswith(city.strip()):
            continue
        if street and street.strip() not in st.lower():
            continue
        if number and number.strip() != no:
            continue
        if postcode and postcode.strip().replace(" ", "") != pc.lower().replace(" ", ""):
            continue
        la, lo = round(float(lat) * 1e6), round(float(lon) * 1e6)
        d = distance_m(near[0], near[1], la, lo) if near else -1
        found.append((st + " " + no + ", " + c, la, lo, pc + " " + c, d))
    data = struct.pack(">iii", len(found), 0, min(len(found), 20))
    data += b"".join(place(13, n, la, lo, -1, a, d, "") for n, la, lo, a, d in found[:20])
    return binary(7, data)


def submit(body):
    """The values of a deck screen (type 17): its name, then each value's name, type and value.
    The use-code screen's code is accepted when server.ini lists it."""
    r = Reader(body)
    screen, version, platform = r.utf(), r.byte(), r.utf()
    values = {}
    for _ in range(r.short()):
        name, kind = r.utf(), r.byte()
        if kind == 0:
            values[name] = r.int()
        elif kind == 1:
            values[name] = bool(r.byte())
        elif kind == 2:
            values[name] = r.short()
        elif kind == 3:
            values[name] = r.byte()
        elif kind == 5:
            raise ValueError("places are not taken here")
        else:
            values[name] = r.utf()
    sys.stderr.write("server: screen %s sent %r\n" % (screen, values))
    if screen == "usecode":
        code = str(values.get("code", "")).strip()
        if code in SETTINGS.get("codes", "").split():
            return text(0, "The code %s is accepted." % code)
        return text(-55, "")
    return text(0, "Received.")


def read_place(r):
    """A place of a request: its kind (-1 none), then the common fields, and for kind 13 (a place
    the server found) its address id and details; its position."""
    kind = r.byte()
    if kind == -1:
        return None
    for _ in range(7):
        r.utf()
    lon, lat = r.int(), r.int()
    for _ in range(4):
        r.int()
    r.byte()
    if kind == 13:
        r.int(), r.utf()
    return (lat, lon) if lat != -2 ** 31 else None


SPEED = 50 / 3.6  # metres a second on every road


ROUTES = {}  # the last start and destination asked, by login name


def links(start, end, variant):
    """Two straight roads along the grid: variant 0 goes north or south first, 1 east or west."""
    corner = (end[0], start[1]) if variant == 0 else (start[0], end[1])
    names = ("North-south road", "East-west road") if variant == 0 else ("East-west road", "North-south road")
    out = []
    for (a, b), name in zip(((start, corner), (corner, end)), names):
        length = distance_m(a[0], a[1], b[0], b[1])
        if length > 0:
            out.append((a, b, length, round(length / SPEED), name))
    return out


def route(body, name):
    """A route (type 4). A new one (mode 0) is answered with reply 18, then the two alternatives
    (reply 33); the alternative picked (its result) with reply 5, the route's roads, each its
    start, end, length, time and name; a route asked again from the position (mode 1 or 2) with
    replies 18 and 5 at once. The start is the client's position when it is not given."""
    r = Reader(body)
    mode, result, flags = r.byte(), r.byte(), r.byte()
    r.utf(), r.int(), r.int(), r.int()
    start, end = read_place(r), read_place(r)
    payload = Reader(r.f.read(r.short()))
    fix = (payload.int(), payload.int()) if payload.f.getvalue() and payload.byte() else None
    r.utf(), r.int(), r.int(), r.int(), r.int()
    # the stops the route is asked through: id and position of each
    via = [(r.int(), (r.int(), r.int())) for _ in range(r.short())]
    if mode == 3:
        start, end, via = ROUTES.get(name, (None, None, []))
    elif start is None:
        start = fix
    if start is None:
        return text(-9, "no position")
    if end is None:
        return text(-10, "")
    if start == end:
        return text(-31, "the start and the destination are the same")
    ROUTES[name] = (start, end, via)
    points = [start] + [p for _, p in via] + [end]
    # the server's messages about the route, which the guidance's route status shows
    notes = [m.strip() for m in SETTINGS.get("messages", "").split("|") if m.strip()]
    started = binary(18, struct.pack(">h", 0) + struct.pack(">i", 300) + struct.pack(">b", 1)
                     + struct.pack(">i", 0) + struct.pack(">b", len(notes)) + b"".join(utf(m) for m in notes))
    if mode == 0:
        alternatives = struct.pack(">ihiib", 0, 0, 20, 300, 2)
        for variant in (0, 1):
            ls = through(points, variant)
            label = "%s: %.1f km, %d min" % ("Route A" if variant == 0 else "Route B",
                                              sum(l[2] for l in ls) / 1000, round(sum(l[3] for l in ls) / 60))
            alternatives += struct.pack(">bbi", variant, 0, variant) + utf(label) + struct.pack(">bh", 0, 0)
        return started + binary(33, alternatives)
    ls = through(points, max(result, 0))
    data = struct.pack(">h", len(ls)) + b"".join(
        struct.pack(">iiiiii", a[0], a[1], b[0], b[1], length, secs) + utf(n) for a, b, length, secs, n in ls)
    # the traffic on the route (reply 30): roadworks halfway along its last road, 2 minutes' delay;
    # each event: kind (TrafficEvent's icons), road (from 1), metres along it, delay in seconds, text
    last = ls[-1]
    traffic = struct.pack(">h", 1) + struct.pack(">biii", 4, len(ls), last[2] // 2, 120) + utf("Roadworks")
    # the stops offered on the way (reply 6): one leg of the three places nearest the destination,
    # each turned on or off (kind 3), those the route goes through on; each stop: id, flags (1 on
    # the route), name, address, latitude and longitude
    near = sorted(range(len(PLACES)), key=lambda i: distance_m(
        end[0], end[1], round(float(PLACES[i][3]) * 1e6), round(float(PLACES[i][4]) * 1e6)))[:3]
    stops = struct.pack(">h", 1) + struct.pack(">b", 3) + utf("Stops on the way") + struct.pack(">h", len(near))
    for i in near:
        stops += struct.pack(">ib", i, 1 if i in [v[0] for v in via] else 0) + utf(PLACES[i][1]) + utf(PLACES[i][2])
        stops += struct.pack(">ii", round(float(PLACES[i][3]) * 1e6), round(float(PLACES[i][4]) * 1e6))
    # how it was planned (reply 36): the fastest way (0)
    return ((started if mode != 3 else b"") + binary(5, data) + binary(30, traffic) + binary(6, stops)
            + binary(36, struct.pack(">b", 0)))


def through(points, variant):
    """The roads from each point to the next."""
    ls = []
    for a, b in zip(points, points[1:]):
        ls += links(a, b, variant)
    return ls


# request type -> answer
HANDLERS = {22: status, 10: resources, 7: search, 17: submit, 4: route}
NAMED = {4}  # handlers that are given the login name too


def answer(data):
    r = Reader(data)
    name, token, kind, version = r.utf(), r.utf(), r.byte(), r.byte()
    body = r.f.read(r.int())
    # resource sets are public; everything else needs the login
    if kind != 10 and (name != SETTINGS.get("name") or token != SETTINGS.get("token")):
        return text(-4, "sign in")
    if str(kind) in SETTINGS.get("account_needed", "").split():
        return text(-61, "an account is needed")
    handler = HANDLERS.get(kind)
    if handler is None:
        return text(-5, "unknown request %d" % kind)
    return handler(body, name) if kind in NAMED else handler(body)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            reply = answer(data)
        except Exception as e:
            reply = text(-5, str(e))
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)

    def log_message(self, fmt, *args):
        sys.stderr.write("server: " + fmt % args + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else SETTINGS.getint("port", 8080)
    server = HTTPServer(("localhost", port), Handler)
    # said once it listens: the tests wait for this line
    print("navigation server stand-in on http://localhost:%d/nav" % port, flush=True)
    server.serve_forever()
