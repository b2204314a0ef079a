#!/bin/sh
# Makes, once per build directory, the stand-in server's self-signed certificate for the names in
# stubs/server/hosts (server.jks), and the trust store that the app's JVM trusts it with.
set -e
d=$1
[ -f "$d/truststore.jks" ] && exit 0
mkdir -p "$d"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
	-dname CN=mobilelive.school.example \
	-ext SAN=dns:mobilelive.school.example,dns:payservice.example,dns:maps.googleapis.com,dns:localhost \
	-keystore "$d/server.jks" -storetype PKCS12 -storepass unicampus -keypass unicampus
keytool -exportcert -alias standin -keystore "$d/server.jks" -storepass unicampus -file "$d/server.cer"
keytool -importcert -noprompt -alias standin -file "$d/server.cer" \
	-keystore "$d/truststore.jks" -storetype JKS -storepass unicampus
