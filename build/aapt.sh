#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied to target/aars, puts their classes on the class path (in target/classes) and makes R with Debian's aapt
# from src/main/res and each AAR's res; writes the resources package and the config Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target; A=$T/aars; GEN=$T/generated-sources/r
mkdir -p $T/classes $GEN $T/test-classes/com/android/tools
S=(-S src/main/res); PKGS=()
for f in $A/*.aar $A/*.apklib; do
  d=${f%.*}; [ "$d" -nt "$f" ] || { rm -rf "$d"; unzip -qo "$f" -d "$d"; }
  case "$d" in */androidx.*) continue;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m -J $GEN -M src/main/AndroidManifest.xml "${S[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garlatra
P
