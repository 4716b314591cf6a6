#!/usr/bin/env python3
"""Stand-in for the app's backend: serves the server list (servers.json beside this file) at
/servers on localhost. Usage: server.py [port] (default 8089)."""
import http.server, os, sys

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "servers.json")


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.split("?")[0] != "/servers":
            self.send_error(404)
            return
        with open(DATA, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
