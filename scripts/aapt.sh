#!/bin/sh
# Build step (run by Maven in generate-sources): puts each AAR's classes into target/classes and
# has aapt make R (the app's and each AAR's own) and the resource package that Robolectric loads.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
S=""; P=""
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  fi
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S ${P:+--extra-packages ${P#:}} $A \
  -I ${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk} -F $T/resources.ap_
