#!/bin/bash
# Unpacks the AAR and apklib dependencies and runs aapt over the app's and the libraries' resources:
# the classes go to target/classes, R to target/generated-sources/r, the resource package to
# target/resources.ap_ (which Robolectric reads).
set -e
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
libres=()
packages=()
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    libres+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for apklib in "$target"/aar/*.apklib; do
  [ -f "$apklib" ] || continue
  dir="$target/apklib/viewpagerindicator"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$apklib" -d "$dir"
  fi
  libres+=(-S "$dir/res")
  packages+=(com.viewpagerindicator)
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${libres[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
