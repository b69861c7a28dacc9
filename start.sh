#!/usr/bin/env bash
# Starts the mall API stand-in on a free port of 127.0.0.1, then the app's launcher under Robolectric
# pointed at it (StartApp sets http.proxyHost/http.proxyPort from mall.port); prints the screen it lands on and saves its screenshot.
set -eu
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" mallstub.MallServer 0 > target/mall.log 2>&1 &
mall=$!
trap 'kill $mall 2>/dev/null' EXIT
for i in $(seq 1 100); do
    port=$(sed -n 's/.*listening on 127.0.0.1:\([0-9]*\).*/\1/p' target/mall.log)
    [ -n "$port" ] && break
    sleep 0.2
done
echo "mall stand-in on 127.0.0.1:$port (its output: target/mall.log)"
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dmall.port="$port" -DtrimStackTrace=true \
    -Dsurefire.useFile=false -Dscreenshot="$PWD/target/start-screen.png"
