#!/usr/bin/env bash
# Starts the fleet server stand-in (stubs/server) on loopback, then the app's launcher activity
# under Robolectric (the app's host here), pointed at that server through the app's own server
# setting; prints what each screen it reaches shows.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8443}
bash tools/prepare.sh >/dev/null
java stubs/server/fleetserver/FleetServer.java "$port" build/tls/localhost.p12 changeit &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false -Dfuelapp.server="localhost:$port"
