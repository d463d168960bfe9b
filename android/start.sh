#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, against the platform stand-in, and prints the
# first screen once it has settled (src/test/java/com/allalin/host/ReaderStart.kt).
# Usage: bash android/start.sh [project-id, default demo] [--link URL] [--preview ROOT FILE [APP_PATH]]
set -euo pipefail
cd "$(dirname "$0")/.."
props=()
project=demo    # the stand-in's project (stubs/platform-data/demo)
if [ $# -gt 0 ] && [ "${1#--}" = "$1" ]; then project=$1; shift; fi
props+=("-Dreader.projectId=$project")
while [ $# -gt 0 ]; do
    case "$1" in
        --link) props+=("-Dreader.link=$2"); shift 2 ;;
        --preview) props+=("-Dreader.previewRoot=$2" "-Dreader.previewFile=$3"); shift 3
                   if [ $# -gt 0 ] && [ "${1#--}" = "$1" ]; then props+=("-Dreader.previewApp=$1"); shift; fi ;;
        *) echo "unknown argument: $1" >&2; exit 2 ;;
    esac
done
bash android/build.sh test -q -Dtest=ReaderStart -Dsurefire.failIfNoSpecifiedTests=false "${props[@]}"
