#!/usr/bin/env bash
# The start command: starts the stub server and the launcher activity (Main2Activity) under
# Robolectric, the host, and prints what the screen shows; writes target/screen.png.
# Optional: a seeded user name and password to sign in with first, e.g. agent1 pass1.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/install.sh
source build/stub.sh
start_stub
trap 'kill "$stub_pid"' EXIT
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dun="${1:-}" -Dup="${2:-}"
