#!/usr/bin/env python3
# Stand-in for the live event service, used by the start and the tests.
# Speaks the Pusher Channels WebSocket protocol (as pusher-java-client 2.4.4 uses it) over TLS on
# localhost, plus the service's trigger call on plain HTTP. Settings: "pusher" in stubs/data.json.
# Makes stubs/run/cert.pem, key.pem (openssl) and truststore.p12 (keytool) when they are missing.
import asyncio, base64, hashlib, json, os, re, secrets, shutil, ssl, struct, subprocess

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, "run")
CFG = json.load(open(os.environ.get("STUB_DATA", os.path.join(HERE, "data.json")), encoding="utf-8"))["pusher"]
WSS_PORT = int(os.environ.get("PUSHER_PORT", CFG["port"]))
HTTP_PORT = int(os.environ.get("PUSHER_HTTP_PORT", CFG["http_port"]))
GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
CHANNELS = {}  # channel name -> set of connections


def log(*a):
    print(*a, flush=True)


def tls_context():
    os.makedirs(RUN, exist_ok=True)
    cert, key, store = (os.path.join(RUN, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if not (os.path.exists(cert) and os.path.exists(key)):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "3650", "-subj", "/CN=localhost",
                        "-addext", "subjectAltName=DNS:localhost,IP:127.0.0.1"], check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        keytool = shutil.which("keytool") or os.path.join(os.environ.get("JAVA_HOME", "/usr"), "bin", "keytool")
        subprocess.run([keytool, "-importcert", "-noprompt", "-alias", "stub-localhost", "-file", cert, "-keystore", store,
                        "-storetype", "PKCS12", "-storepass", "changeit"], check=True, capture_output=True)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx


class Conn:
    def __init__(self, writer):
        self.w, self.channels = writer, set()
        self.socket_id = "%d.%d" % (secrets.randbelow(10 ** 9), secrets.randbelow(10 ** 9))

    def frame(self, op, data):
        n = len(data)
        head = bytes([0x80 | op]) + (bytes([n]) if n < 126 else bytes([126]) + struct.pack(">H", n) if n < 65536
                                     else bytes([127]) + struct.pack(">Q", n))
        self.w.write(head + data)

    def send(self, event, data, channel=None):
        msg = {"event": event, "data": data if isinstance(data, str) else json.dumps(data)}
        if channel:
            msg["channel"] = channel
        self.frame(1, json.dumps(msg).encode())

    def on_message(self, text):
        msg = json.loads(text)
        ev, data = msg.get("event", ""), msg.get("data")
        if isinstance(data, str):
            try:
                data = json.loads(data)
            except ValueError:
                pass
        if ev == "pusher:ping":
            self.send("pusher:pong", {})
        elif ev == "pusher:subscribe":
            ch = data["channel"]
            if ch.startswith(("private-", "presence-")):
                self.send("pusher:subscription_error", {"type": "AuthError", "status": 401,
                                                        "error": "Only public channels are served here."}, ch)
                return
            CHANNELS.setdefault(ch, set()).add(self)
            self.channels.add(ch)
            self.send("pusher_internal:subscription_succeeded", {}, ch)
            log("subscribed", self.socket_id, ch)
        elif ev == "pusher:unsubscribe":
            self.leave(data.get("channel"))
        elif ev.startswith("client-"):
            self.send("pusher:error", {"message": "Client events are not enabled.", "code": 4301})

    def leave(self, ch=None):
        for c in [ch] if ch else list(self.channels):
            CHANNELS.get(c, set()).discard(self)
            self.channels.discard(c)


async def read_frame(r):
    b0, b1 = await r.readexactly(2)
    n = b1 & 127
    if n == 126:
        n = struct.unpack(">H", await r.readexactly(2))[0]
    elif n == 127:
        n = struct.unpack(">Q", await r.readexactly(8))[0]
    mask = await r.readexactly(4) if b1 & 128 else b"\0\0\0\0"
    data = await r.readexactly(n)
    return b0 >> 7, b0 & 15, bytes(c ^ mask[i % 4] for i, c in enumerate(data))


async def websocket(r, w, path, headers):
    m = re.fullmatch(r"/app/([^/]+)", path)
    if not m or "sec-websocket-key" not in headers:
        return reply(w, 400, {"error": "Expected a WebSocket upgrade on /app/<key>."})
    accept = base64.b64encode(hashlib.sha1((headers["sec-websocket-key"] + GUID).encode()).digest()).decode()
    w.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
             "Sec-WebSocket-Accept: %s\r\n\r\n" % accept).encode())
    c = Conn(w)
    if m.group(1) != CFG["app_key"]:
        c.send("pusher:error", {"message": "Could not find app by key %s" % m.group(1), "code": 4001})
        c.frame(8, struct.pack(">H", 4001))
        return
    c.send("pusher:connection_established", {"socket_id": c.socket_id, "activity_timeout": 120})
    log("connected", c.socket_id, path)
    text = b""
    try:
        while True:
            fin, op, data = await read_frame(r)
            if op == 8:
                c.frame(8, data[:2])
                break
            if op == 9:
                c.frame(10, data)
            elif op in (0, 1):
                text += data
                if fin:
                    c.on_message(text.decode("utf-8"))
                    text = b""
            await w.drain()
    finally:
        c.leave()
        log("closed", c.socket_id)


def reply(w, status, obj):
    body = json.dumps(obj).encode()
    w.write(b"HTTP/1.1 %d %s\r\nContent-Type: application/json\r\nContent-Length: %d\r\nConnection: close\r\n\r\n"
            % (status, {200: b"OK", 400: b"Bad Request", 404: b"Not Found", 413: b"Too Large"}.get(status, b"Error"), len(body)) + body)


def rest(method, path, body):
    m = re.fullmatch(r"/apps/([^/]+)/(events|channels)", path)
    if not m or m.group(1) != str(CFG["app_id"]):
        return 404, {"error": "Unknown app or path."}
    if m.group(2) == "channels":
        return 200, {"channels": {ch: {"subscription_count": len(cs)} for ch, cs in CHANNELS.items() if cs}}
    if method != "POST":
        return 400, {"error": "Trigger with POST."}
    try:
        ev = json.loads(body)
        chans = ev.get("channels") or [ev["channel"]]
        name, data = ev["name"], ev.get("data", "{}")
    except (ValueError, KeyError, TypeError):
        return 400, {"error": "Body must be JSON with name, channel (or channels) and data."}
    data = data if isinstance(data, str) else json.dumps(data)
    if len(data) > 10240:
        return 413, {"error": "Event data is over 10 KB."}
    sent = 0
    for ch in chans:
        for c in list(CHANNELS.get(ch, ())):
            if c.socket_id != ev.get("socket_id"):
                c.send(name, data, ch)
                sent += 1
    log("event", name, chans, "->", sent)
    return 200, {"delivered": sent}


async def handle(r, w):
    try:
        method, target, _ = (await r.readline()).decode("latin-1").split(" ", 2)
        headers = {}
        while (line := (await r.readline()).decode("latin-1").strip()):
            k, _, v = line.partition(":")
            headers[k.strip().lower()] = v.strip()
        path = target.split("?")[0]
        if headers.get("upgrade", "").lower() == "websocket":
            await websocket(r, w, path, headers)
        else:
            reply(w, *rest(method, path, await r.readexactly(int(headers.get("content-length") or 0))))
        await w.drain()
    except (ValueError, asyncio.IncompleteReadError, ConnectionError, ssl.SSLError):
        pass
    finally:
        w.close()


async def main():
    wss = await asyncio.start_server(handle, "127.0.0.1", WSS_PORT, ssl=tls_context())
    http = await asyncio.start_server(handle, "127.0.0.1", HTTP_PORT)
    log("event service stand-in: wss://localhost:%d/app/%s  trigger http://127.0.0.1:%d/apps/%s/events"
        % (WSS_PORT, CFG["app_key"], HTTP_PORT, CFG["app_id"]))
    async with wss, http:
        await asyncio.gather(wss.serve_forever(), http.serve_forever())


if __name__ == "__main__":
    asyncio.run(main())
