#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links all resources with Debian's aapt.
# Usage: android-resources.sh <folder of the copied AARs> <folder for the generated R classes>
set -euo pipefail
aars=$1 r_dir=$2 target=target
res_args=() packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p "$r_dir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$r_dir" \
    --extra-packages "$extra" -F "$target/resources.ap_"
