#!/usr/bin/env bash
# The app's start on this machine: the stub server, then the launcher under Robolectric (StartScreen).
# Writes a PNG of the main screen (default target/screen.png) and prints the texts it shows.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java stubs/server/StubServer.java 18089 & server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/18089) 2>/dev/null; do sleep 0.5; done
java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.talrevio.radiorelax.StartScreen "${1:-target/screen.png}" \
  | grep -v -e '^Intent = ' -e 'Matching wrappers' -e '^\[Robolectric\] WARN'
