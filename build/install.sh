#!/usr/bin/env bash
# Installs what the build needs from Debian's packages: aapt and the Android framework resources it
# links against, the icon font, Maven and a JDK, Python for the stub server, unzip for the AARs.
set -euo pipefail
need=()
for pkg in aapt android-framework-res fonts-font-awesome unzip; do
  dpkg -s "$pkg" > /dev/null 2>&1 || need+=("$pkg")
done
command -v python3 > /dev/null || need+=(python3)
command -v javac > /dev/null || need+=(default-jdk-headless)
command -v mvn > /dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" > /dev/null
fi
