#!/usr/bin/env bash
# The start: builds, runs the backend replacement on its loopback port, and opens SplashScreen under Robolectric
# (src/test/java/.../Start.java), which prints each screen it reaches and writes a PNG of it to target/screens/.
set -e
cd "$(dirname "$0")/.."
bash stubs/setup-host.sh
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/server.cp -Dmdep.includeArtifactIds=gson
java -cp "target/test-classes:$(cat target/server.cp)" tikenik.server.Backend &
backend=$!
trap 'kill $backend' EXIT
sleep 2
mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
