#!/usr/bin/env bash
# Puts the served AARs' classes on the class path (target/classes, target/test-classes for androidx.test)
# and compiles the app's res with theirs into R classes and target/resources.ap_ (Debian's aapt).
set -euo pipefail
cd "$(dirname "$0")/.."
aar_dir=target/aar
gen=target/generated-sources/r
mkdir -p target/classes target/test-classes "$gen"
res_args=()
packages=()
for aar in "$aar_dir"/*.aar; do
    name=$(basename "$aar" .aar)
    out="$aar_dir/$name"
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    dest=target/classes
    case "$name" in monitor-*) dest=target/test-classes ;; esac
    if [ -f "$out/classes.jar" ]; then
        unzip -q -o "$out/classes.jar" -d "$dest"
    fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F target/resources.ap_ \
    --extra-packages "$extra"
