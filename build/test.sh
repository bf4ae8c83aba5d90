#!/usr/bin/env bash
# The test command: installs what the build needs, starts the stub server, builds the app and runs
# its tests under Robolectric, then stops the server by its process id.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/install.sh
source build/stub.sh
start_stub
trap 'kill "$stub_pid"' EXIT
mvn -B test
