#!/bin/sh
# Starts the platform stand-in (stubs/java/stubs/platform/PlatformServer.java) on 127.0.0.1.
# Usage: bash android/platform.sh [port, default 8765] [data folder, default stubs/platform-data]
# It needs only a JDK and the Gson jar, which Maven fetches for the app's build (or fetches here).
cd "$(dirname "$0")/.." || exit 1
GSON="${HOME}/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar"
[ -f "$GSON" ] || mvn -B -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.5 || exit 1
exec java -cp "$GSON" stubs/java/stubs/platform/PlatformServer.java "$@"
