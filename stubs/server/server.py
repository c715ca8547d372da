# Stand-in server for tests and local runs: answers what the app calls of its backend, the artist site, the official site, the YouTube feed and Twitter; state in memory, loaded from data/.
"""Run: python3 stubs/server/server.py   (binds 127.0.0.1:8080, :80 and :443; serves until killed)

Port 8080: backend REST under /app/rest/ (HTTP Basic with the placeholder API key/secret).
Port 80:   artist/official site (musicas.php, fotos.php, agenda.php), YouTube GData feed, and under /images/ the images that data/ names.
Port 443:  Twitter (OAuth2 app-only token + user_timeline) over TLS with cert.pem/key.pem.
Each state change prints one line "recorded ..." on stdout; "stub server ready" once all ports listen.
"""
import base64
import json
import math
import os
import secrets
import ssl
import struct
import sys
import threading
import time
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
HOST = "127.0.0.1"
BACKEND_PORT, SITES_PORT, TWITTER_PORT = 8080, 80, 443

API_AUTH = "Basic " + base64.b64encode(b"YOUR_API_KEY:YOUR_API_SECRET").decode()
TW_AUTH = "Basic " + base64.b64encode((urllib.parse.quote_plus("YOUR_TWITTER_CONSUMER_KEY") + ":" +
                                       urllib.parse.quote_plus("YOUR_TWITTER_CONSUMER_SECRET")).encode()).decode()
YOUTUBE_USER = "YOUR_YOUTUBE_USER"


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


# Shared state, guarded by LOCK.
LOCK = threading.Lock()
BACKEND = load("backend.json")
POSTS = BACKEND["posts"]                      # newest first; each post holds its "responses"
BIOGRAPHIES = BACKEND["biographies"]
NEXT_RESPONSE_ID = [max([r["id"] for p in POSTS for r in p["responses"]] + [0]) + 1]
DEVICES = {}                                  # deviceId -> dict of everything sent
TOKENS = set()                                # issued Twitter bearer tokens
MUSIC, PHOTOS, SHOWS = load("music.json"), load("photos.json"), load("shows.json")
VIDEOS, TWEETS = load("videos.json"), load("tweets.json")


def record(line):
    """Print one event line (caller holds LOCK, so lines never interleave)."""
    print("recorded " + line, flush=True)


def dumps(obj):
    return json.dumps(obj, ensure_ascii=False)


def png(name):
    """A 200x200 PNG of one solid colour derived from the name."""
    h = zlib.crc32(name.encode("utf-8"))
    rgb = bytes(((h >> 16) & 255, (h >> 8) & 255, h & 255))
    raw = (b"\x00" + rgb * 200) * 200

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 200, 200, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def image_names(obj):
    """The file names under /images/ that the data names: the only images the site has."""
    if isinstance(obj, dict):
        obj = list(obj.values())
    if isinstance(obj, list):
        return set().union(*map(image_names, obj))
    return {obj.split("/images/", 1)[1]} if isinstance(obj, str) and "/images/" in obj else set()


IMAGES = image_names([BACKEND, MUSIC, PHOTOS, SHOWS, VIDEOS, TWEETS])


def find_post(params):
    pid = params.get("messageId", "")
    return next((p for p in POSTS if str(p["id"]) == pid), None)


def public(post):
    return {k: v for k, v in post.items() if k != "responses"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    # --- plumbing -------------------------------------------------------
    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def parse(self):
        url = urllib.parse.urlsplit(self.path)
        params = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        if body and "json" not in (self.headers.get("Content-Type") or ""):
            for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items():
                params.setdefault(k, v[0])
        return url.path, params

    def dispatch(self):
        path, params = self.parse()
        port = self.server.server_address[1]
        route = {BACKEND_PORT: self.backend, SITES_PORT: self.sites, TWITTER_PORT: self.twitter}[port]
        route(path, params)

    do_GET = do_POST = dispatch

    # --- port 8080: backend ---------------------------------------------
    def backend(self, path, params):
        if self.headers.get("Authorization", "").strip() != API_AUTH:
            return self.send(401, {"success": False})
        if not path.startswith("/app/rest/"):
            return self.send(404, {"success": False})
        name = path[len("/app/rest/"):].strip("/")
        ok = lambda data: self.send(200, {"success": True, "data": data})
        fail = lambda status=200: self.send(status, {"success": False})
        with LOCK:
            if name == "message/list":
                return ok([public(p) for p in POSTS])
            if name == "message/listResponses":
                post = find_post(params)
                return ok(post["responses"]) if post else fail()
            if name.startswith("message/") and name[8:].isdigit():
                post = find_post({"messageId": str(int(name[8:]))})
                return ok(public(post)) if post else fail(404)
            if name == "message/sendResponse":
                post = find_post(params)
                if not post or not params.get("message"):
                    return fail()
                resp = {"id": NEXT_RESPONSE_ID[0], "message": params["message"],
                        "fromName": params.get("from", ""), "date": time.strftime("%Y%m%d%H%M%S")}
                NEXT_RESPONSE_ID[0] += 1
                post["responses"].append(resp)
                post["commentCount"] += 1
                record("message/sendResponse " + dumps(dict(resp, messageId=post["id"])))
                return ok(resp)
            if name == "message/like":
                post = find_post(params)
                if not post:
                    return fail()
                post["likeCount"] += 1
                record("message/like messageId=%d likeCount=%d" % (post["id"], post["likeCount"]))
                return ok({"id": post["id"], "likeCount": post["likeCount"]})
            if name == "biography/list":
                return ok(BIOGRAPHIES)
            if name == "device/register":
                if not params.get("deviceId"):
                    return fail()
                DEVICES.setdefault(params["deviceId"], {}).update(params)
                record("device/register " + dumps(params))
                return ok(DEVICES[params["deviceId"]])
            if name == "device/update_uf":
                try:
                    lat, lon = float(params["latitude"]), float(params["longitude"])
                    assert params.get("deviceId") and math.isfinite(lat) and math.isfinite(lon)
                except (KeyError, ValueError, AssertionError):
                    return fail()
                dev = DEVICES.setdefault(params["deviceId"], {"deviceId": params["deviceId"]})
                dev.update(latitude=lat, longitude=lon)
                record("device/update_uf " + dumps({"deviceId": params["deviceId"], "latitude": lat, "longitude": lon}))
                return ok(dev)
        return fail(404)

    # --- port 80: artist site, official site, YouTube feed, images ------
    def sites(self, path, params):
        pages = {"/service/musicas.php": MUSIC, "/service/fotos.php": PHOTOS, "/sistema/agenda.php": SHOWS,
                 "/feeds/api/users/%s/uploads" % YOUTUBE_USER: VIDEOS}
        if path.rstrip("/") in pages:
            return self.send(200, pages[path.rstrip("/")])
        if path.startswith("/images/"):
            name = urllib.parse.unquote(path[len("/images/"):])
            if name in IMAGES:
                return self.send(200, png(name), "image/png")
        self.send(404, b"not found", "text/plain; charset=utf-8")

    # --- port 443: Twitter ------------------------------------------------
    def twitter(self, path, params):
        auth = self.headers.get("Authorization", "").strip()
        if path == "/oauth2/token" and self.command == "POST":
            if auth != TW_AUTH:
                return self.send(403, {"errors": [{"code": 99, "message": "Unable to verify your credentials"}]})
            if params.get("grant_type") != "client_credentials":
                return self.send(400, {"errors": [{"code": 170, "message": "Missing required parameter: grant_type"}]})
            token = secrets.token_urlsafe(32)
            with LOCK:
                TOKENS.add(token)
            return self.send(200, {"token_type": "bearer", "access_token": token})
        if path == "/1.1/statuses/user_timeline.json":
            with LOCK:
                valid = auth.startswith("Bearer ") and auth[7:].strip() in TOKENS
            if not valid:
                return self.send(401, {"errors": [{"code": 89, "message": "Invalid or expired token."}]})
            who = params.get("screen_name", "").lower()
            no_replies = params.get("exclude_replies", "").lower() == "true"
            try:
                count = int(params.get("count", 20))
            except ValueError:
                count = 20
            tweets = [t for t in TWEETS if t["user"]["screen_name"].lower() == who
                      and not (no_replies and t.get("in_reply_to_status_id") is not None)]
            return self.send(200, tweets[:max(count, 0)])
        self.send(404, {"errors": [{"code": 34, "message": "Sorry, that page does not exist"}]})


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], (ssl.SSLError, ConnectionError)):
            super().handle_error(request, client_address)   # real bugs still show a traceback


def main():
    sys.stdout.reconfigure(encoding="utf-8")
    servers = [Server((HOST, port), Handler) for port in (BACKEND_PORT, SITES_PORT, TWITTER_PORT)]
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    # Handshake lazily in the request thread, so one slow client cannot block accept().
    servers[2].socket = ctx.wrap_socket(servers[2].socket, server_side=True, do_handshake_on_connect=False)
    threads = [threading.Thread(target=s.serve_forever, daemon=True) for s in servers]
    for t in threads:
        t.start()
    print("stub server ready", flush=True)
    try:
        for t in threads:
            t.join()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
