#!/usr/bin/env bash
# Makes the TLS files for the fleet server stand-in (fleetserver/FleetServer.java), which stands in
# for the app's fleet server: <outdir>/localhost.p12 (its key and self-signed certificate for
# localhost) and <outdir>/truststore.p12 (only that certificate, for the client side, e.g.
# -Djavax.net.ssl.trustStore=<outdir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit).
# Both stores use the password "changeit". Does nothing when both files exist.
# Usage: make-cert.sh <outdir>
set -euo pipefail
out="${1:?usage: make-cert.sh <outdir>}"
mkdir -p "$out"
if [[ -f "$out/localhost.p12" && -f "$out/truststore.p12" ]]; then
    exit 0
fi
rm -f "$out/localhost.p12" "$out/truststore.p12" "$out/localhost.crt"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -validity 7300 -storetype PKCS12 \
    -keystore "$out/localhost.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias localhost -keystore "$out/localhost.p12" -storepass changeit \
    -file "$out/localhost.crt"
keytool -importcert -noprompt -alias localhost -file "$out/localhost.crt" -storetype PKCS12 \
    -keystore "$out/truststore.p12" -storepass changeit
