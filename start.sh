#!/usr/bin/env bash
# Starts the API server stand-in (stubs/server) on 127.0.0.1 and runs the app under Robolectric, its host
# here (src/test/java/host/AppHost.java). Screens are printed and saved under target/screens/.
# Usage: ./start.sh [ACTIVITY_CLASS] [tap:ID] [type:ID=TEXT] [wait:SECONDS] [back] ...
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18080}
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt >/dev/null
java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" stub.server.ApiServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
rm -rf target/screens
mvn -q -B surefire:test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.server="http://127.0.0.1:$PORT" -Dhost.args="$*" -DtrimStackTrace=false
