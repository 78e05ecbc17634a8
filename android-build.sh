#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that dependency:copy-dependencies put in
# target/aar and target/aar-test, merges their classes.jar into one classes folder each, runs
# Debian's aapt to make R and the resource package that Robolectric loads, and makes the stand-in
# server's self-signed key and the truststore that the tests and the start use.
set -euo pipefail
target=${1:-target}
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <aar folder> <classes folder>
  rm -rf "$2"; mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  done
}
unpack "$target/aar" "$target/aar-classes"
unpack "$target/aar-test" "$target/aar-test-classes"

res=()
for dir in "$target"/aar-unpacked/*/res; do
  case "$dir" in */monitor-*|*/espresso-*) continue;; esac
  [ -n "$(ls -A "$dir" 2>/dev/null)" ] && res+=(-S "$dir")
done
mkdir -p "$target/generated-sources/r" "$target/android"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/android/resources.ap_" \
  --extra-packages androidx.activity:androidx.core:androidx.customview:androidx.fragment:androidx.loader:androidx.viewpager

keys="$target/stub-server"
if [ ! -f "$keys/truststore.p12" ]; then
  mkdir -p "$keys"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost -storetype PKCS12 -keystore "$keys/server.p12" \
    -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias server -keystore "$keys/server.p12" -storepass changeit -file "$keys/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$keys/server.cer" -storetype PKCS12 \
    -keystore "$keys/truststore.p12" -storepass changeit >/dev/null 2>&1
fi
