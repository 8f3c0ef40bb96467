#!/usr/bin/env python3
"""SMS stand-in: sends a text message to the program in the emulator on this machine, as the
phone's SMS would deliver it to the program's port 16792 (received by the emulator's sms
connection in stubs/src/org/microemu/cldc/sms/Connection.java).

    python3 stubs/sms.py --from +31612345678 --text "hello"
    python3 stubs/sms.py --from +31612345678 --place 52.370216 4.895168 "Dam square"

--place writes the program's own place payload: "TLM \\n", the label, three empty lines, then
kind;longitude;latitude;version with coordinates in millionths of a degree.
"""
import argparse
import socket
import struct


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def main():
    p = argparse.ArgumentParser(description="send an SMS to the program")
    p.add_argument("--from", dest="sender", default="+31612345678")
    p.add_argument("--text", default=None)
    p.add_argument("--place", nargs=3, metavar=("LAT", "LON", "LABEL"))
    p.add_argument("--port", type=int, default=16792)
    a = p.parse_args()
    if a.place:
        lat, lon, label = float(a.place[0]), float(a.place[1]), a.place[2]
        text = "TLM \n%s\n\n\n\n12;%d;%d;2" % (label, round(lon * 1e6), round(lat * 1e6))
    else:
        text = a.text or ""
    socket.socket(socket.AF_INET, socket.SOCK_DGRAM).sendto(utf(a.sender) + utf(text), ("localhost", a.port))


if __name__ == "__main__":
    main()
