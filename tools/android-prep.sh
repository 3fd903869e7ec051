#!/bin/bash
# Unzips the AARs copied by maven-dependency-plugin, puts their classes on the class path and links
# the app's and the AARs' resources with Debian's aapt: R for the app, its core package and each library.
set -euo pipefail
BASE=$1; APP_PKG=$2; OWN_EXTRA=${3:-}   # $3: more own R packages, colon-separated (e.g. a former library module)
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f $FW ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
unjar() { # $1 = aar dir, $2 = destination
  local d=$1 dst=$2; mkdir -p "$dst"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$dst" 2>/dev/null || true
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$dst" 2>/dev/null || true; done; fi
  return 0
}
for scope in main test; do
  dst=$T/aars; [ $scope = test ] && dst=$T/test-aars
  rm -rf "$dst"; mkdir -p "$dst"
  for f in "$T"/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$dst/$n"; unzip -qo "$f" -d "$dst/$n"
  done
done
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T"/aars/*/; do
  [ -d "$d" ] || continue
  unjar "$d" "$T/classes"
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done
for d in "$T"/test-aars/*/; do
  [ -d "$d" ] || continue
  unjar "$d" "$T/test-classes"
done
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
[ -n "$OWN_EXTRA" ] && PKGS+=(${OWN_EXTRA//:/ })
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -J "$GEN" -F "$T/resources.ap_" -A "$BASE/src/main/assets" \
  ${EXTRA:+--extra-packages "$EXTRA"} "${RES_ARGS[@]}"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
android_merged_assets=$BASE/src/main/assets
P
echo "android-prep: $(ls -d "$T"/aars/*/ 2>/dev/null | wc -l) AARs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | grep -c .) library packages"
