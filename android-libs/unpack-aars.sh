#!/usr/bin/env bash
# Unpacks the classes of each AAR in $1 (classes.jar and libs/*.jar) into the class folder $2.
set -euo pipefail
aars=$1 out=$2
mkdir -p "$out"
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    rm -rf "$tmp"
done
