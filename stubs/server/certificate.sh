#!/usr/bin/env bash
# Makes the stand-in server's certificate for the names in hosts, and a trust store that holds it.
set -euo pipefail
dir=$1
rm -rf "$dir" && mkdir -p "$dir"
names=$(cut -d' ' -f2- "$(dirname "$0")/hosts" | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=iptv-standin \
    -ext "SAN=$names,ip:127.0.0.1" -keystore "$dir/server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standin -keystore "$dir/server.p12" -storepass changeit -file "$dir/standin.pem"
keytool -importcert -noprompt -alias standin -file "$dir/standin.pem" -keystore "$dir/trust.jks" \
    -storetype JKS -storepass changeit
