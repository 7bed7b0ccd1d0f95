#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied (classes into the class folders, test-only ones
# into test-classes), then makes R.java and the resource apk with aapt from the app's resources
# and the AARs' ones. Arguments: the build folder and the framework-res.apk to link against.
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aars/unpacked"
res=()
packages=com.eltebex
for aar in $(cd "$target/aars/all" && find . -name '*.aar' | sort); do
  dir="$target/aars/unpacked/$(echo "${aar#./}" | tr / _)"
  rm -rf "$dir"
  unzip -qo "$target/aars/all/$aar" -d "$dir"
  classes="$target/test-classes"
  [ -f "$target/aars/main/$aar" ] && classes="$target/classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" --extra-packages "$packages" -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" "${assets[@]}"
