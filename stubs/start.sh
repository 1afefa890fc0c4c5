#!/bin/sh
# Stand-in starter: starts and stops the API server stand-in (server.py) and the live event
# service stand-in (pusher.py) on loopback, used by the start and the tests.
# Usage: stubs/start.sh [start|stop|status]   (ports: STUB_PORT, PUSHER_PORT, PUSHER_HTTP_PORT)
DIR=$(cd "$(dirname "$0")" && pwd)
RUN="$DIR/run"
mkdir -p "$RUN"

alive() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }

stop() {
    for n in server pusher; do
        if alive $n; then kill "$(cat "$RUN/$n.pid")" && echo "stopped $n"; fi
        rm -f "$RUN/$n.pid"
    done
}

# Waits until both answer (the TLS port is checked against run/cert.pem), then prints where they are.
check() {
    python3 - "$DIR" "$1" <<'EOF'
import json, os, socket, ssl, sys, time, urllib.request
d, wait = sys.argv[1], float(sys.argv[2])
pu = json.load(open(os.path.join(d, "data.json")))["pusher"]
port = os.environ.get("STUB_PORT", "8080")
wss, http = os.environ.get("PUSHER_PORT", pu["port"]), os.environ.get("PUSHER_HTTP_PORT", pu["http_port"])
api, trig = "http://localhost:%s/api/" % port, "http://127.0.0.1:%s/apps/%s/" % (http, pu["app_id"])
end = time.time() + wait
while True:
    try:
        urllib.request.urlopen(api + "config", timeout=2).read()
        urllib.request.urlopen(trig + "channels", timeout=2).read()
        ctx = ssl.create_default_context(cafile=os.path.join(d, "run", "cert.pem"))
        ctx.wrap_socket(socket.create_connection(("127.0.0.1", int(wss)), 2), server_hostname="localhost").close()
        break
    except Exception as e:
        for n in ("server", "pusher"):
            try:
                os.kill(int(open(os.path.join(d, "run", n + ".pid")).read()), 0)
            except ProcessLookupError:
                sys.exit("%s.py stopped; see %s/run/%s.log" % (n, d, n))
            except (OSError, ValueError):
                pass
        if time.time() > end:
            sys.exit("stand-ins not answering: %s" % e)
        time.sleep(0.3)
print("API server:     %s  (files %sfiles/, web pages http://localhost:%s/web/)" % (api, api[:-4], port))
print("event service:  wss://localhost:%s/app/%s  trigger POST %sevents" % (wss, pu["app_key"], trig))
print("JVM trust store: -Djavax.net.ssl.trustStore=%s/run/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit" % d)
EOF
}

case "${1:-start}" in
start)
    for n in server pusher; do
        if alive $n; then echo "$n already running"; continue; fi
        nohup python3 "$DIR/$n.py" >"$RUN/$n.log" 2>&1 &
        echo $! >"$RUN/$n.pid"
    done
    check 30 || { stop; exit 1; } ;;
stop) stop ;;
status) check 0 ;;
*) echo "usage: $0 [start|stop|status]"; exit 2 ;;
esac
