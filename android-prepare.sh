#!/usr/bin/env bash
# Old-style Android build steps that Maven has no plugin for (run by exec-maven-plugin
# in generate-sources, after maven-dependency-plugin copied the .aar/.apklib files):
#   1. unpack each AAR / apklib into its own folder
#   2. put the AARs' classes.jar (+ libs/*.jar) contents on the class paths
#   3. aapt: R.java for the app and every library package, and the resource apk
# Usage: android-prepare.sh <project basedir> <build dir> <classes dir> <resource apk>
set -euo pipefail
BASE="$1"; OUT="$2"; CLASSES="$3"; APK="$4"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
GEN="$OUT/generated-sources/r"

extract() {  # extract <zip> <dest dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$(realpath "$1")"); fi
}

unpack_all() {  # unpack_all <dir of copied archives> <dest root>
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  for f in "$1"/*; do
    [ -f "$f" ] || continue
    name=$(basename "$f"); name="${name%.*}"
    extract "$f" "$2/$name"
  done
}

jars_into() {  # jars_into <unpacked AAR root> <classes dir>
  mkdir -p "$2"
  for lib in "$1"/*; do
    for j in "$lib/classes.jar" "$lib"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$2"
    done
  done
  rm -rf "$2/META-INF"
}

# 1 + 2
unpack_all "$OUT/aar-files" "$OUT/aar"
unpack_all "$OUT/aar-test-files" "$OUT/aar-test"
unpack_all "$OUT/apklib-files" "$OUT/apklib"
jars_into "$OUT/aar" "$CLASSES"
rm -rf "$OUT/aar-test-classes"
jars_into "$OUT/aar-test" "$OUT/aar-test-classes"

# 3
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=(-S "$BASE/src/main/res")       # app res first: the first -S that has a resource wins
extra=()
for lib in "$OUT"/apklib/* "$OUT"/aar/*; do
  [ -f "$lib/AndroidManifest.xml" ] || continue
  has_res=0
  if [ -d "$lib/res" ] && [ -n "$(find "$lib/res" -type f -print -quit)" ]; then
    res_args+=(-S "$lib/res"); has_res=1
  fi
  # a library needs its own R class when it has resources (AAR: R.txt lists them; apklib: res/)
  if [ "$has_res" = 1 ] || [ -s "$lib/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then extra+=("$pkg"); fi
  fi
done
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK_RES"
     "${res_args[@]}" "${asset_args[@]}"
     -J "$GEN" -F "$APK")
[ -n "$extra_csv" ] && cmd+=(--extra-packages "$extra_csv")
echo "[android-prepare] ${cmd[*]}"
"${cmd[@]}"
# aapt writes a Manifest.java for the declared JPush permission; the app keeps its own cn.bravovex.Manifest
find "$GEN" -name Manifest.java -delete
