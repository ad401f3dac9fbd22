#!/bin/bash
# Makes the cloud stand-in's self-signed certificate (service.example, changelog.example, api.ipdata.co) in
# <build dir>/standin/keystore.p12 and a trust store holding it in <build dir>/standin/truststore.p12, if missing.
# Password of both: changeit. Usage: bash build/certs.sh <build dir>
set -e
dir="${1:-target}/standin"
[ -f "$dir/keystore.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/keystore.p12" "$dir/truststore.p12" "$dir/standin.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
  -ext SAN=dns:service.example,dns:changelog.example,dns:api.ipdata.co \
  -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/standin.crt"
keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" \
  -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
