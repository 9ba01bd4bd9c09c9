#!/usr/bin/env python3
# Stand-in for a subscription provider's server (development and tests only): serves the files in data/ on 127.0.0.1.
"""Usage: server.py [PORT] [--test-token TOKEN]   (PORT 0 picks a free one; the first output line names it)

GET  /sub                              data/subscription.txt with the headers in data/headers.json
GET  /.well-known/subscription-api     {"api": "/api"}: where the provider API lives
GET  /api/config?device=HASH           data/config.json
POST /api/register   {"deviceId": ID}  remembers the device (in memory)
POST /api/events     {"deviceId": ID, "event": NAME}   logs the event
GET  /api/premium?device=ID            {"premium": false} (true only after a /test/premium call)
POST /test/premium   {"token": T, "deviceId": ID, "premium": true}   only with --test-token T
GET  /test/state                       {"devices": [...], "events": [...]}
"""
import json, os, sys, threading, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
lock = threading.Lock()
devices, events, premium = [], [], set()
token = None


def data(name):
    with open(os.path.join(DATA, name), "rb") as f:
        return f.read()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # keep-alive, as the program's HTTP client expects

    def reply(self, code, body, ctype="application/json", headers=None):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        query = urllib.parse.parse_qs(url.query)
        if url.path == "/sub":
            self.reply(200, data("subscription.txt"), "text/plain; charset=utf-8", json.loads(data("headers.json")))
        elif url.path == "/.well-known/subscription-api":
            self.reply(200, {"api": "/api"})
        elif url.path == "/api/config":
            self.reply(200, data("config.json"))
        elif url.path == "/api/premium":
            device = query.get("device", [""])[0]
            with lock:
                self.reply(200, {"premium": device in devices and device in premium})
        elif url.path == "/test/state":
            with lock:
                self.reply(200, {"devices": devices, "events": events})
        else:
            self.reply(404, {"error": "not found"})

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return self.reply(400, {"error": "bad json"})
        device = str(body.get("deviceId", ""))
        path = urllib.parse.urlparse(self.path).path
        if path == "/api/register" and device:
            with lock:
                if device not in devices:
                    devices.append(device)
            self.reply(200, {"ok": True})
        elif path == "/api/events" and device:
            with lock:
                events.append({"deviceId": device, "event": str(body.get("event", ""))})
            print("event %s from %s" % (body.get("event"), device), file=sys.stderr, flush=True)
            self.reply(200, {"ok": True})
        elif path == "/test/premium":
            if token is None or body.get("token") != token:
                return self.reply(403, {"error": "forbidden"})
            with lock:
                (premium.add if body.get("premium") else premium.discard)(device)
            self.reply(200, {"ok": True})
        else:
            self.reply(404, {"error": "not found"})

    def log_message(self, fmt, *args):
        print("%s %s" % (self.address_string(), fmt % args), file=sys.stderr, flush=True)


def main(args):
    global token
    if "--test-token" in args:
        i = args.index("--test-token")
        token = args[i + 1]
        del args[i:i + 2]
    server = ThreadingHTTPServer(("127.0.0.1", int(args[0]) if args else 8787), Handler)
    print("listening on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main(sys.argv[1:])
