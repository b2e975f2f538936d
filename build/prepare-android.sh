#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs, jetifies the support-library ones, puts their classes on the
# class path, and has Debian's aapt make R for the app and every library package from src/main/res and the AARs' res.
# Usage: prepare-android.sh <framework-res.apk>
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-extra/com/android/tools" "$t/generated-sources/r"

if [ ! -f "$t/jetified/.done" ]; then
  java -cp "$t/jetifier/*" "$base/build/Jetify.java" "$t/jetify-in" "$t/jetified"
  touch "$t/jetified/.done"
fi

unpack() { # <archive> <name>
  local a=$1 d=$t/aar/$2 dest=$t/classes
  [ -f "$d/.done" ] && return
  rm -rf "$d"; mkdir -p "$d"
  case $2 in monitor-*) dest=$t/test-extra ;; esac
  if [[ $a == *.aar ]]; then
    unzip -q -o "$a" -d "$d"
    # aapt 1 reads <item type="id"/>, not <id/>
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  else
    unzip -q -o "$a" -d "$dest"
  fi
  touch "$d/.done"
}
for a in "$t"/aars/*.aar "$t"/jetified/*; do
  n=$(basename "$a"); unpack "$a" "${n%.*}"
done

res=(); pkgs=()
for d in "$t"/aar/*/; do
  case $d in */monitor-*) continue ;; esac
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-extra/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ds.dsll
PROPS
