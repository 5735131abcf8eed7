#!/bin/sh
# Stand-in for the shop server: makes its TLS key store and the trust store the app's JVM uses.
# usage: sh stubs/server/keys.sh OUTDIR   (writes OUTDIR/shop-keystore.jks and OUTDIR/shop-truststore.jks)
set -e
dir=${1:-target}
ks=$dir/shop-keystore.jks
ts=$dir/shop-truststore.jks
[ -f "$ks" ] && [ -f "$ts" ] && exit 0
mkdir -p "$dir"
rm -f "$ks" "$ts" "$dir/shop.cer"
here=$(dirname "$0")
san=$(sed -n 's/^127\.0\.0\.1[[:space:]]\{1,\}\([^[:space:]]*\).*/dns:\1/p' "$here/hosts" | tr '\n' ',')ip:127.0.0.1
keytool -genkeypair -storetype JKS -keystore "$ks" -storepass changeit -keypass changeit -alias shop \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app.printshop.example, O=shop server stand-in" -ext "san=$san"
keytool -exportcert -keystore "$ks" -storepass changeit -alias shop -file "$dir/shop.cer"
keytool -importcert -noprompt -storetype JKS -keystore "$ts" -storepass changeit -alias shop -file "$dir/shop.cer"
rm -f "$dir/shop.cer"
