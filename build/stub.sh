#!/usr/bin/env bash
# Starts the stub server (stubs/server.py) in the background and waits until it answers;
# keeps its process id in stub_pid. Sourced by test.sh and start.sh.
start_stub() {
  python3 stubs/server.py > "${STUB_LOG:-/tmp/yemoney-stub.log}" 2>&1 &
  stub_pid=$!
  for _ in $(seq 1 50); do
    python3 -c "import urllib.request; urllib.request.urlopen('http://localhost:8765/')" 2> /dev/null && break
    kill -0 "$stub_pid" 2> /dev/null || { echo "stub server did not start:"; cat "${STUB_LOG:-/tmp/yemoney-stub.log}"; exit 1; }
    sleep 0.2
  done
}
