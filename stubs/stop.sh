#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh started (the stub program and prosody), by their pid files.
RUN=$(cd "$(dirname "$0")" && pwd)/target/run
for name in stub prosody; do
    pid=$(cat "$RUN/$name.pid" 2>/dev/null) || continue
    kill "$pid" 2>/dev/null
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$pid" 2>/dev/null
    rm -f "$RUN/$name.pid"
done
exit 0
