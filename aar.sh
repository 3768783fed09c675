#!/bin/sh
# Unpacks the support library AARs (copied by Maven to target/aar) into target/classes, and links
# the app's resources with theirs into target/resources.ap_ and R classes under target/generated-sources/r.
set -e
cd target
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes generated-sources/r
res="" pkgs=""
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "../../$a")
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
  [ -n "$(ls "$d/res" 2>/dev/null)" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -A ../src/main/assets --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
