#!/usr/bin/env bash
# Unpacks the AARs and the apklib that maven-dependency-plugin copied into target/android-libs,
# puts their classes on the class path, and runs aapt over the app's and the libraries' res/:
# R.java for the app and each library package, and the resource apk that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
t="$base/target"
libs="$t/android-libs"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
packages=()
for aar in "$libs"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$libs/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  # Test-scope libraries (androidx.test) go on the test class path only.
  case "$name" in monitor-*|espresso-*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for apklib in "$libs"/*.apklib; do
  dir="$libs/pulltorefresh"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$apklib" -d "$dir"
  fi
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.nordetro.client
PROPS
