#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had here (Python 3 standard library only).

    python3 stubs/api_server.py PORT FOLDER

GET files lists the .ovpn files in FOLDER, GET download/<name> sends one of them, GET pin-expiry
always answers that the PIN has expired (the subscription check stays in force), POST logout succeeds.
"""
import hashlib
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlparse


class Handler(BaseHTTPRequestHandler):
    folder = "."

    def send(self, code, body, content_type="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urlparse(self.path).path
        names = sorted(n for n in os.listdir(self.folder) if n.endswith(".ovpn"))
        if path == "/files":
            stamp = "".join(f"{n}:{os.path.getmtime(os.path.join(self.folder, n))};" for n in names)
            files = [{"name": n[:-5], "country": n[:-5], "downloadUrl": "download/" + n} for n in names]
            version = hashlib.sha1(stamp.encode()).hexdigest()[:12]
            self.send(200, json.dumps({"version": version, "files": files}).encode())
        elif path.startswith("/download/") and unquote(path[len("/download/"):]) in names:
            with open(os.path.join(self.folder, unquote(path[len("/download/"):])), "rb") as f:
                self.send(200, f.read(), "application/octet-stream")
        elif path == "/pin-expiry":
            self.send(200, json.dumps({"expired": True}).encode())
        else:
            self.send(404, b'{"error":"not found"}')

    def do_POST(self):
        if urlparse(self.path).path == "/logout":
            self.send(200, b"{}")
        else:
            self.send(404, b'{"error":"not found"}')


if __name__ == "__main__":
    Handler.folder = sys.argv[2]
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
