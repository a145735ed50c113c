#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars, puts their classes on the class path
# (<target>/classes) and runs Debian's aapt once over the app's and the libraries' resources: R for
# every package, and the resource package that Robolectric reads (<target>/resources.ap_).
set -euo pipefail
target=$1
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes"
res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
