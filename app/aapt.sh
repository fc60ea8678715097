#!/usr/bin/env bash
# Makes R (for the app, com.weldemex.eslive and the libraries that read their own R) and the resources
# apk that Robolectric loads, from the app's res merged with each library AAR's res.
# Usage: aapt.sh <src/main> <target> <framework-res.apk>
set -euo pipefail
main=$1 target=$2 framework=$3
packages=android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:com.bumptech.glide:com.weldemex.eslive
res=(-S "$main/res")
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' -d "$dir" 2>/dev/null || true
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
done
mkdir -p "$target/generated-sources/aapt" "$target/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" -J "$target/generated-sources/aapt" --extra-packages "$packages" -F "$target/aapt/resources.ap_"
