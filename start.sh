#!/usr/bin/env bash
# Starts the API server stand-in (stubs/server) on 127.0.0.1 and runs the app under Robolectric, its host
# here (src/test/java/host/AppHost.java). Screens are printed and saved under target/screens/.
# Usage: ./start.sh [ACTIVITY_CLASS] [STEP ...]   (the steps: README.md, Start)
# PORT (default 18080) and BUILD_DIR (default target) may be set in the environment.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18080}
BUILD_DIR=$(realpath -m "${BUILD_DIR:-target}")
mvn -q -B test-compile -Dbuild.dir="$BUILD_DIR"
mvn -q -B dependency:build-classpath -Dbuild.dir="$BUILD_DIR" -Dmdep.includeScope=test -Dmdep.outputFile="$BUILD_DIR/cp.txt" >/dev/null
java -cp "$BUILD_DIR/test-classes:$BUILD_DIR/classes:$(cat "$BUILD_DIR/cp.txt")" stub.server.ApiServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
rm -rf target/screens
mvn -q -B surefire:test -Dbuild.dir="$BUILD_DIR" -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.server="http://127.0.0.1:$PORT" -Dhost.args="$*" -DtrimStackTrace=false
