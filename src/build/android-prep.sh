#!/usr/bin/env bash
# Android resource preparation for the Maven + Robolectric build (no Gradle, no SDK).
# Called by exec-maven-plugin in generate-sources:  android-prep.sh <basedir> <builddir>
# Unpacks the AARs (classes into target/classes or target/test-classes) and the apklib (sources
# into target/generated-sources/apklib), runs aapt once for R.java and the resource APK, packs
# the stand-in apps of stubs/ into target/android/<name>.apk and writes Robolectric's config.
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2
mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

AAR="$OUT/aar"; GEN="$OUT/generated-sources/aapt"; LIBSRC="$OUT/generated-sources/apklib"; APKS="$OUT/android"
rm -rf "$AAR" "$GEN" "$LIBSRC" "$APKS"
mkdir -p "$AAR" "$GEN" "$LIBSRC" "$APKS" "$OUT/classes" "$OUT/test-classes/com/android/tools"

RES_ARGS=(); PKGS=()
unpack_all() { # $1 = dir with .aar/.apklib files, $2 = class output dir
  [ -d "$1" ] || return 0
  local f name d pkg j
  for f in "$1"/*.aar "$1"/*.apklib; do
    [ -f "$f" ] || continue
    name=$(basename "$f"); d="$AAR/$name"
    mkdir -p "$d"; (cd "$d" && jar xf "$f")
    if [[ "$f" == *.apklib ]]; then
      # an apklib ships sources (its libs/ are old copies of the support jars). Only the circle
      # indicator is used; IcsLinearLayout, under the other indicators, no longer compiles.
      mkdir -p "$LIBSRC/com/viewpagerindicator"
      cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$LIBSRC/com/viewpagerindicator/"
    else
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
      done
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      RES_ARGS+=(-S "$d/res"); PKGS+=("$pkg")
    fi
  done
}
unpack_all "$OUT/aars/main" "$OUT/classes"
unpack_all "$OUT/aars/test" "$OUT/test-classes"
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$APKS/app-resources.apk"

# the stand-in apps (each stubs/<name>/ with AndroidManifest.xml holds res/ or assets/)
for d in "$BASE"/stubs/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  n=$(basename "$d"); args=(-M "$d/AndroidManifest.xml")
  [ -d "$d/res" ] && args+=(-S "$d/res"); [ -d "$d/assets" ] && args+=(-A "$d/assets")
  aapt package -f "${args[@]}" -I "$FW" -F "$APKS/$n.apk"
done

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APKS/app-resources.apk
PROPS
