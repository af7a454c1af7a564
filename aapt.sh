#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied into target/aar, puts their
# classes on the class path and compiles their res/ with the app's in one aapt run, which writes
# the R classes and the resources APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
res=() packages=()
for aar in target/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=target/aar-unpacked/$scope/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    mkdir -p "$classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$scope" != test ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
