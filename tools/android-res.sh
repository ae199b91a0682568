#!/usr/bin/env bash
# Runs inside the Maven build (exec-maven-plugin, phase generate-sources).
#  1. unpacks every AAR listed by maven-dependency-plugin:build-classpath
#     (target/aars-main.txt = compile+runtime scope, target/aars-test.txt = + test scope);
#  2. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor);
#  3. runs Debian's aapt against API 29 framework-res.apk: R.java for the app package and for every
#     library package that has resources (--extra-packages), plus the resource APK Robolectric loads.
set -euo pipefail
base=${1:?basedir}
target=${2:-$base/target}
frameworkRes=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}

command -v "$aapt" >/dev/null || { echo "android-res.sh: '$aapt' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$frameworkRes" ] || { echo "android-res.sh: $frameworkRes missing (apt-get install android-framework-res)" >&2; exit 1; }

aarDir=$target/aars
gen=$target/generated-sources/aapt
rm -rf "$aarDir" "$gen"
mkdir -p "$aarDir" "$gen" "$target/classes" "$target/test-classes"

list() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
mapfile -t mainAars < <(list "$target/aars-main.txt")
mapfile -t testAars < <(list "$target/aars-test.txt")

unpack() { # $1 = aar file, $2 = classes output dir; prints the unpack dir
  local aar=$1 out=$2 dir
  dir=$aarDir/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qqo "$aar" -d "$dir" >&2
  [ -f "$dir/AndroidManifest.xml" ] || { echo "android-res.sh: $aar has no AndroidManifest.xml" >&2; exit 1; }
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$out" >&2; fi
  done
  echo "$dir"
}

resArgs=(-S "$base/src/main/res")
pkgs=()
declare -A isMain=()
for aar in "${mainAars[@]}"; do
  isMain[$aar]=1
  dir=$(unpack "$aar" "$target/classes")
  if [ -d "$dir/res" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    { grep -rl '<id ' "$dir/res" --include='*.xml' || true; } \
      | xargs -r sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                            -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
    resArgs+=(-S "$dir/res")
  fi
  # an R class only for libraries whose code refers to resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "${testAars[@]}"; do
  [ -n "${isMain[$aar]:-}" ] || unpack "$aar" "$target/test-classes" >/dev/null
done

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$frameworkRes" \
  "${resArgs[@]}" \
  -J "$gen" --custom-package yo.app "${extra[@]}" \
  -F "$target/resources.ap_"
