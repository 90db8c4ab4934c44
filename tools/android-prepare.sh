#!/usr/bin/env bash
# Joins the AARs that Maven copied into $1 to the build: each is unpacked into its own folder, its
# classes.jar unpacked into the class output (androidx.test's into the test output), and
# aapt makes R for the app and every AAR package into $2, with the resource package the tests read.
set -euo pipefail
aars=$1 gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
target=$(dirname "$aars")
mkdir -p "$target/classes" "$target/test-classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out=$target/classes
  case $(basename "$dir") in androidx.test*) out=$target/test-classes ;; esac
  unzip -qo "$dir/classes.jar" -d "$out" || [ $? -eq 11 ]
  [ "$out" = "$target/classes" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
# The first commit holds the app's Manifest class; aapt's copies are not compiled.
find "$gen" -name Manifest.java -delete
