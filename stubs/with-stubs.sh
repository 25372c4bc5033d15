#!/usr/bin/env bash
# Runs a command with the network stand-in (stubs/netstub.py) up: it starts the stand-in on a free
# 127.0.0.1 port, exports STUB_PORT and STUB_TRUSTSTORE (read by pom.xml), runs the command, and
# stops the stand-in when the command ends. Usage: bash stubs/with-stubs.sh mvn -B test
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
python3 "$here/netstub.py" "$work" >"$work/netstub.log" 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null; rm -rf "$work"' EXIT
for _ in $(seq 200); do
    [ -s "$work/port" ] && break
    kill -0 $stub 2>/dev/null || { cat "$work/netstub.log" >&2; exit 1; }
    sleep 0.1
done
[ -s "$work/port" ] || { echo "network stand-in did not start" >&2; exit 1; }
export STUB_PORT=$(cat "$work/port") STUB_TRUSTSTORE="$work/truststore.p12"
"$@"
