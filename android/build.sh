#!/usr/bin/env bash
# Builds the reader and runs its tests under Robolectric: bash android/build.sh [maven goals...]
# (default goal: test). Installs Debian's aapt and framework resources, and gcc, when they are absent.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
if ! command -v gcc >/dev/null; then  # builds the native library of stubs/native
    apt-get update -qq && apt-get install -y -qq gcc libc6-dev
fi
if [ ! -f build/aar/aar-classes.jar ] || [ android/pom.xml -nt build/aar/aar-classes.jar ]; then
    rm -rf build/aar    # an AAR whose version changed would stay beside its successor
    mvn -B -q -f android/pom.xml package
    python3 android/prepare.py unpack
fi
python3 android/prepare.py link
mvn -B "${@:-test}"
