#!/usr/bin/env python3
# Stand-in for the app's API server, used by the start and the tests.
# Plain HTTP on loopback; every answer is computed from stubs/data.json and the request.
# Usage: python3 stubs/server.py [port]   (or STUB_PORT; default 8080). Paths: README-notes.txt.
import json, os, re, secrets, struct, sys, threading, time, zlib, hashlib, datetime, urllib.request
from email.parser import BytesParser
from email.policy import HTTP
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, "run")
DATA = os.environ.get("STUB_DATA", os.path.join(HERE, "data.json"))
PORT = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("STUB_PORT", "8080"))
LOCK = threading.RLock()
BOX = {"box": "", "title": "", "items": [], "podcasturi": [], "element": None, "podcast": None, "top": None}
PAGES = {"terms": "Terms and conditions", "privacy": "Privacy policy", "register": "Create an account",
         "reset-password": "Reset your password", "profile": "Your profile"}


class Reply(Exception):
    def __init__(self, status, body, headers=None):
        self.status, self.body, self.headers = status, body, headers or {}


def fail(status, message, **extra):
    raise Reply(status, dict(extra, message=message, data={"message": message}))


class State:
    """The data file plus everything learned since it was loaded."""

    def __init__(self):
        with open(DATA, encoding="utf-8") as f:
            self.d = d = json.load(f)
        self.media = {m["id"]: m for m in d["media"]}
        self.users = {u["id"]: dict(u, following=set(u["following"])) for u in d["users"]}
        self.podcasts = {p["id"]: p for p in d["podcasts"]}
        self.streams = {s["id"]: s for s in d["streams"]}
        self.episodes = {}  # episode id -> (episode, podcast, season)
        for p in d["podcasts"]:
            for s in p["seasons"]:
                for e in s["episodes"]:
                    self.episodes[e["id"]] = (e, p, s)
                    aid = 1000 + e["id"]
                    self.media[aid] = {"id": aid, "filename": "/files/episode-%d.wav" % e["id"], "seconds_length": e["seconds"]}
        self.now_playing = {x["id"]: x["playing_now"] for x in d["streams"] + d["playlists"]}
        self.access, self.refresh, self.temp, self.sessions = {}, {}, {}, {}
        self.stream_plays, self.forms, self.votes = {}, [], {}
        self.shout_start, self.shout_on = time.time() - 60, True

    # ---- tokens
    def issue(self, user):
        at, rt = secrets.token_hex(20), secrets.token_hex(20)
        secs = int(os.environ.get("STUB_TOKEN_SECONDS", self.d["auth"]["access_seconds"]))
        self.access[at] = {"user": user["id"], "exp": time.time() + secs}
        self.refresh[rt] = user["id"]
        return {"token_type": "Bearer", "expires_in": secs, "access_token": at, "refresh_token": rt,
                "user_id": user["id"], "first_name": user["first_name"], "last_name": user["last_name"], "email": user["email"]}

    # ---- JSON built from the data
    def media_for(self, obj):
        ids = set()

        def walk(o):
            if isinstance(o, dict):
                for k, v in o.items():
                    if k in ("profile_photo_id", "cover_photo_id", "audio_id") and isinstance(v, int):
                        ids.add(v)
                    walk(v)
            elif isinstance(o, list):
                for v in o:
                    walk(v)
        walk(obj)
        return [self.media[i] for i in sorted(ids) if i in self.media]

    def cover(self, *ids):
        m = next((self.media[i] for i in ids if i in self.media), None)
        return {"filename": m["filename"]} if m else None

    def episode(self, eid):
        e, p, s = self.episodes[eid]
        aid = 1000 + eid
        return {"id": eid, "title": e["title"], "description": e.get("description", ""), "publish_date": e["publish_date"],
                "type": p["type"], "podcast_id": p["id"], "podcast_title": p["title"], "season_id": s["id"],
                "season_title": s["title"], "stream_id": p["stream_id"], "audio_id": aid, "cover_photo_id": e.get("cover_photo_id"),
                "seconds_length": e["seconds"], "size": 44 + 8000 * e["seconds"], "download_url": self.media[aid]["filename"],
                "preroll": e.get("preroll")}

    def season(self, s, per, page, with_episodes=True):
        eps = sorted(s["episodes"], key=lambda e: e["publish_date"], reverse=True)
        cut = eps[(page - 1) * per:page * per] if with_episodes else []
        return {"id": s["id"], "title": s["title"], "cover_photo_id": s["cover_photo_id"], "episodes_count": len(eps),
                "page": page, "perPage": per, "has_more": page * per < len(eps), "episodes": [self.episode(e["id"]) for e in cut]}

    def podcast(self, p, user, per=10):
        return {"id": p["id"], "title": p["title"], "description": p["description"], "type": p["type"], "stream_id": p["stream_id"],
                "profile_photo_id": p["profile_photo_id"], "cover_photo_id": p["cover_photo_id"],
                "list_cover": self.cover(p["cover_photo_id"], p["profile_photo_id"]),
                "user_following": bool(user) and p["id"] in user["following"],
                "followers": sum(p["id"] in u["following"] for u in self.users.values()),
                "authors": [a for a in self.d["authors"] if a["id"] in p["author_ids"]],
                "seasons": [self.season(s, per, 1, False) for s in p["seasons"]]}

    def show(self, sh):
        return dict(sh, list_cover=self.cover(sh["cover_photo_id"]))

    def stream(self, s, user):
        shows = [self.show(x) for x in s["todays_shows"]]
        now = datetime.datetime.now().strftime("%H:%M")
        i = next((k for k, x in enumerate(shows) if x["start_time"] <= now < x["end_time"]), 0)
        out = dict(s, todays_shows=shows, active_show=shows[i], next_show=shows[(i + 1) % len(shows)],
                   playing_now=self.now_playing[s["id"]], boxes=[])
        for n, b in enumerate(s["boxes"]):
            box = {k: b.get(k, v) for k, v in BOX.items()}
            box["id"] = n + 1
            if "episode_ids" in b:
                box["podcasturi"] = [self.episode(e) for e in b["episode_ids"]]
            if "podcast_id" in b:
                box["podcast"] = self.podcast(self.podcasts[b["podcast_id"]], user)
            out["boxes"].append(box)
        out["media"] = self.media_for(out)
        return out

    def poll(self):
        p = json.loads(json.dumps(self.d["shout"]["poll"]))
        for q in p["questions"]:
            for o in q["options"]:
                o["nr_votes"] += self.votes.get(o["id"], 0)
            q["total_votes"] = sum(o["nr_votes"] for o in q["options"])
        return p

    def shout(self):
        sh = self.d["shout"]
        end = self.shout_start + sh["minutes"] * 60
        if not self.shout_on or time.time() > end:
            return None
        out = {k: v for k, v in sh.items() if k not in ("minutes", "stream_id")}
        st = self.streams[sh["stream_id"]]
        return dict(out, starts_at=int(self.shout_start), ends_at=int(end), poll=self.poll(),
                    show=self.stream(st, None)["active_show"])

    def config(self, user):
        streams = [self.stream(s, user) for s in self.d["streams"]]
        main = next((s for s in streams if s["main_stream"] == 1), streams[0])
        pu = self.d["pusher"]
        playlists = [dict(p, playing_now=self.now_playing[p["id"]], media=self.media_for(p)) for p in self.d["playlists"]]
        return {"media": self.d["media"], "stream_list": streams, "playlist_list": playlists,
                "main_stream": main, "playing_now": main["playing_now"], "active_show": main["active_show"],
                "next_show": main["next_show"], "active_shout": self.shout(),
                "recommended_podcasts": {"items": [self.podcast(self.podcasts[i], user) for i in self.d["recommended_podcast_ids"]]},
                "pusher_details": {"app_id": pu["app_id"], "app_key": pu["app_key"], "host": pu["host"],
                                   "port": int(os.environ.get("PUSHER_PORT", pu["port"])), "encrypted": True, "cluster": "eu",
                                   "http_host": "%s:%s" % (pu["host"], os.environ.get("PUSHER_HTTP_PORT", pu["http_port"])),
                                   "auth_endpoint": None, "app_channel": pu["app_channel"], "shout_channel": pu["shout_channel"]}}


S = State()


def png(w, h, rgb):
    def chunk(t, b):
        return struct.pack(">I", len(b)) + t + b + struct.pack(">I", zlib.crc32(t + b))
    raw = zlib.compress((b"\x00" + bytes(rgb) * w) * h, 9)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


def wav(seconds, rate=8000):  # silent 8-bit mono PCM
    n = int(seconds * rate)
    return b"RIFF" + struct.pack("<I4s4sIHHIIHH4sI", 36 + n, b"WAVE", b"fmt ", 16, 1, 1, rate, rate, 1, 8, b"data", n) + b"\x80" * n


def page(title, text):
    return ("<!doctype html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
            "<body><h1>%s</h1><p>%s</p></body></html>" % (title, title, text)).encode()


def push(event, channel_key, payload):
    """Asks the event service stand-in to send an event; returns how many subscribers got it."""
    pu = S.d["pusher"]
    url = "http://127.0.0.1:%s/apps/%s/events" % (os.environ.get("PUSHER_HTTP_PORT", pu["http_port"]), pu["app_id"])
    body = json.dumps({"name": event, "channel": pu[channel_key], "data": json.dumps(payload)}).encode()
    try:
        req = urllib.request.Request(url, body, {"Content-Type": "application/json"})
        return json.load(urllib.request.urlopen(req, timeout=3)).get("delivered", 0)
    except Exception as e:
        return "not sent: %s" % e


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    ROUTES = [
        ("GET", r"/api/config", "config"), ("POST", r"/api/login|/oauth/token", "token"),
        ("POST", r"/api/user/temp-token", "temp_token"), ("POST", r"/api/logout", "logout"),
        ("GET", r"/api/podcasts", "podcasts"), ("GET", r"/api/podcasts/shows", "shows"),
        ("GET", r"/api/podcast/(\d+)", "podcast"), ("GET", r"/api/podcast/(\d+)/(\d+)", "season"),
        ("GET", r"/api/episode/(\d+)", "episode"), ("POST", r"/api/(follow|unfollow)/(\d+)", "follow"),
        ("GET POST", r"/api/analytics/(init|update|stream)/(\d+)", "analytics"),
        ("POST", r"/api/shout/form/(\d*)", "form"), ("POST", r"/api/shout/poll/(\d*)", "vote"),
        ("GET HEAD", r"/files/([\w.-]+)", "file"), ("GET", r"/web/(.*)", "web"), ("GET POST", r"/_stub/([\w/-]+)", "admin"),
    ]

    def do_GET(self): self.dispatch()
    def do_POST(self): self.dispatch()
    def do_HEAD(self): self.dispatch()

    def dispatch(self):
        url = urlsplit(self.path)
        self.query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        self.body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        self.base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % PORT)
        try:
            with LOCK:
                for methods, pattern, name in self.ROUTES:
                    m = re.fullmatch(pattern, url.path)
                    if m and self.command in methods.split():
                        status, body, headers = 200, getattr(self, "h_" + name)(*m.groups()), {}
                        break
                else:
                    known = any(re.fullmatch(p, url.path) for _, p, _ in self.ROUTES)
                    fail(405 if known else 404, "Method not allowed." if known else "Not found.")
        except Reply as r:
            status, body, headers = r.status, r.body, r.headers
        except (ValueError, KeyError, TypeError) as e:  # unreadable body or parameters
            status, body, headers = 400, {"message": "Bad request: %r" % e, "data": {"message": "Bad request."}}, {}
        if isinstance(body, tuple):
            ctype, raw = body
        else:
            ctype, raw = "application/json; charset=utf-8", json.dumps(self.expand(body)).encode()
        rng = re.fullmatch(r"bytes=(\d+)-(\d*)", self.headers.get("Range", ""))
        if rng and status == 200 and ctype.startswith("audio"):
            a, b = int(rng.group(1)), int(rng.group(2) or len(raw) - 1)
            status, headers = 206, {"Content-Range": "bytes %d-%d/%d" % (a, b, len(raw))}
            raw = raw[a:b + 1]
        self.send_response(status)
        for k, v in dict(headers, **{"Content-Type": ctype, "Content-Length": str(len(raw))}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(raw)

    def expand(self, o):  # the data's own paths ("/files/..", "/web/..") get this server's address
        if isinstance(o, dict):
            return {k: self.expand(v) for k, v in o.items()}
        if isinstance(o, list):
            return [self.expand(v) for v in o]
        return self.base + o if isinstance(o, str) and o.startswith(("/files/", "/web/")) else o

    def params(self):
        if self.body.lstrip().startswith(b"{"):
            return json.loads(self.body)
        return {k: v[-1] for k, v in parse_qs(self.body.decode("utf-8", "replace")).items()}

    def user(self, required=True):
        auth = self.headers.get("Authorization", "")
        tok = self.tok = S.access.get(auth[7:].strip()) if auth[:7].lower() == "bearer " else None
        if tok and tok["exp"] > time.time():
            return S.users[tok["user"]]
        if required:
            msg = "The access token has expired." if tok else "Authentication required."
            raise Reply(401, {"error": "invalid_token", "message": msg, "data": {"message": msg}},
                        {"WWW-Authenticate": 'Bearer error="invalid_token"'})
        return None

    # ---- account
    def h_token(self):
        b, a = self.params(), S.d["auth"]
        if not any(c["client_id"] == b.get("client_id") and c["client_secret"] == b.get("client_secret") for c in a["clients"]):
            fail(400, "Client authentication failed.", error="invalid_client")  # 400 so the app shows it
        if b.get("grant_type") == "password":
            if not b.get("username") or not b.get("password"):
                fail(400, "E-mail and password are required.", error="invalid_request")
            u = next((u for u in S.users.values() if u["email"].lower() == str(b["username"]).strip().lower()), None)
            if not u or u["password"] != b["password"]:
                fail(400, "The e-mail address or the password is wrong.", error="invalid_grant")
            u["onesignal_player_id"] = b.get("onesignal_player_id", "")
            return S.issue(u)
        if b.get("grant_type") == "refresh_token":
            uid = S.refresh.pop(b.get("refresh_token") or "", None)
            if uid is None:
                fail(400, "The refresh token is invalid.", error="invalid_grant")
            return S.issue(S.users[uid])
        fail(400, "Unsupported grant type.", error="unsupported_grant_type")

    def h_temp_token(self):
        u, t = self.user(), secrets.token_hex(16)
        S.temp[t] = {"user": u["id"], "exp": time.time() + S.d["auth"]["temp_token_seconds"]}
        return {"message": {"token": t}, "data": {"token": t, "expires_in": S.d["auth"]["temp_token_seconds"]}}

    def h_logout(self):
        self.user(required=False)
        if not self.tok:  # an expired token may still log out
            self.user()
        uid = self.tok["user"]
        for t in [t for t, v in S.access.items() if v["user"] == uid]:
            del S.access[t]
        for t in [t for t, v in S.refresh.items() if v == uid]:
            del S.refresh[t]
        return {"data": {"message": "You are logged out."}}

    def h_follow(self, action, pid):
        u, pid = self.user(), int(pid)
        if pid not in S.podcasts:
            fail(404, "No such podcast.")
        (u["following"].add if action == "follow" else u["following"].discard)(pid)
        p = S.podcast(S.podcasts[pid], u)
        return {"data": {"podcast_id": pid, "user_following": p["user_following"], "followers": p["followers"]}}

    # ---- catalogue (public: a missing or expired token just means "nobody is following")
    def per_page(self):
        try:
            per, pg = int(self.query.get("perPage", 10)), int(self.query.get("page", 1))
        except ValueError:
            fail(400, "perPage and page must be numbers.")
        if pg < 1 or per < 1:
            fail(400, "perPage and page start at 1.")
        return min(per, 200), pg

    def h_config(self):
        return {"data": S.config(self.user(False))}

    def h_podcasts(self):
        items = [S.podcast(p, self.user(False)) for p in S.d["podcasts"]]
        return {"data": {"media": S.media_for(items), "items": items, "authors": S.d["authors"]}}

    def h_shows(self):
        sid, hosted = self.query.get("stream_id"), self.query.get("hosted_only") == "1"
        items = [S.podcast(p, None) for p in S.d["podcasts"]
                 if (sid in (None, "0") or str(p["stream_id"]) == sid) and (not hosted or p["type"] == "hosted")]
        return {"data": {"media": S.media_for(items), "items": items}}

    def find(self, pid, sid=None):
        p = S.podcasts.get(int(pid))
        s = p and (p["seasons"][0] if sid is None else next((x for x in p["seasons"] if x["id"] == int(sid)), None))
        if not s:
            fail(404, "No such podcast or season.")
        return p, s

    def h_podcast(self, pid):
        (p, s), (per, pg) = self.find(pid), self.per_page()
        item = dict(S.podcast(p, self.user(False), per), season=S.season(s, per, pg))
        return {"data": {"media": S.media_for(item), "item": item}}

    def h_season(self, pid, sid):
        (p, s), (per, pg) = self.find(pid, sid), self.per_page()
        item = {k: p[k] for k in ("id", "title", "cover_photo_id", "profile_photo_id")}
        item.update(list_cover=S.cover(p["cover_photo_id"]), season=S.season(s, per, pg))
        return {"data": {"media": S.media_for(item), "item": item}}

    def h_episode(self, eid):
        if int(eid) not in S.episodes:
            fail(404, "No such episode.")
        e, p, _ = S.episodes[int(eid)]
        others = sorted((x for x, (_, q, _) in S.episodes.items() if q is p and x != e["id"]),
                        key=lambda x: S.episodes[x][0]["publish_date"], reverse=True)
        item = {"episode": S.episode(e["id"]), "podcast": S.podcast(p, self.user(False)),
                "latest_audios": [S.episode(x) for x in others[:S.d["latest_audios_count"]]]}
        return {"data": {"media": S.media_for(item), "item": item}}

    # ---- analytics
    def h_analytics(self, kind, rid):
        b, rid = dict(self.query, **(self.params() if self.body else {})), int(rid)
        if kind == "stream":
            if rid not in S.streams:
                fail(404, "No such stream.")
            S.stream_plays[rid] = S.stream_plays.get(rid, 0) + 1
            return {"data": {"stream_id": rid, "plays": S.stream_plays[rid]}}
        if rid not in S.episodes:
            fail(404, "No such episode.")
        if kind == "init":
            sid = secrets.token_hex(8)
            u = self.user(False)
            S.sessions[sid] = {"episode_id": rid, "seconds": 0, "updates": 0, "user": u and u["id"]}
            return {"data": {"session_id": sid}}
        s = S.sessions.get(str(b.get("session_id")))
        if not s or s["episode_id"] != rid:
            fail(404, "No such listening session for this episode.")
        try:
            s["seconds"], s["updates"] = int(b.get("seconds")), s["updates"] + 1
        except (TypeError, ValueError):
            fail(400, "seconds must be a number.")
        return {"data": dict(s, session_id=b["session_id"])}

    # ---- shout
    def active_shout(self, kind, oid):
        sh = S.shout()
        if not sh:
            fail(410, "This shout has ended.")
        if not sh["has_" + kind] or str(sh[kind]["id"]) != oid:
            fail(404, "No such %s in the active shout." % kind)
        return sh

    def h_form(self, fid):
        form = self.active_shout("form", fid)["form"]
        fields, files = {}, {}
        msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n" + self.body)
        for part in (msg.iter_parts() if msg.is_multipart() else []):
            name, fname = part.get_param("name", header="content-disposition"), part.get_filename()
            data = part.get_payload(decode=True) or b""
            if fname is None:
                fields[name] = data.decode("utf-8", "replace")
            else:
                files[name] = (fname, part.get_content_type(), data)
        if not msg.is_multipart():
            fields = self.params()
        errors = {}
        for el in form["elements"]:
            key = "field-%d" % el["id"]
            given = files.get(key, (0, 0, b""))[2] if el["type"] == "audio_recorder" else str(fields.get(key, "")).strip()
            if el["required"] == 1 and not given:
                errors[key] = "%s is required." % el["label"]
        if errors:
            fail(422, "Some fields are missing.", errors=errors)
        n = len(S.forms) + 1
        kept = {}
        os.makedirs(os.path.join(RUN, "uploads"), exist_ok=True)
        for key, (fname, ctype, data) in files.items():
            path = os.path.join(RUN, "uploads", "%d-%s-%s" % (n, key, re.sub(r"[^\w.-]", "_", fname)))
            with open(path, "wb") as f:
                f.write(data)
            kept[key] = {"filename": fname, "content_type": ctype, "size": len(data), "path": path}
        S.forms.append({"id": n, "form_id": form["id"], "fields": fields, "files": kept, "at": int(time.time())})
        return {"data": {"message": "Thank you! Your message was received.", "submission_id": n}}

    def h_vote(self, pid):
        poll = self.active_shout("poll", pid)["poll"]
        b = self.params() if self.body.strip() else {}
        chosen = []
        for q in poll["questions"]:
            o = next((o for o in q["options"] if str(o["id"]) == str(b.get("q-%d" % q["id"]))), None)
            if o:
                chosen.append(o["id"])
        if not chosen:
            fail(422, "Choose an answer first.")
        for o in chosen:
            S.votes[o] = S.votes.get(o, 0) + 1
        return {"data": {"message": "Thank you for voting.", "data": S.poll()}}

    # ---- files and web pages
    def h_file(self, name):
        ext = name.rsplit(".", 1)[-1].lower()
        if ext in ("png", "jpg", "jpeg", "webp"):
            def dim(k, d):
                v = self.query.get(k, "")
                return max(1, min(1024, int(v))) if v.isdigit() else d
            w = dim("w", 64)
            return "image/png", png(w, dim("h", w), hashlib.md5(name.encode()).digest()[:3])
        if ext in ("wav", "mp3"):
            m = next((m for m in S.media.values() if m["filename"] == "/files/" + name), {})
            return "audio/wav", wav(m.get("seconds_length", 60))
        fail(404, "No such file.")

    def h_web(self, path):
        parts = [p for p in path.split("/") if p]
        temp = S.temp.get(parts[-1]) if parts else None
        who = S.users[temp["user"]] if temp and temp["exp"] > time.time() else None
        parts = parts[:-1] if temp else parts
        if parts[:1] == ["profile"] and not who:
            raise Reply(401, ("text/html; charset=utf-8", page("Link expired", "Open your profile again from the app.")))
        title = PAGES.get(parts[0] if parts else "", " ".join(parts[:2]).replace("-", " ").capitalize() or "Home")
        text = "Signed in as %s %s (%s)." % (who["first_name"], who["last_name"], who["email"]) if who else "Page served by the stand-in."
        return "text/html; charset=utf-8", page(title, text)

    # ---- admin, for tests
    def h_admin(self, what):
        global S
        b = self.params() if self.body.strip() else {}
        if what == "expire":
            toks = [b["token"]] if b.get("token") else list(S.access)
            for t in toks:
                if t in S.access:
                    S.access[t]["exp"] = 0
            return {"expired": len([t for t in toks if t in S.access])}
        if what == "reset":
            S = State()
            return {"reset": True}
        if what == "state":
            return {"users": [{"id": u["id"], "email": u["email"], "following": sorted(u["following"]),
                               "onesignal_player_id": u.get("onesignal_player_id", "")} for u in S.users.values()],
                    "active_tokens": sum(v["exp"] > time.time() for v in S.access.values()), "forms": S.forms,
                    "poll": S.poll(), "sessions": S.sessions, "stream_plays": S.stream_plays, "shout_active": bool(S.shout())}
        if what == "now-playing":
            sid = int(b.get("stream_id", 0))
            if sid not in S.now_playing:
                fail(404, "No such stream or playlist.")
            track = {k: b.get(k, S.now_playing[sid].get(k, "")) for k in ("artist", "track_name", "photo_url")}
            S.now_playing[sid] = track
            return {"pushed": push("general-update-melodie", "app_channel", self.expand({"data": {"track": track, "stream_id": sid}}))}
        if what == "shout/start":
            S.shout_on, S.shout_start = True, time.time()
            return {"pushed": push("new-shout", "shout_channel", self.expand({"data": S.shout()}))}
        if what == "shout/end":
            S.shout_on = False
            return {"pushed": push("shout-ended", "shout_channel", {"id": S.d["shout"]["id"], "ended_at": int(time.time())})}
        fail(404, "Unknown admin call.")


if __name__ == "__main__":
    srv = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("API stand-in on http://localhost:%d/ (data %s)" % (PORT, DATA), flush=True)
    srv.serve_forever()
